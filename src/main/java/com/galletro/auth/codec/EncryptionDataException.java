package com.galletro.auth.codec;

/**
 * Thrown for cipher data that cannot be processed. The no-argument and cause-only constructors use
 * the default message. It is also caught by any handler of EncryptionException.
 */
public class EncryptionDataException extends EncryptionException {


    private static final long serialVersionUID = 1L;
	private static final String M_DEFAULTDESC = "Invalid cipher data error";

    /**
     * Default constructor.
     */
    public EncryptionDataException() {

        super(M_DEFAULTDESC);

    }

    /**
     * Constructs an EncryptionDataException with the specified cause.
     *
     * @param throwable the throwable
     */
    public EncryptionDataException(Throwable throwable) {

        // The default message is kept here. The message of the cause is not used.
        super(M_DEFAULTDESC, throwable);

    }

    /**
     * Constructs an EncryptionDataException with the specified detail message.
     *
     * @param msg the detail message.
     */
    public EncryptionDataException(String msg) {

        super(msg);

    }

    /**
     * Constructs an EncryptionDataException with the specified detail message.
     *
     * @param msg the detail message.
     * @param throwable the throwable
     */
    public EncryptionDataException(String msg, Throwable throwable) {

        super(msg, throwable);

    }

}
