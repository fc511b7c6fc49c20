/*
 * Turns flipping on for the content view (16908290), always passing true rather than the
 * activity's resumed flag.
 */
package flipboard.activities;

import flipboard.util.AndroidUtil;

class FlipboardActivityResumeFlippingState
  implements Runnable
{
  final FlipboardActivity activity;

  FlipboardActivityResumeFlippingState(FlipboardActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
    AndroidUtil.applyFlippingState(activity.findViewById(16908290), true);
  }
}
