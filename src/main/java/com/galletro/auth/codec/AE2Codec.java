/*
 * Maps the ae2 algorithm to encoders and decoders created from the prefix string. CodecFactory
 * stores it under ALGORITHM and lists it as "ae2{b|h}{1-9}".
 */
package com.galletro.auth.codec;

final class AE2Codec extends AbstractCodec implements Codec {

    private Prefix prefixObj = null;

    public final static String ALGORITHM = "ae2";
    public final static char[] ENCODINGS = new char[] { 'b', 'h' };
    public final static int[] KEYGENIDRANGE = new int[] { 1, 9 };

    AE2Codec(Prefix prefix) {
        prefixObj = prefix;
    }

    @Override
    public Decoder getDecoder() {
        return new OELibCSDecoder(prefixObj.toString());
    }

    @Override
    public Encoder getEncoder() {
        return new OELibCSEncoder(prefixObj.toString());
    }

    @Override
    public boolean validate(String clear, String encrypted) throws EncryptionException {
        // Overrides AbstractCodec.validate, so the result comes from verifyValue on a fresh
        // encoder rather than from comparing encoded strings.
        OELibCSEncoder encoder = new OELibCSEncoder(prefixObj.toString());
        return encoder.verifyValue(clear, encrypted);
    }
}
