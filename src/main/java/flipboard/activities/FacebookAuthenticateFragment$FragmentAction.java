/*
 * Chooses which Flipboard request a Facebook access token is used for.
 */
package flipboard.activities;

public enum FacebookAuthenticateFragment$FragmentAction {
    CREATE_FLIPBOARD_ACCOUNT,
    LOGIN_TO_FLIPBOARD,
    ADD_TO_EXISTING_ACCOUNT,
    RELOGIN_TO_FACEBOOK_SERVICE
}
