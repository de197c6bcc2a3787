package com.galletro.auth.codec;

import com.galletro.auth.AuthException;

/**
 * Thrown when a codec cannot encode, decode or validate a value.
 */
public class EncryptionException extends AuthException {

    private static final long serialVersionUID = 1L;

    /**
     * Constructs an EncryptionException with the specified detail message.
     *
     * @param msg the detail message.
     */
    public EncryptionException(String msg) {

        super(msg);

    }

    /**
     * Constructs an EncryptionException with the specified detail message.
     *
     * @param msg the detail message.
     * @param throwable the throwable
     */
    public EncryptionException(String msg, Throwable throwable) {

        super(msg, throwable);

    }

    /**
     * Constructs an EncryptionException with the specified cause.
     *
     * @param throwable the throwable
     */
    public EncryptionException(Throwable throwable) {

        // A null cause gives a null message rather than "null". Otherwise the message is the
        // cause's toString(), its class name and message.
        super(throwable == null ? null : throwable.toString(), throwable);

    }

}
