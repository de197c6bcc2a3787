package com.galletro.auth.codec;

/**
 * Thrown when the prefix of a value is not legal.
 */
public class PrefixException extends EncryptionException {

    /**
     * Kept fixed so that serialized instances stay readable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs a PrefixException with the specified detail message.
     *
     * @param msg the detail message.
     */
    public PrefixException(String msg) {

        super(msg);

    }

}
