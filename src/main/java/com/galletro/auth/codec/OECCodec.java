package com.galletro.auth.codec;

import java.nio.charset.StandardCharsets;

/**
 * This is the "oech1" codec. It XORs the UTF-8 bytes with the repeating key WEBSPEED_NAME and
 * writes the result as hex. XOR undoes itself, so encode and decode share doCrypto.
 */
class OECCodec extends AbstractCodec implements Codec, Encoder, Decoder {

    public final static String WEBSPEED_NAME = "PROGRESS";

    public final static String ALGORITHM = "oec";
    public final static char[] ENCODINGS = new char[] { 'h' };
    public final static int[] KEYGENIDRANGE = new int[] { 1, 1 };

    private Prefix prefix = null;

    /**
     * Constructs an OECCodec object for the given prefix.
     * @param prefix prefix used to format encoded values
     */
    OECCodec(Prefix prefix) {
        this.prefix = prefix;
    }

    @Override
    public Decoder getDecoder() {
        return this;
    }

    @Override
    public Encoder getEncoder() {
        return this;
    }

    /**
     * Decodes an encrypted String, using the
     * default key (WEBSPEED_NAME),
     *
     * @param src the string to be decrypted
     * @return the decrypted string,
     * @throws ArrayIndexOutOfBoundsException
     */
    @Override
    public String decode(String src)
        throws EncryptionException {

        // Null and empty input come back unchanged, without any parsing.
        if (src == null || src.length() == 0)
            return src;

        // A value without a valid prefix is hex-decoded as it stands.
        Entry entry = Entry.parse(src);

        return asStr(doCrypto(WEBSPEED_NAME,
                              asBytes(entry.getValue())));
    }

    /**
     * Encodes an String, using the
     * default key (WEBSPEED_NAME).
     *
     * @param src the string to be encrypted
     * @return the encrypted string, with
     * algorithm metadata.
     */
    @Override
    public String encode(String src)
        throws EncryptionException {

        if (src == null || src.length() == 0)
            return src;

        // For example, 'A' (0x41) XOR 'P' (0x50) gives 0x11, which becomes "11" before the prefix
        // is added.
        String encoded = asHex(doCrypto(WEBSPEED_NAME,
                                   src.getBytes(StandardCharsets.UTF_8)));
        return prefix.formatValue(encoded);
    }

    /**
     * Encrypts/decrypts data
     *
     * @param key
     * @param src
     * @return
     * @throws ArrayIndexOutOfBoundsException
     */
    private byte[] doCrypto(String key, byte[] src) {

        // The key is eight ASCII letters, so each key byte equals its character code.
        byte[] keyBytes = key.getBytes();
        int keyLength = keyBytes.length;
        int srcLength = src.length;
        byte[] destBytes = new byte[srcLength];
        int index = 0, keyIndex = 0;

        for (; index < srcLength; index++, keyIndex++) {

            // The key repeats, so source byte 9 is XORed with key byte 1.
            if (keyIndex >= keyLength)
                keyIndex = 0;

            destBytes[index] = (byte) (src[index] ^ keyBytes[keyIndex]);
        }

        return destBytes;
    }

    /**
     * Converts a string of hex values to a byte
     * array containing the equivalent values.
     * @param hex
     * @return
     */
    private byte[] asBytes(String hex) {

        int hexLength = hex.length();
        byte bytes[];

        if ((hexLength & 1) == 0)
            bytes = new byte[hexLength / 2];
        else
            bytes = new byte[hexLength];

        for (int i = 0, j = 0; i < hexLength; i += 2, j++) {
            // Parsing as a short accepts "ff" (255), which Byte.parseByte would reject. Masking
            // then stores it as (byte) 0xff.
            short val = Short.parseShort(hex.substring(i, i + 2), 16);
            bytes[j] = (byte) (val & 0xff);
        }

        return bytes;
    }

    /**
     * Converts a byte array to a string.
     * @param bytes
     * @return
     */
    private String asStr(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Converts an array of bytes into a string of characters
     * representing the byte values as hex.
     *
     * @param hash
     * @return
     */
    private String asHex(byte hash[]) {
        StringBuffer buf = new StringBuffer(hash.length * 2);

        for (int i = 0; i < hash.length; i++) {
            // Values below 16 would print as a single hex digit, so a zero is added. For example,
            // {0x05, (byte) 0xab} gives "05ab".
            if ((hash[i] & 0xff) < 16)
                buf.append("0");

            buf.append(Long.toString(hash[i] & 0xff, 16));
        }

        return buf.toString();
    }
}
