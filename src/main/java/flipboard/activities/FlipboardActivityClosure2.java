package flipboard.activities;

import net.hockeyapp.android.UpdateManagerListener;

class FlipboardActivityClosure2
  extends UpdateManagerListener
{
  final FlipboardActivity activity;

  FlipboardActivityClosure2(FlipboardActivity paramFlipboardActivity)
  {
    activity = paramFlipboardActivity;
  }

  @Override
  public final boolean canUpdateInMarket()
  {
    return true;
  }
}
