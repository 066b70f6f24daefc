// Stand-in for the Facebook Android SDK: a sign-in error.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
