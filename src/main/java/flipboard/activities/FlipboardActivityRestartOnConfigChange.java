/*
 * Restarts the activity, but only if it is still resumed when the posted task finally runs.
 */
package flipboard.activities;

class FlipboardActivityRestartOnConfigChange
  implements Runnable
{
  final FlipboardActivity activity;

  FlipboardActivityRestartOnConfigChange(FlipboardActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
    if (activity.resumed)
      activity.restartActivity();
  }
}
