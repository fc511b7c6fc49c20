/*
 * Supplies the URL for a username and password login. It inherits the observer field and the
 * request flow from Flap$AccountRequest and overrides only buildUrl.
 */
package flipboard.service;

class Flap$LoginRequest extends Flap$AccountRequest {
    String username;
    String password;
    boolean forgetCurrentAccount;
    boolean migrateCurrentAccount;
    final Flap outerFlap;

    Flap$LoginRequest(Flap flap, User user) {
        super(flap, user);
        this.outerFlap = flap;
    }

    /**
     * The credentials and flags are stored before enqueue because buildUrl reads them on the
     * executor thread.
     */
    Flap$LoginRequest login(String username, String password, boolean forgetCurrentAccount, boolean migrateCurrentAccount, Flap$AccountRequestObserver observer) {
        this.observer = observer;
        this.username = username;
        this.password = password;
        this.forgetCurrentAccount = forgetCurrentAccount;
        this.migrateCurrentAccount = migrateCurrentAccount;
        enqueue();
        return this;
    }

    @Override
    protected final String buildUrl() {
        // Each account flag is passed as three arguments: the caller's Boolean, the parameter
        // name, then Boolean true. For example, forgetCurrentAccount false gives (false,
        // "forgetCurrentAccount", true).
        return this.outerFlap.buildUrl("/v1/flipboard/login", this.user, "username", this.username, "password", this.password, Boolean.valueOf(this.forgetCurrentAccount), "forgetCurrentAccount", Boolean.valueOf(true), Boolean.valueOf(this.migrateCurrentAccount), "migrateCurrentAccount", Boolean.valueOf(true));
    }
}
