package com.galletro.auth.codec;

/**
 * Thrown when no prefix was given.
 */
public class PrefixMissingException extends PrefixException {

    /**
     * Kept fixed so that serialized instances stay readable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs a PrefixMissingException with the specified detail message.
     *
     * @param msg the detail message.
     */
    public PrefixMissingException(String msg) {

        super(msg);

    }

}
