package com.galletro.auth;

/**
 * Base of the checked exceptions of the domain registries, the client principal and the codecs.
 */
public class AuthException extends Exception {

    /**
     * Kept fixed so that serialized instances stay readable across builds.
     */
    private static final long serialVersionUID = 1L;

    public AuthException(String message) {
        super(message);
    }

    public AuthException(String message, Throwable cause) {
        super(message, cause);
    }
}
