package com.galletro.auth.codec;

/**
 * A cipher-level failure during encoding. The no-argument and cause-only constructors use the
 * default message. Its base type is EncryptionException, so callers catching that base type also
 * catch this.
 */
public class EncryptionCipherException extends EncryptionException {


    private static final long serialVersionUID = 1L;
	private static final String M_DEFAULTDESC = "Encryption cipher error ";

    /**
     * Default constructor.
     */
    public EncryptionCipherException() {

        super(M_DEFAULTDESC);

    }

    /**
     * Constructs an EncryptionCipherException with the specified cause.
     *
     * @param throwable the throwable
     */
    public EncryptionCipherException(Throwable throwable) {

        // The default message is kept here. The message of the cause is not used.
        super(M_DEFAULTDESC, throwable);

    }

    /**
     * Constructs an EncryptionCipherException with the specified detail message.
     *
     * @param msg the detail message.
     */
    public EncryptionCipherException(String msg) {

        super(msg);

    }

    /**
     * Constructs an EncryptionCipherException with the specified detail message.
     *
     * @param msg the detail message.
     * @param throwable the throwable
     */
    public EncryptionCipherException(String msg, Throwable throwable) {

        super(msg, throwable);

    }

}
