/*
 * Builds the account-creation URL from username, password, email, real name, image and origin
 * fields. The fields are set directly on the request before it is used.
 */
package flipboard.service;

public class Flap$CreateAccountRequest extends Flap$AccountRequest {
    final Flap flap;
    String email;
    String from;
    String image;
    String password;
    String realName;
    String username;

    Flap$CreateAccountRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    @Override
    protected final String buildUrl() {
        // Each field goes out as a parameter of the same name, except that the origin goes out as
        // "from".
        return flap.buildUrl("/v1/flipboard/create", this.user, 
        		"username", this.username, 
        		"password", this.password, 
        		"email", this.email, 
        		"realName", this.realName, 
        		"image", this.image, 
        		"from", this.from);
    }
}
