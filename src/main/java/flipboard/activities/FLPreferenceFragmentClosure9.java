package flipboard.activities;

import android.content.DialogInterface;

import flipboard.io.NetworkManager;

class FLPreferenceFragmentClosure9 implements DialogInterface.OnClickListener {
    final FLPreferenceFragment fragment;

    FLPreferenceFragmentClosure9(FLPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch(which) {
            case 0:
                NetworkManager.sharedInstance.setMobileDataSetting("enabled");
                break;
            case 1:
                NetworkManager.sharedInstance.setMobileDataSetting("ondemand");
                break;
            case 2:
                NetworkManager.sharedInstance.setMobileDataSetting("disabled");
                break;
            default:
                break;
        }

        FLPreferenceFragment.access$2900(this.fragment, "pref_reduce_data");
        if(this.fragment.openingDialog) {
            this.fragment.activity.setResult(-1);
            this.fragment.activity.finish();
        }
    }
}
