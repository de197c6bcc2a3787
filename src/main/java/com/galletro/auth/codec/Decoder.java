/*
 * Single-method contract that turns an encoded string back into clear text.
 */
package com.galletro.auth.codec;

public interface Decoder {
    String decode(String src) throws EncryptionException;
}
