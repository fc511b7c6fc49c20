/*
 * Runnable that asks the service login activity's googlePlusClient for an auth token; the client
 * must be set before this runs.
 */
package flipboard.activities;

class ServiceLoginActivity$FetchGoogleToken implements Runnable {
    final ServiceLoginActivity activity;

    ServiceLoginActivity$FetchGoogleToken(ServiceLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.googlePlusClient.fetchAuthToken();
    }
}
