/* Stand-in for the pen SDK's Tokenizer: splits a string at a delimiter. */
package com.belravan.util;

public class Tokenizer {
    private final String text;
    private final char delimiter;
    private int pos;

    public Tokenizer(String text, char delimiter) {
        this.text = text;
        this.delimiter = delimiter;
    }

    public boolean hasMoreTokens() { return pos <= text.length() && text.length() > 0; }

    public String nextToken() {
        int end = text.indexOf(delimiter, pos);
        if (end < 0)
            end = text.length();
        String token = text.substring(pos, end);
        pos = end + 1;
        return token;
    }
}
