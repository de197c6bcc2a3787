/*
 * Pass-through codec for the nop algorithm, listed as "nopr0". It serves as its own encoder and
 * decoder, so no cipher touches the value.
 */
package com.galletro.auth.codec;

class IdentityCodec extends AbstractCodec implements Codec, Encoder, Decoder {
    public final static String ALGORITHM = "nop";
    public final static char[] ENCODINGS = new char[] { 'r' };
    public final static int[] KEYGENIDRANGE = new int[] { 0, 0 };

    private Prefix prefix = null;

    IdentityCodec(Prefix prefix) {
        this.prefix = prefix;
    }

    @Override
    public String decode(String src) throws EncryptionException {
        // Entry.parse strips a matching prefix and delimiter, and text without them comes back
        // whole. A null input raises IllegalArgumentException.
        return Entry.parse(src).getValue();
    }

    @Override
    public String encode(String src) throws EncryptionException {
        return prefix.formatValue(src);
    }

    @Override
    public Decoder getDecoder() {
        return this;
    }

    @Override
    public Encoder getEncoder() {
        return this;
    }
}
