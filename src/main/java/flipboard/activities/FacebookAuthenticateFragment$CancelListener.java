/*
 * Callback the Facebook login fragment invokes when a session closes after a failed login.
 */
package flipboard.activities;

public interface FacebookAuthenticateFragment$CancelListener {
    void onCancel();
}
