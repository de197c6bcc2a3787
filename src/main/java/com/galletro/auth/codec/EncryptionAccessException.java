package com.galletro.auth.codec;

/**
 * Thrown when the libcs access code is missing or has the wrong length. The no-argument and
 * cause-only constructors use the default message.
 */
public class EncryptionAccessException extends EncryptionException {


    private static final String M_DEFAULTDESC = "Internal OECS library error";

    /**
     * Default constructor.
     */
    public EncryptionAccessException() {

        super(M_DEFAULTDESC);

    }

    /**
     * Constructs an EncryptionAccessException with the specified cause.
     *
     * @param throwable the throwable
     */
    public EncryptionAccessException(Throwable throwable) {

        // The default message is kept here. The message of the cause is not used.
        super(M_DEFAULTDESC, throwable);

    }

    /**
     * Constructs an EncryptionAccessException with the specified detail message.
     *
     * @param msg the detail message.
     */
    public EncryptionAccessException(String msg) {

        super(msg);

    }

    /**
     * Constructs an EncryptionAccessException with the specified detail message.
     *
     * @param msg the detail message.
     * @param throwable the throwable
     */
    public EncryptionAccessException(String msg, Throwable throwable) {

        super(msg, throwable);

    }

}
