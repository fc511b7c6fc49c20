/*
 * Logs a user into an external service with a username and password by supplying the login URL to
 * the account-request base class. login stores the credentials and observer, then enqueues. The
 * service configuration decides both the name of the username parameter and which endpoint is
 * called.
 */
package flipboard.service;

import flipboard.model.ConfigService;
import flipboard.util.HttpUtil;

public class Flap$ServiceLoginXauthRequest extends Flap$AccountRequest {
   String username;
   String password;
   final Flap flap;
   ConfigService service;

   public Flap$ServiceLoginXauthRequest(Flap flap, User user, ConfigService service) {
      super(flap, user);
      this.flap = flap;
      this.service = service;
   }

   public Flap$ServiceLoginXauthRequest login(String username, String password, Flap$AccountRequestObserver observer) {
      this.observer = observer;
      this.username = username;
      this.password = password;
      this.enqueue();
      return this;
   }

   @Override
   protected final String buildUrl() {
      String usernameKey;
      // Example: a configured key of "email" gives email=<username>; with no key the parameter is
      // named "username". The key is URL-encoded before use.
      if(this.service.authenticationUserNameKey != null) {
         usernameKey = HttpUtil.urlEncode(this.service.authenticationUserNameKey);
      } else {
         usernameKey = "username";
      }

      // A service-specific endpoint gets only the credentials; the default xauthLogin endpoint
      // also gets loginService set to the service id.
      return this.service.authenticationEndPoint != null?this.flap.buildUrl("/" + this.service.authenticationEndPoint, this.user, new Object[]{usernameKey, this.username, "password", this.password}):this.flap.buildUrl("/v1/users/xauthLogin", this.user, new Object[]{usernameKey, this.username, "password", this.password, "loginService", this.service.id});
   }
}
