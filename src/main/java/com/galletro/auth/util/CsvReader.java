package com.galletro.auth.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads comma separated text into one object a line, built by a {@link CsvLineParser}.
 *
 * @param <T> the type of object made from each line
 */
public class CsvReader<T> {

    private final CsvLineParser<T> parser;

    public CsvReader(CsvLineParser<T> parser) {
        this.parser = parser;
    }

    /**
     * Reads the stream line by line. Blank lines are passed over; every other line is split
     * at the commas that stand outside double quotes, quotes and empty fields kept, and handed
     * to the parser with its 1-based line number.
     *
     * @param in the CSV text
     * @return the objects, in the order of their lines
     * @throws IOException if the stream cannot be read or the parser rejects a line
     */
    public List<T> load(InputStream in) throws IOException {
        List<T> result = new ArrayList<T>();
        // Decoded as UTF-8 whatever the platform charset, so non-ASCII text reads the same on
        // every system.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        int lineNumber = 0;
        while ((line = reader.readLine()) != null) {
            // Counted before the blank-line skip, so the numbers passed on match the file's lines,
            // blank lines included.
            lineNumber++;
            if (line.trim().length() == 0) {
                continue;
            }
            List<String> fields = new ArrayList<String>();
            boolean quoted = false;
            int start = 0;
            for (int i = 0; i < line.length(); i++) {
                char c = line.charAt(i);
                // Each quote flips the state. A doubled quote inside a field cancels out, and an
                // unmatched quote keeps every later comma in the same field.
                if (c == '"') {
                    quoted = !quoted;
                } else if (c == ',' && !quoted) {
                    fields.add(line.substring(start, i));
                    start = i + 1;
                }
            }
            // Text after the last comma is always added. So "a," gives two fields, the second
            // empty, and a line with no comma gives one field.
            fields.add(line.substring(start));
            // Fields still carry their quotes and spaces; the parser must trim and strip them
            // itself.
            result.add(parser.parseEntries(fields.toArray(new String[0]), lineNumber));
        }
        return result;
    }

    /**
     * Builds one object from the fields of a line.
     *
     * @param <T> the type of object made
     */
    public static abstract class CsvLineParser<T> {

        protected abstract T parseEntries(String[] lineParts, int lineNumber) throws IOException;

        protected String trim(String s) {
            return (s == null) ? null : s.trim();
        }

        /**
         * Takes one pair of surrounding double quotes off.
         */
        protected String stripQuotes(String s) {
            if (s != null && s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
                return s.substring(1, s.length() - 1);
            }
            return s;
        }
    }
}
