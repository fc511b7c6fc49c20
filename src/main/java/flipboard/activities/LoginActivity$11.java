package flipboard.activities;

class LoginActivity$11 implements Runnable {
    LoginActivity$11(LoginActivity loginActivity) {
        activity = loginActivity;
    }

    final LoginActivity activity;

    @Override
    public void run() {
        this.activity.googlePlusClient.fetchAuthToken();
    }
}
