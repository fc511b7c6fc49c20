/*
 * IOException with a fixed message, constructible only from this package.
 */
package flipboard.service;

import java.io.IOException;

public class Flap$ServiceDownForMaintenanceException extends IOException {
   Flap$ServiceDownForMaintenanceException() {
      super("flap service down");
   }
}
