/*
 * Handles the server reply to a login made with a googlePlusClient token in ServiceLoginActivity.
 * Both outcomes clear the token from the client first. A successful UserInfo goes to
 * onLoginSuccess, and then the activity's discoverySource is stored under "from" in the bundle.
 * Failures dismiss the "authenticating" dialog and show an error alert only while the activity is
 * resumed; the literal code "418" gets the maintenance dialog instead.
 */
package flipboard.activities;

import android.os.Bundle;

import flipboard.app.R;
import flipboard.model.UserInfo;
import flipboard.service.DialogHandler;
import flipboard.service.Flap$TypedResultObserver;

/*
* Observer when get google plus  account data from the server
* */
class ServiceLoginActivity$GoogleTokenLoginObserver implements Flap$TypedResultObserver {
    final ServiceLoginActivity activity;
    final String token;
    final Bundle bundle;

    ServiceLoginActivity$GoogleTokenLoginObserver(ServiceLoginActivity activity, String token, Bundle bundle) {
        this.activity=activity;
        this.token=token;
        this.bundle=bundle;
    }


    @Override
    public void notifySuccess(Object result) {
        UserInfo userInfo = (UserInfo) result;
        activity.googlePlusClient.clearAuthToken(token);

        if (userInfo.success) {
            activity.onLoginSuccess(userInfo);
            // The "from" entry is added only after onLoginSuccess has run.
            bundle.putString("from", activity.discoverySource);
        } else {
            // The message is built by string concatenation, so a null errormessage is logged as
            // the text "null".
            ServiceLoginActivity.log.error("Login to flipboard with Google token error " + userInfo.errormessage);
            DialogHandler.dismissDialog(activity, "authenticating");
            FlipboardActivity current = activity;
            String errormessage = userInfo.errormessage;
            // When errormessage is null, the alert falls back to the generic login error text.
            if (current != null && current.resumed) {
                String message;
                if (errormessage == null) {
                    message = activity.getString(R.string.login_error_message);
                } else {
                    message = errormessage;
                }
                DialogHandler.showAlertDialog(current, activity.getString(R.string.service_login_error_title), message, true);
            }
        }
    }

    @Override
    public void notifyFailure(final String errorCode) {
        activity.googlePlusClient.clearAuthToken(token);
        DialogHandler.dismissDialog(activity, "authenticating");
        // errorCode must be non-null, or equals throws NullPointerException.
        if (errorCode.equals("418")) {
            DialogHandler.showMaintenanceDialog(activity);
        } else {
            FlipboardActivity current = activity;
            if (current != null && current.resumed) {
                String message = current.getString(R.string.login_error_message);
                DialogHandler.showAlertDialog(current, current.getString(R.string.login_error_title), message, true);
            }
        }
    }



}
