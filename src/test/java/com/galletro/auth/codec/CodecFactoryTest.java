/*
 * Tests for CodecFactory. They look up codecs by prefixes such as "ae1h3" and check that unknown
 * or too-short prefixes are refused. Each codec is driven through the roundTrip helper, which
 * encodes, decodes and validates a clear text. Entry parsing, unsupported prefixes, cut encoded
 * values and empty passwords are tested separately.
 */
package com.galletro.auth.codec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CodecFactoryTest {

    /** Encodes, decodes back and validates the clear text through the codec of the prefix. */
    private static String roundTrip(String prefix, String clear) throws Exception {
        Codec codec = CodecFactory.getCodec(prefix);
        String encoded = codec.getEncoder().encode(clear);
        // The encoded value must carry the requested prefix followed by "::", so the decoder can
        // recognise it.
        assertTrue(encoded.startsWith(prefix + "::"), encoded);
        assertEquals(clear, codec.getDecoder().decode(encoded));
        assertTrue(codec.validate(clear, encoded));
        // Validation must fail for a password with one extra character, so a validate that always
        // answers true cannot pass.
        assertFalse(codec.validate(clear + "x", encoded));
        return encoded;
    }

    @Test
    void getCodecRejectsAnUnknownAlgorithmAndAShortPrefix() {
        assertThrows(IllegalArgumentException.class, () -> CodecFactory.getCodec("xyzb1"));
        assertThrows(IllegalArgumentException.class, () -> CodecFactory.getCodec("oec"));
        assertThrows(IllegalArgumentException.class, () -> CodecFactory.getCodec("ae"));
    }

    @Test
    void entryPrintsAPrefixOnlyWhenItWasParsedWithOne() {
        assertEquals("my password", Entry.parse("my password").toString());
        // Parsing and printing must give back the same text, both with and without a prefix.
        assertEquals("oech1::3d2b", Entry.parse("oech1::3d2b").toString());
    }

    @Test
    void libcsCodecsEncodeDecodeAndValidate() throws Exception {
        String ae1 = roundTrip("ae1h3", "pässword");
        String ae2 = roundTrip("ae2h3", "pässword");
        // substring(5) drops the five-character prefix. The remaining "::" and payload must differ
        // when only the prefix differs, even though the clear text is the same.
        assertNotEquals(ae1.substring(5), ae2.substring(5));
        assertNotEquals(ae1.substring(5), roundTrip("ae1h4", "pässword").substring(5));
        roundTrip("ae1b9", "password");
        roundTrip("odeb0", "password");
    }

    @Test
    void libcsRejectsAPrefixItsCodecDoesNotList() {
        // The exception may come from getCodec or from encode, because both calls sit inside the
        // lambda.
        for (String prefix : new String[] { "odeh0", "odeb1", "ae1x1", "ae2b0" }) {
            assertThrows(EncryptionException.class, () -> CodecFactory.getCodec(prefix).getEncoder().encode("secret"),
                    prefix);
        }
    }

    @Test
    void oepEncodesDecodesAndValidatesForKeyIdsZeroAndNine() throws Exception {
        assertNotEquals(roundTrip("oepb0", "password").substring(5), roundTrip("oepb9", "password").substring(5));
    }

    @Test
    void oepRejectsACutValueAndAnEmptyPassword() throws Exception {
        Codec codec = CodecFactory.getCodec("oepb0");
        String encoded = codec.getEncoder().encode("password");
        // Removing the last three characters and then the last four must each make decoding throw,
        // rather than return a partial value.
        assertThrows(EncryptionException.class, () -> codec.getDecoder().decode(encoded.substring(0, encoded.length() - 3)));
        assertThrows(EncryptionException.class, () -> codec.getDecoder().decode(encoded.substring(0, encoded.length() - 4)));
        // The encoder must refuse an empty password.
        assertThrows(EncryptionException.class, () -> codec.getEncoder().encode(""));
    }
}
