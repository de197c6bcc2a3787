/*
 * Holds one algorithm's registration data and builds codecs through a stored constructor
 * reference. toString renders the supported prefix pattern that the factory sorts and lists.
 */
package com.galletro.auth.codec;

import java.util.function.Function;

class CodecMetaData {
    private String algorithm;
    private char[] encodings;
    private int[] keys;
    private Function<Prefix,Codec> constructor;

    /**
     * @param algorithm
     * @param encodings
     * @param keys
     * @param constructor
     */
    CodecMetaData(String algorithm, char[] encodings, int[] keys, Function<Prefix, Codec> constructor) {
        this.algorithm = algorithm;
        this.encodings = encodings;
        this.keys = keys;
        this.constructor = constructor;
    }

    Codec createCodec(Prefix prefix) {
        return constructor.apply(prefix);
    }

    @Override
    public String toString() {
        return algorithm + getEncodingString() + getKeyRangeString();
    }

    private String getEncodingString() {
        // Several encodings are split into single characters and joined, so {'b','h'} gives
        // "{b|h}". A single encoding prints bare.
        return (encodings.length > 1) ? "{"+String.join("|",String.valueOf(encodings).split(""))+"}" : String.valueOf(encodings[0]);
    }

    private String getKeyRangeString() {
        // Equal bounds print once, so {0,0} gives "0". Otherwise {1,9} gives "{1-9}".
        return (keys[0] == keys[1]) ? keys[0]+"" : "{"+keys[0]+"-"+keys[1]+"}";

    }
}
