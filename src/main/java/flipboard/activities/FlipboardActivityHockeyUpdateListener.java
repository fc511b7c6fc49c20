/*
 * HockeyApp update listener that reports, by always returning true, that updates can be installed
 * through the market.
 */
package flipboard.activities;

import net.hockeyapp.android.UpdateManagerListener;

class FlipboardActivityHockeyUpdateListener
  extends UpdateManagerListener
{
  final FlipboardActivity activity;

  FlipboardActivityHockeyUpdateListener(FlipboardActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final boolean canUpdateInMarket()
  {
    return true;
  }
}
