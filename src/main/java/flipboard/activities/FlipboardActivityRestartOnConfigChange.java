package flipboard.activities;

class FlipboardActivityRestartOnConfigChange
  implements Runnable
{
  final FlipboardActivity activity;

  FlipboardActivityRestartOnConfigChange(FlipboardActivity paramFlipboardActivity)
  {
    activity = paramFlipboardActivity;
  }

  @Override
  public void run()
  {
    if (activity.resumed)
      activity.restartActivity();
  }
}
