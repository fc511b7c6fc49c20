package flipboard.activities;

import flipboard.util.AndroidUtil;

class FlipboardActivityResumeFlippingState
  implements Runnable
{
  final FlipboardActivity activity;

  FlipboardActivityResumeFlippingState(FlipboardActivity paramFlipboardActivity)
  {
    activity = paramFlipboardActivity;
  }

  @Override
  public void run()
  {
    AndroidUtil.applyFlippingState(activity.findViewById(16908290), true);
  }
}
