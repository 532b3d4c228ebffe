/* Stand-in for Twitter Kit (sign-in services are not rebuilt). */
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }
}
