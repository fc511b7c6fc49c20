/*
 * Builds the single-sign-on account-creation URL, with the service fixed to "facebook".
 */
package flipboard.service;

public class Flap$CreateAccountWithFacebookRequest extends Flap$AccountRequest {
    final Flap flap;
    String from;
    String serviceId;

    Flap$CreateAccountWithFacebookRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    @Override
    protected final String buildUrl() {
        // Only the service id and origin vary; the service name is constant.
        return flap.buildUrl("/v1/flipboard/createWithSSO", this.user, 
        		"service", "facebook", 
        		"serviceId", this.serviceId, 
        		"from", this.from);
    }
}
