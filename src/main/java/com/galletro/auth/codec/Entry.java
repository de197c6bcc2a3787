package com.galletro.auth.codec;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>The Entry class encapsulates a algorithmed entry from an entry the credentials file.  In situations where the entry is not
 * algorithmed, the prefix will be defined as the {@link Prefix#IDENTITY Prefix.IDENTITY}.  When
 * an {@link Entry} is the result of a parse, the hasDelimiter flag will be true.  When an {@link Entry}
 * is created from a value (via an {@link #parse(String) Entry.parse(value)} call), the hasDelimiter flag defaults
 * to false.  The hasDelimiter flag controls whether the output of the {@link #toString()} includes the delimiter
 * separating the prefix from the value.  {@link Entry} is used in support for the legacy support of the password
 * property.  A valid password entry is an entry, whereas a value entry is actually just value, NOT an entry.</p>
 */
public class Entry {

    /**
     * The whole string must match: four characters, a digit, "::", then at least one character.
     * For example, "oech1::abcd" splits into "oech1" and "abcd".
     */
    private final static String REGEX = "(....[0-9])::(..*)";
    private final static Pattern PATTERN = Pattern.compile(REGEX);

    final static String DELIM = "::";
    /**
     * This is the length of the five-character prefix that the pattern captures before the
     * delimiter.
     */
    final static int DELIMPOS = 5;

    private Prefix prefix;
    private String value;
    private boolean hasDelimiter = true;

    /**
     * Instances are normally created by the {@link #parse(String)} method.
     *
     * @param prefix
     * @param value
     * @param hasDelimiter
     */
    Entry(Prefix prefix, String value, boolean hasDelimiter) {
        this.prefix = prefix;
        this.value = value;
        this.hasDelimiter = hasDelimiter;
    }

    /**
     * Parses a entry. A entry has the form {algorithm}::{value}.  A value with no algorithm information and no prefix
     * is also considered valid input, although there will be no encoding information available in the resultant
     * {@link Entry}. In the case of a raw value (no prefix), the resultant entry's prefix is
     * {@link Prefix#IDENTITY Prefix.IDENTITY} and the hasDelimiter flag is false.
     *
     * @param entry The entry to parse
     * @return The {@link Entry} object containing the parsed prefix and value components
     * @throws IllegalArgumentException if the formatted entry is not legal.
     */
    public static Entry parse(String entry) {
        if (entry == null) {
            throw new IllegalArgumentException("Entry is null");
        }
        Matcher matcher = PATTERN.matcher(entry);
        // A string that does not match becomes a raw value with the IDENTITY prefix. This covers
        // "oech1::" with an empty value, "abc::x" with a short prefix, and any text containing a
        // line break.
        return (matcher.matches()) ? parseEntry(matcher) : parseValue(entry);
    }

    private static Entry parseEntry(Matcher matcher) {
        // Prefix.parse only sees strings that already have the five-character shape.
        Prefix prefix = Prefix.parse(matcher.group(1));
        String value = matcher.group(2);
        return new Entry(prefix,value,true);
    }

    private static Entry parseValue(String entry) {
        return new Entry(Prefix.IDENTITY,entry,false);
    }

    /**
     * Returns the encoding prefix. The prefix is never null.
     *
     * @return
     */
    public Prefix getPrefix() {
        return prefix;
    }

    /**
     * Returns the value contained in the entry.
     *
     * @return
     */
    public String getValue() {
        return value;
    }

    /**
     * Returns whether this entry contains a delimiter when converted to a string
     *
     * @return true if the entry contains a delimiter; false otherwise
     */
    public boolean hasDelimiter() {
        return hasDelimiter;
    }

    /**
     * Returns the printable form of the prefix.
     */
    @Override
    public String toString() {
        // A raw value prints unchanged, so parsing and printing an undelimited string gives back
        // the same string.
        return hasDelimiter ? prefix + DELIM + value : value;
    }
}
