/*
 * Builds the URL that creates an account from a Facebook access token.
 */
package flipboard.service;

public class Flap$CreateAccountWithFacebookWithTokenRequest extends Flap$AccountRequest {
    final Flap flap;
    String accessToken;
    String from;
    String serviceId;

    Flap$CreateAccountWithFacebookWithTokenRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    @Override
    protected final String buildUrl() {
        // It uses the same endpoint as the other token sign-ups, with "facebook" fixed as the
        // service and the token sent as "access_token".
        return flap.buildUrl("/v1/flipboard/createWithSSOWithToken", this.user, 
        		"service", "facebook", 
        		"serviceId", this.serviceId, 
        		"access_token", this.accessToken, 
        		"from", this.from);
    }
}
