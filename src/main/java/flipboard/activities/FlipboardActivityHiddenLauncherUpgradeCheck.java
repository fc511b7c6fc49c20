package flipboard.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.service.FlipboardManager;

class FlipboardActivityHiddenLauncherUpgradeCheck
  implements Runnable
{
  final FlipboardActivity activity;

  FlipboardActivityHiddenLauncherUpgradeCheck(FlipboardActivity paramFlipboardActivity)
  {
    activity = paramFlipboardActivity;
  }

  @Override
  public void run()
  {
    if (activity.resumed)
    {
      int i = FlipboardManager.instance.getSettings().forceUpgradeHiddenLauncherIconBuildAfterViewSectionOrItemCount;
      if (i == 0)
        i = 10;
      SharedPreferences localSharedPreferences = FlipboardManager.instance.preferences;
      int j = localSharedPreferences.getInt("hiddenVersionOpenedCount", 0);
      if (j < i)
      {
        localSharedPreferences.edit().putInt("hiddenVersionOpenedCount", j + 1).commit();
      }
      else
      {
        final String url = FlipboardManager.instance.getSettings().AppDownloadURL;
        if ((url != null) && (url.length() > 2))
        {
          FLAlertDialogFragment localFLAlertDialogFragment = new FLAlertDialogFragment();
          String str1 = activity.getResources().getString(2131689568);
          localFLAlertDialogFragment.positiveText = activity.getString(2131690361);
          localFLAlertDialogFragment.listener = new FLDialogAdapter()
          {
            @Override
            public final void onPositive(DialogFragment paramAnonymousDialogFragment)
            {
              super.onPositive(paramAnonymousDialogFragment);
              activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
            }
          };
          localFLAlertDialogFragment.setNegativeTextResId(2131689562);
          String str2 = activity.getResources().getString(2131689569);
          localFLAlertDialogFragment.title = str2;
          localFLAlertDialogFragment.title2 = str1;
          localFLAlertDialogFragment.show(activity.getSupportFragmentManager(), "china_mobile_upgrade");
        }
      }
    }
  }
}
