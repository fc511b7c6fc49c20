/*
 * Builds the URL that signs in with a Twitter access token.
 */
package flipboard.service;

public class Flap$CreateAccountWithTwitterWithTokenRequest extends Flap$AccountRequest {
	String accessToken;
	final Flap flap;

	Flap$CreateAccountWithTwitterWithTokenRequest(Flap flap, User user) {
		super(flap, user);
		this.flap = flap;
	}

	@Override
	protected final String buildUrl() {
		// Unlike its siblings, which call createWithSSOWithToken, this request targets
		// connectWithSSOWithToken.
		return flap.buildUrl("/v1/flipboard/connectWithSSOWithToken", this.user,
				"service", "twitter", "access_token", this.accessToken);
	}
}
