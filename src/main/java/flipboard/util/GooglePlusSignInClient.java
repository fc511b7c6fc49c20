package flipboard.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import flipboard.service.FlipboardManager;

/**
 * Signs in with the device's Google account: it needs Play services, then asks the account manager
 * for an OAuth token of the scope that authScopeType names (1 sign-in, 2 Google+, 3 YouTube). When
 * the user has to agree first, the system's screen is started for result 7737, and the activity calls
 * fetchAuthToken again when it returns. The token goes to the listener; nothing signs in by itself.
 */
public class GooglePlusSignInClient {

    public interface GooglePlusSignInListener {
        default void onGooglePlusSignInStarted() {
        }

        void onGooglePlusSignInSucceeded(int authScopeType, String token);

        void onGooglePlusSignInFailed(String errorMessage);

        default void onGooglePlusSignInCancelled() {
        }
    }

    static final String ACCOUNT_TYPE = "com.google";
    static final Log log = Log.getLogger("googleplus");

    final Activity activity;
    final int authScopeType;
    final GooglePlusSignInListener listener;
    Account account;

    public GooglePlusSignInClient(Activity activity, int authScopeType, GooglePlusSignInListener listener) {
        this.activity = activity;
        this.authScopeType = authScopeType;
        this.listener = listener;
    }

    String getScope() {
        switch (authScopeType) {
            case 2:
                return "oauth2:https://www.googleapis.com/auth/plus.login";
            case 3:
                return "oauth2:https://www.googleapis.com/auth/youtube";
            default:
                return "oauth2:profile email";
        }
    }

    /** Checks for Play services and a Google account, then fetches a token in the background. */
    public void resolveConnection() {
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) != ConnectionResult.SUCCESS) {
            listener.onGooglePlusSignInFailed("Google Play services are not available");
            return;
        }
        Account[] accounts = AccountManager.get(activity).getAccountsByType(ACCOUNT_TYPE);
        if (accounts.length == 0) {
            listener.onGooglePlusSignInFailed("No Google account on this device");
            return;
        }
        account = accounts[0];
        listener.onGooglePlusSignInStarted();
        FlipboardManager.instance.runInBackground("GooglePlusSignInClient:fetchAuthToken", new Runnable() {
            @Override
            public void run() {
                fetchAuthToken();
            }
        });
    }

    /** Blocks: call off the main thread. */
    public void fetchAuthToken() {
        if (account == null) {
            listener.onGooglePlusSignInFailed("Not connected");
            return;
        }
        try {
            Bundle result = AccountManager.get(activity).getAuthToken(account, getScope(), null, false, null, null).getResult();
            Intent intent = result.getParcelable(AccountManager.KEY_INTENT);
            String token = result.getString(AccountManager.KEY_AUTHTOKEN);
            if (token != null) {
                listener.onGooglePlusSignInSucceeded(authScopeType, token);
            } else if (intent != null) {
                activity.startActivityForResult(intent, 7737);
            } else {
                listener.onGooglePlusSignInFailed("No token");
            }
        } catch (OperationCanceledException e) {
            listener.onGooglePlusSignInCancelled();
        } catch (Exception e) {
            log.warn("fetching the Google token failed: %-E", e);
            listener.onGooglePlusSignInFailed(e.getMessage());
        }
    }

    public void clearAuthToken(String token) {
        AccountManager.get(activity).invalidateAuthToken(ACCOUNT_TYPE, token);
    }

    public void disconnect() {
        account = null;
    }
}
