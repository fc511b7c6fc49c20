package flipboard.activities;

import flipboard.util.AndroidUtil;

class FlipboardActivityClosure4
  implements Runnable
{
  final FlipboardActivity activity;

  FlipboardActivityClosure4(FlipboardActivity paramFlipboardActivity)
  {
    activity = paramFlipboardActivity;
  }

  @Override
  public void run()
  {
    AndroidUtil.applyFlippingState(activity.findViewById(16908290), true);
  }
}
