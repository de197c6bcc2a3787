package com.galletro.auth.codec;

/**
 * Turns a clear value into its encoded, prefixed form.
 */
public interface Encoder {

    /**
     * Encodes a clear-text string
     *
     * @param src the String to be encrypted
     * @return the encrypted String
     * @throws EncryptionException
     * if the String cannot be encrypted
     */
    String encode(String src) throws EncryptionException;
}
