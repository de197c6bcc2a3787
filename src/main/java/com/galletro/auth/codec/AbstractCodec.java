/*
 * Gives codecs a default validate that re-encodes the clear text and compares the result.
 */
package com.galletro.auth.codec;

public abstract class AbstractCodec implements Codec {

    @Override
    public boolean validate(String clear, String encrypted) throws EncryptionException {
        // A null on either side fails the check without calling the encoder.
        if (encrypted == null || clear == null) {
            return false;
        }
        Encoder e = this.getEncoder();
        return encrypted.equals(e.encode(clear));
    }
}
