/*
 * Contract the factory returns: an encoder and decoder pair plus a match check.
 */
package com.galletro.auth.codec;

public interface Codec {
    Decoder getDecoder();
    Encoder getEncoder();
    boolean validate(String clear, String encrypted) throws EncryptionException;
}
