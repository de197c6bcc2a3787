package com.galletro.auth.codec;

/**
 * Thrown for a password prefix that is not valid. The no-argument and cause-only constructors use
 * the default message. It is also caught by any handler of EncryptionException.
 */
public class EncryptionPrefixException extends EncryptionException {


    private static final long serialVersionUID = 1L;
	private static final String M_DEFAULTDESC = "Invalid password prefix";

    /**
     * Default constructor.
     */
    public EncryptionPrefixException() {

        super(M_DEFAULTDESC);

    }

    /**
     * Constructs an EncryptionPrefixException with the specified cause.
     *
     * @param throwable the throwable
     */
    public EncryptionPrefixException(Throwable throwable) {

        // The default message is kept here. The message of the cause is not used.
        super(M_DEFAULTDESC, throwable);

    }

    /**
     * Constructs an EncryptionPrefixException with the specified detail message.
     *
     * @param msg the detail message.
     */
    public EncryptionPrefixException(String msg) {

        super(msg);

    }

    /**
     * Constructs an EncryptionPrefixException with the specified detail message.
     *
     * @param msg the detail message.
     * @param throwable the throwable
     */
    public EncryptionPrefixException(String msg, Throwable throwable) {

        super(msg, throwable);

    }

}
