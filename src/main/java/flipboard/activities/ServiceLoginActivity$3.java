package flipboard.activities;

class ServiceLoginActivity$3 implements Runnable {
    final ServiceLoginActivity activity;

    ServiceLoginActivity$3(ServiceLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.googlePlusClient.fetchAuthToken();
    }
}
