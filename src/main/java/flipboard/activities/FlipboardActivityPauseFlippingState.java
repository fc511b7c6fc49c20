/*
 * Applies the flipping state to the content view (16908290), using the activity's resumed flag as
 * it stands when the runnable runs, not when it was posted.
 */
package flipboard.activities;

import flipboard.util.AndroidUtil;

class FlipboardActivityPauseFlippingState
  implements Runnable
{
  final FlipboardActivity activity;

  FlipboardActivityPauseFlippingState(FlipboardActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
    AndroidUtil.applyFlippingState(activity.findViewById(16908290), activity.resumed);
  }
}
