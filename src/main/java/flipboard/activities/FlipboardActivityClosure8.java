package flipboard.activities;

import flipboard.util.AndroidUtil;

class FlipboardActivityClosure8
  implements Runnable
{
  final FlipboardActivity activity;

  FlipboardActivityClosure8(FlipboardActivity paramFlipboardActivity)
  {
    activity = paramFlipboardActivity;
  }

  @Override
  public void run()
  {
    AndroidUtil.applyFlippingState(activity.findViewById(16908290), activity.resumed);
  }
}
