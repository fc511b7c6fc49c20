/*
 * Counts launches of the hidden build and, past a threshold, offers an upgrade. Once the count
 * reaches a limit taken from server settings, each run shows a dialog whose positive button opens
 * the download URL with a VIEW intent. Nothing happens while the activity is not resumed.
 */
package flipboard.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.DialogFragment;

import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.service.FlipboardManager;

class FlipboardActivityHiddenLauncherUpgradeCheck
  implements Runnable
{
  final FlipboardActivity activity;

  FlipboardActivityHiddenLauncherUpgradeCheck(FlipboardActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
    if (activity.resumed)
    {
      int upgradeAfterCount = FlipboardManager.instance.getSettings().forceUpgradeHiddenLauncherIconBuildAfterViewSectionOrItemCount;
      // A setting of 0 falls back to a limit of 10.
      if (upgradeAfterCount == 0)
        upgradeAfterCount = 10;
      SharedPreferences prefs = FlipboardManager.instance.preferences;
      int openedCount = prefs.getInt("hiddenVersionOpenedCount", 0);
      // Below the limit, only the counter grows, and commit writes it synchronously. With a limit
      // of 10, runs 1 to 10 raise the stored count from 0 to 10. From run 11 onward the count
      // stays at 10, and the dialog shows on every run.
      if (openedCount < upgradeAfterCount)
      {
        prefs.edit().putInt("hiddenVersionOpenedCount", openedCount + 1).commit();
      }
      else
      {
        final String url = FlipboardManager.instance.getSettings().AppDownloadURL;
        // A URL of two characters or fewer counts as absent, and no dialog appears.
        if ((url != null) && (url.length() > 2))
        {
          FLAlertDialogFragment upgradeDialog = new FLAlertDialogFragment();
          String heading = activity.getResources().getString(R.string.upgrade_available_title);
          upgradeDialog.positiveText = activity.getString(R.string.update);
          upgradeDialog.listener = new FLDialogAdapter()
          {
            @Override
            public final void onPositive(DialogFragment dialog)
            {
              super.onPositive(dialog);
              activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
            }
          };
          upgradeDialog.setNegativeTextResId(R.string.cancel);
          String body = activity.getResources().getString(R.string.upgrade_available_subtitle);
          // The subtitle string goes into title, while the title string goes into heading.
          upgradeDialog.title = body;
          upgradeDialog.heading = heading;
          upgradeDialog.show(activity.getSupportFragmentManager(), "china_mobile_upgrade");
        }
      }
    }
  }
}
