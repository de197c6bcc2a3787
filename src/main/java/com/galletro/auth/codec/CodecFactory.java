package com.galletro.auth.codec;

import java.util.HashMap;
import java.util.Map;

/**
 * Returns an instance of a algorithm given an algorithm name.
 *
 */
public class CodecFactory {
    /**
     * Built once at class load and only read after that. Keys are the three-letter algorithm
     * names, so two codecs with the same ALGORITHM would overwrite each other.
     */
    private final static Map<String,CodecMetaData> codecMap = new HashMap<>();
    static {
        codecMap.put(IdentityCodec.ALGORITHM, new CodecMetaData(IdentityCodec.ALGORITHM,IdentityCodec.ENCODINGS,IdentityCodec.KEYGENIDRANGE,IdentityCodec::new));
        codecMap.put(OECCodec.ALGORITHM, new CodecMetaData(OECCodec.ALGORITHM,OECCodec.ENCODINGS,OECCodec.KEYGENIDRANGE,OECCodec::new));
        codecMap.put(OEPCodec.ALGORITHM, new CodecMetaData(OEPCodec.ALGORITHM,OEPCodec.ENCODINGS,OEPCodec.KEYGENIDRANGE,OEPCodec::new));
        codecMap.put(ODECodec.ALGORITHM, new CodecMetaData(ODECodec.ALGORITHM,ODECodec.ENCODINGS,ODECodec.KEYGENIDRANGE,ODECodec::new));
        codecMap.put(AE1Codec.ALGORITHM, new CodecMetaData(AE1Codec.ALGORITHM,AE1Codec.ENCODINGS,AE1Codec.KEYGENIDRANGE,AE1Codec::new));
        codecMap.put(AE2Codec.ALGORITHM, new CodecMetaData(AE2Codec.ALGORITHM,AE2Codec.ENCODINGS,AE2Codec.KEYGENIDRANGE,AE2Codec::new));
    }

    private CodecFactory() {
        super();
    }

    /**
     * Creates a algorithm using the specified String-based algorithm name.
     * If codec is not found, a IllegalArgumenException is thrown.
     *
     * @param choice Algorithm name to use.
     * @return Instance of the algorithm
     */
    public static Codec getCodec(String choice) {
        // Names shorter than three characters are rejected here, before Prefix.parse ever sees
        // them.
        if (choice == null) {
            throw new IllegalArgumentException("Invalid codec: null");
        }
        if (choice.length() < 3) {
            throw new IllegalArgumentException("Invalid codec: " + choice);
        }
        return getCodec(Prefix.parse(choice));
    }

    public static Codec getCodec(Entry entry) {
        if (entry == null) {
            throw new IllegalArgumentException("Invalid codec: null");
        }
        return getCodec(entry.getPrefix());
    }

    /**
     * Creates an instance of the algorithm defined by the specified prefix.
     * If codec is not found, a IllegalArgumenException is thrown.
     *
     * @param prefix Prefix to use for locating the codec.
     * @return Instance of the algorithm
     */
    public static Codec getCodec(Prefix prefix) {
        if (prefix == null) {
            throw new IllegalArgumentException("Invalid codec: null");
        }
        // The lookup uses only the algorithm part of the prefix. The encoding and key id go to the
        // codec unchecked.
        CodecMetaData codecInfo = codecMap.get(prefix.getAlgorithm());
        if (codecInfo == null) {
            throw new IllegalArgumentException("Unknown algorithm: " + prefix);
        }
        // Each call builds a new codec through the constructor reference, so callers never share
        // an instance.
        return codecInfo.createCodec(prefix);
    }

    /**
     * Returns a sorted array containing all supported codec prefixes.
     *
     * @return sorted array containing all supported codec prefixes.
     */
    public static String[] getSupportedPrefixes() {
        // Each entry is shown as a pattern, for example "ae1{b|h}{1-9}", "nopr0" or "oech1",
        // sorted as strings.
        return codecMap.values().stream().map(CodecMetaData::toString).sorted().toArray(String[]::new);
    }

}
