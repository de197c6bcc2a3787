package com.galletro.auth.codec;

/**
 * Thrown when setting up libcs or building its challenge fails. LibCS throws it for a prior failed
 * init, a missing child class, and a null challenge reply.
 */
public class EncryptionInitException extends EncryptionException {


    private static final long serialVersionUID = 1L;
	private static final String M_DEFAULTDESC = "Password encryption/decryption initialization failure";

    /**
     * Default constructor.
     */
    public EncryptionInitException() {

        super(M_DEFAULTDESC);

    }

    /**
     * Constructs an EncryptionInitException with the specified cause.
     *
     * @param throwable the throwable
     */
    public EncryptionInitException(Throwable throwable) {

        // The default message is kept here. The message of the cause is not used.
        super(M_DEFAULTDESC, throwable);

    }

    /**
     * Constructs an EncryptionInitException with the specified detail message.
     *
     * @param msg the detail message.
     */
    public EncryptionInitException(String msg) {

        super(msg);

    }

    /**
     * Constructs an EncryptionInitException with the specified detail message.
     *
     * @param msg the detail message.
     * @param throwable the throwable
     */
    public EncryptionInitException(String msg, Throwable throwable) {

        super(msg, throwable);

    }

}
