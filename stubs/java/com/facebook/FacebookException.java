// Stand-in for the Facebook sign-in SDK: its exception type.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
