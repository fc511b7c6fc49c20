/*
 * Shows at most one startup warning per run, checked in this order: a wrong device date, a
 * region-not-optimized notice for flap id cn on non-China builds, and a slow-device notice. Each
 * warning is also gated by the activity's shouldShowWarning for its own key. If the activity is no
 * longer resumed, the static warningCheckPosted flag is cleared and nothing is shown.
 */
package flipboard.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.DialogFragment;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.service.FlipboardManager;

class FlipboardActivityStartupWarnings
  implements Runnable
{
  final FlipboardActivity activity;

  FlipboardActivityStartupWarnings(FlipboardActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
    if (!activity.resumed)
    {
      FlipboardActivity.warningCheckPosted = false;
    }
    else if ((!FlipboardApplication.instance.isAfterBuildTime()) && (activity.shouldShowWarning("date")))
    {
      FLAlertDialogFragment dateDialog = new FLAlertDialogFragment();
      dateDialog.setPositiveTextResId(R.string.ok);
      dateDialog.setTitle(R.string.date_wrong_message);
      dateDialog.show(activity.getSupportFragmentManager(), "date");
    }
    else
    {
      if (!FlipboardManager.isChinaBuild)
      {
        FlipboardManager manager = FlipboardManager.instance;
        // Needs a non-null flapId equal to "cn" and a pass from shouldShowWarning for "china".
        if ((manager.flapId != null) && (manager.flapId.equals("cn")) && (activity.shouldShowWarning("china")))
        {
          SharedPreferences prefs = FlipboardManager.instance.preferences;
          int timesShown = prefs.getInt("state_not_optimized_for_china_displayed", 0);
          // This notice is shown at most twice in total. The stored count is raised before each
          // display: 0 becomes 1 the first time and 1 becomes 2 the second time, after which this
          // block is skipped.
          if (timesShown < 2)
          {
            timesShown++;
            prefs.edit().putInt("state_not_optimized_for_china_displayed", timesShown).apply();
            FLAlertDialogFragment chinaDialog = new FLAlertDialogFragment();
            String message = activity.getResources().getString(R.string.region_not_optimized);
            final String url = FlipboardManager.instance.getSettings().AppDownloadURLChina;
            // With a China download URL, the dialog gets a download button that opens the URL and
            // a cancel button, and the message gains the download suggestion. Without a URL it
            // offers only OK.
            if (url != null)
            {
              message = message + " " + activity.getResources().getString(R.string.region_download_suggestion);
              chinaDialog.positiveText = activity.getString(R.string.download);
              chinaDialog.listener = new FLDialogAdapter()
              {
                @Override
                public final void onPositive(DialogFragment dialog)
                {
                  super.onPositive(dialog);
                  activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                }
              };
              chinaDialog.setNegativeTextResId(R.string.cancel);
            }
            else
            {
              chinaDialog.setPositiveTextResId(R.string.ok);
            }
            chinaDialog.title = message;
            chinaDialog.show(activity.getSupportFragmentManager(), "china");
          }
          // Returns even after the display limit is reached. So once the china check passes, the
          // slow-device warning is not reached in this run.
          return;
        }
      }
      // Reached on China builds, for any other flap id, or when the china check does not pass.
      if ((!FlipboardApplication.instance.devicePerformant) && (activity.shouldShowWarning("compat")))
      {
        FLAlertDialogFragment compatDialog = new FLAlertDialogFragment();
        compatDialog.setPositiveTextResId(R.string.ok);
        compatDialog.setTitle(R.string.device_slow_message);
        compatDialog.show(activity.getSupportFragmentManager(), "incompatible");
      }
    }
  }
}
