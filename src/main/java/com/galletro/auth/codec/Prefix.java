package com.galletro.auth.codec;

/**
 * The five-character prefix of an encoded value: three characters for the algorithm,
 * one encoding letter and one key ID digit, as in "oech1".
 */
public final class Prefix {

    final static int LENGTH = 5;

    /** The prefix of a value that is not encoded. */
    public final static Prefix IDENTITY = parse("nopr0");

    private final String text;

    private Prefix(String text) {
        this.text = text;
    }

    /**
     * Parses a prefix.
     *
     * @param prefix the five prefix characters
     * @return the prefix
     * @throws IllegalArgumentException if the text is not five characters ending in a digit
     */
    public static Prefix parse(String prefix) {
        // Only the length and the final digit are checked. The first four characters may be
        // anything, so "xyz!7" parses with algorithm "xyz" and key 7.
        if (prefix == null || prefix.length() != LENGTH
                || prefix.charAt(LENGTH - 1) < '0' || prefix.charAt(LENGTH - 1) > '9') {
            throw new IllegalArgumentException("Invalid prefix: " + prefix);
        }
        return new Prefix(prefix);
    }

    /**
     * Returns the algorithm, the first three characters.
     */
    public String getAlgorithm() {
        return text.substring(0, 3);
    }

    /**
     * Returns the key ID, the last character as a number.
     */
    public int getKey() {
        // The digit check in parse keeps this between 0 and 9; "oech1" gives 1.
        return text.charAt(LENGTH - 1) - '0';
    }

    /**
     * Returns the value with this prefix and the delimiter in front of it.
     */
    public String formatValue(String value) {
        // Entry.DELIM always sits between the prefix and the value.
        return text + Entry.DELIM + value;
    }

    @Override
    public String toString() {
        return text;
    }
}
