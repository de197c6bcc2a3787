package com.galletro.auth.codec;

/**
 * Thrown when the key ID of a prefix is out of range.
 */
public class PrefixIDException extends PrefixException {

    /**
     * Kept fixed so that serialized instances stay readable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs a PrefixIDException with the specified detail message.
     *
     * @param msg the detail message.
     */
    public PrefixIDException(String msg) {

        super(msg);

    }

}
