package flipboard.service;

// Updates the signed-in account's profile (name, avatar image); the reply is the account's UserInfo.
public class Flap$UpdateAccountRequest extends Flap$AccountRequest {
    public String realName;
    public String image;

    public Flap$UpdateAccountRequest(Flap flap, User user) {
        super(flap, user);
    }

    @Override
    protected final String buildUrl() {
        return owner.buildUrl("/v1/flipboard/updateAccount", this.user, "realName", this.realName, "image", this.image);
    }
}
