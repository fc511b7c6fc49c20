package flipboard.util;

import flipboard.model.ConfigService;

/**
 * Observer of logins to a service.
 */
public interface SocialHelper$ServiceLoginObserver {

    /**
     * Called with the result of a login to a service.
     * @param isSuccess whether the login succeeded
     * @param service the service logged in to
     */
    void onServiceLogin(boolean isSuccess, ConfigService service);
}
