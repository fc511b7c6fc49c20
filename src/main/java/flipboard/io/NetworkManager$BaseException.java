/*
 * Base checked exception for the network layer, holding only a message.
 */
package flipboard.io;

import java.io.IOException;

public class NetworkManager$BaseException extends IOException {

    NetworkManager$BaseException(String message) {
        super(message);
    }
}
