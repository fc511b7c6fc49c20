package flipboard.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.DialogFragment;

import flipboard.app.FlipboardApplication;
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
      dateDialog.setPositiveTextResId(2131690047);
      dateDialog.setTitle(2131689672);
      dateDialog.show(activity.getSupportFragmentManager(), "date");
    }
    else
    {
      if (!FlipboardManager.isChinaBuild)
      {
        FlipboardManager manager = FlipboardManager.instance;
        if ((manager.flapId != null) && (manager.flapId.equals("cn")) && (activity.shouldShowWarning("china")))
        {
          SharedPreferences prefs = FlipboardManager.instance.preferences;
          int timesShown = prefs.getInt("state_not_optimized_for_china_displayed", 0);
          if (timesShown < 2)
          {
            timesShown++;
            prefs.edit().putInt("state_not_optimized_for_china_displayed", timesShown).apply();
            FLAlertDialogFragment chinaDialog = new FLAlertDialogFragment();
            String message = activity.getResources().getString(2131690017);
            final String url = FlipboardManager.instance.getSettings().AppDownloadURLChina;
            if (url != null)
            {
              message = message + " " + activity.getResources().getString(2131690019);
              chinaDialog.positiveText = activity.getString(2131690018);
              chinaDialog.listener = new FLDialogAdapter()
              {
                @Override
                public final void onPositive(DialogFragment dialog)
                {
                  super.onPositive(dialog);
                  activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                }
              };
              chinaDialog.setNegativeTextResId(2131689562);
            }
            else
            {
              chinaDialog.setPositiveTextResId(2131690047);
            }
            chinaDialog.title = message;
            chinaDialog.show(activity.getSupportFragmentManager(), "china");
          }
          return;
        }
      }
      if ((!FlipboardApplication.instance.devicePerformant) && (activity.shouldShowWarning("compat")))
      {
        FLAlertDialogFragment compatDialog = new FLAlertDialogFragment();
        compatDialog.setPositiveTextResId(2131690047);
        compatDialog.setTitle(2131689935);
        compatDialog.show(activity.getSupportFragmentManager(), "incompatible");
      }
    }
  }
}
