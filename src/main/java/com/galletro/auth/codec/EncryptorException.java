package com.galletro.auth.codec;

import com.galletro.auth.AuthException;

/**
 * Thrown when OpenEdge password encryption fails.
 *
 */
public class EncryptorException extends AuthException {

    /**
     * The base type is AuthException, not EncryptionException. Handlers that catch only
     * EncryptionException will therefore not catch this.
     */
    private static final long serialVersionUID = 1L;
	private static final String M_DEFAULTDESC = "OpenEdge password encryption (oep) failure";

    /**
     * Default constructor.
     */
    public EncryptorException() {

        super(M_DEFAULTDESC);

    }

    /**
     * Constructs an EncryptorException with the specified cause.
     *
     * @param throwable the throwable
     */
    public EncryptorException(Throwable throwable) {

        // The default message is kept here. The message of the cause is not used.
        super(M_DEFAULTDESC, throwable);

    }

    /**
     * Constructs an EncryptorException with the specified detail message.
     *
     * @param msg the detail message.
     */
    public EncryptorException(String msg) {

        super(msg);

    }

    /**
     * Constructs an EncryptorException with the specified detail message.
     *
     * @param msg the detail message.
     * @param throwable the throwable
     */
    public EncryptorException(String msg, Throwable throwable) {

        super(msg, throwable);

    }

}
