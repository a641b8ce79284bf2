/* Stand-in for the pen SDK's ScrollLabel: one line of text on the display. */
package com.belravan.ui;

public class ScrollLabel {
    private String text = "";

    public void draw(String text, boolean scroll) {
        this.text = text;
    }

    public String toString() { return text; }
}
