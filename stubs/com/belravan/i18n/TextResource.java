/* Stand-in for the pen SDK's TextResource: one string of a resource bundle. */
package com.belravan.i18n;

public class TextResource {
    private final String text;

    public TextResource(String text) {
        this.text = text;
    }

    public String getText() { return text; }

    public String toString() { return text; }
}
