package flipboard.activities;

class FlipboardActivityClosure5
  implements Runnable
{
  final FlipboardActivity activity;

  FlipboardActivityClosure5(FlipboardActivity paramFlipboardActivity)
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
