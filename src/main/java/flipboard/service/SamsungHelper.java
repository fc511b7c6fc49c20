package flipboard.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

// Sign-in through the Samsung account app: first its disclaimer (answer 100, "is_agree_to_disclaimer"), then its
// access token (answer 200, "access_token" and "api_server_url"); the calling activity's onActivityResult takes both.
public class SamsungHelper {
    public static final boolean isSamsungDevice = "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    static final String ACCOUNT_PACKAGE = "com.osp.app.signin";

    public static void requestSignIn(Activity activity) {
        activity.startActivityForResult(new Intent("com.msc.action.samsungaccount.REQUEST_CHECKLIST_VALIDATION").setPackage(ACCOUNT_PACKAGE), 100);
    }

    public static void signIn(Activity activity) {
        activity.startActivityForResult(new Intent("com.msc.action.samsungaccount.REQUEST_ACCESSTOKEN").setPackage(ACCOUNT_PACKAGE), 200);
    }
}
