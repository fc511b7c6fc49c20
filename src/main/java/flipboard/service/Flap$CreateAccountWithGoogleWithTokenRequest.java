/*
 * Builds the URL that creates an account from a Google access token.
 */
package flipboard.service;

public class Flap$CreateAccountWithGoogleWithTokenRequest extends Flap$AccountRequest {
    String accessToken;
    final Flap flap;

    Flap$CreateAccountWithGoogleWithTokenRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    @Override
    protected final String buildUrl() {
        // The service value is the constant "googleplus", and the access token is the only field
        // that varies.
        return flap.buildUrl("/v1/flipboard/createWithSSOWithToken", this.user, 
        		"service", "googleplus", 
        		"access_token", this.accessToken);
    }
}
