/*
 * Builds a token-based account-creation URL for any service named by the caller.
 */
package flipboard.service;

public class Flap$CreateAccountWithTokenRequest extends Flap$AccountRequest {
    String accessToken;
    String apiServerUrl;
    final Flap flap;
    String from;
    String service;

    Flap$CreateAccountWithTokenRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    @Override
    protected final String buildUrl() {
        // Both the service and an API server URL come from fields, rather than being fixed as in
        // the service-specific variants.
        return flap.buildUrl("/v1/flipboard/createWithSSOWithToken", this.user, 
        		"service", this.service, 
        		"access_token", this.accessToken, 
        		"api_server_url", this.apiServerUrl, 
        		"from", this.from);
    }
}
