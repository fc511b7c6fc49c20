package flipboard.activities;

/**
 * Runnable that asks the activity's googlePlusClient to fetch an auth token; the client must be
 * set before this runs.
 */
class LoginActivity$FetchGoogleAuthToken implements Runnable {
    LoginActivity$FetchGoogleAuthToken(LoginActivity loginActivity) {
        activity = loginActivity;
    }

    final LoginActivity activity;

    @Override
    public void run() {
        this.activity.googlePlusClient.fetchAuthToken();
    }
}
