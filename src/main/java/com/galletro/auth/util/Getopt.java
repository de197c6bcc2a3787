package com.galletro.auth.util;

/**
 * Reads single-letter command line options, such as "-n 1" or "-n1", in the order given.
 */
public class Getopt {

    private final String[] args;
    private int index = 0;     // the word being read
    private int position = 1;  // the letter being read within that word
    private String optArg = null;

    public Getopt(String[] args) {
        this.args = args;
    }

    /**
     * Returns the next option letter, or -1 where the options end: at the first word that
     * is not an option, or after "--". A letter followed by ':' in validOptions takes an
     * argument, the rest of its word or else the next word. An unknown letter, or a missing
     * argument, returns '?' and getOptArg() then gives the faulty word.
     *
     * @param validOptions the option letters, each followed by ':' where it takes an argument
     * @return the option letter, '?' or -1
     */
    public int getOpt(String validOptions) {
        optArg = null;
        if (index >= args.length) {
            return -1;
        }
        String word = args[index];
        // The "--" and dash checks apply only at the start of a word; later letters of "-ab" skip
        // them.
        if (position == 1) {
            if (word.equals("--")) {
                index++;
                return -1;
            }
            // A lone "-" or a word without a leading dash ends the options and is not consumed.
            if (word.length() < 2 || word.charAt(0) != '-') {
                return -1;
            }
        }
        char letter = word.charAt(position++);
        int at = validOptions.indexOf(letter);
        // ':' in validOptions only marks an argument, so it is never accepted as an option letter.
        if (letter == ':' || at < 0) {
            optArg = word;
            nextWordIfDone(word);
            return '?';
        }
        if (at + 1 < validOptions.length() && validOptions.charAt(at + 1) == ':') {
            // "-n1" takes "1" from the same word. "-n 1" takes the next word and consumes it too.
            if (position < word.length()) {
                optArg = word.substring(position);
            } else if (index + 1 < args.length) {
                optArg = args[++index];
            } else {
                // An argument-taking option at the end has none. The word is reported and
                // consumed, so the next call returns -1.
                optArg = word;
                nextWord();
                return '?';
            }
            nextWord();
            return letter;
        }
        nextWordIfDone(word);
        return letter;
    }

    /**
     * Returns the argument of the last option, or the faulty word after '?'.
     */
    public String getOptArg() {
        return optArg;
    }

    private void nextWordIfDone(String word) {
        if (position >= word.length()) {
            nextWord();
        }
    }

    private void nextWord() {
        index++;
        position = 1;
    }
}
