/*
 * Maps the mobile data picker's index to a setting: 0 is enabled, 1 is ondemand and 2 is disabled.
 */
package flipboard.activities;

import android.content.DialogInterface;

import flipboard.io.NetworkManager;

class FLPreferenceFragmentMobileDataChoice implements DialogInterface.OnClickListener {
    final FLPreferenceFragment fragment;

    FLPreferenceFragmentMobileDataChoice(FLPreferenceFragment fragment) {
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
                // Any other index changes nothing, but the summary refresh and the finish below
                // still run.
                break;
        }

        FLPreferenceFragment.refreshSummary(this.fragment, "pref_reduce_data");
        // When openingDialog is set, the activity finishes with RESULT_OK (-1) after any choice.
        if(this.fragment.openingDialog) {
            this.fragment.activity.setResult(-1);
            this.fragment.activity.finish();
        }
    }
}
