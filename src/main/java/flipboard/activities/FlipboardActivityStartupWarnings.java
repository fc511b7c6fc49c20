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

  FlipboardActivityStartupWarnings(FlipboardActivity paramFlipboardActivity)
  {
    activity = paramFlipboardActivity;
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
      FLAlertDialogFragment localFLAlertDialogFragment3 = new FLAlertDialogFragment();
      localFLAlertDialogFragment3.setPositiveTextResId(2131690047);
      localFLAlertDialogFragment3.setTitle(2131689672);
      localFLAlertDialogFragment3.show(activity.getSupportFragmentManager(), "date");
    }
    else
    {
      if (!FlipboardManager.isChinaBuild)
      {
        FlipboardManager localFlipboardManager = FlipboardManager.instance;
        if ((localFlipboardManager.flapId != null) && (localFlipboardManager.flapId.equals("cn")) && (activity.shouldShowWarning("china")))
        {
          SharedPreferences localSharedPreferences = FlipboardManager.instance.preferences;
          int i = localSharedPreferences.getInt("state_not_optimized_for_china_displayed", 0);
          if (i < 2)
          {
            i++;
            localSharedPreferences.edit().putInt("state_not_optimized_for_china_displayed", i).apply();
            FLAlertDialogFragment localFLAlertDialogFragment2 = new FLAlertDialogFragment();
            String str = activity.getResources().getString(2131690017);
            final String url = FlipboardManager.instance.getSettings().AppDownloadURLChina;
            if (url != null)
            {
              str = str + " " + activity.getResources().getString(2131690019);
              localFLAlertDialogFragment2.positiveText = activity.getString(2131690018);
              localFLAlertDialogFragment2.listener = new FLDialogAdapter()
              {
                @Override
                public final void onPositive(DialogFragment paramAnonymousDialogFragment)
                {
                  super.onPositive(paramAnonymousDialogFragment);
                  activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                }
              };
              localFLAlertDialogFragment2.setNegativeTextResId(2131689562);
            }
            else
            {
              localFLAlertDialogFragment2.setPositiveTextResId(2131690047);
            }
            localFLAlertDialogFragment2.title = str;
            localFLAlertDialogFragment2.show(activity.getSupportFragmentManager(), "china");
          }
          return;
        }
      }
      if ((!FlipboardApplication.instance.devicePerformant) && (activity.shouldShowWarning("compat")))
      {
        FLAlertDialogFragment localFLAlertDialogFragment1 = new FLAlertDialogFragment();
        localFLAlertDialogFragment1.setPositiveTextResId(2131690047);
        localFLAlertDialogFragment1.setTitle(2131689935);
        localFLAlertDialogFragment1.show(activity.getSupportFragmentManager(), "incompatible");
      }
    }
  }
}
