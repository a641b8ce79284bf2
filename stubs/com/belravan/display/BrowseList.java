/* Stand-in for the pen SDK's BrowseList: a list of items on the display, one of them focused. */
package com.belravan.display;

import java.util.Vector;

public class BrowseList {
    public interface Item {
        Object getText();
    }

    public static class Title {
        private final String text;

        public Title(String text) {
            this.text = text;
        }

        public String toString() { return text; }
    }

    private final Vector items;
    private final Title title;
    private int focus;

    public BrowseList(Vector items, Title title) {
        this.items = items;
        this.title = title;
    }

    public int getFocusIndex() { return focus; }

    public void setFocusIndex(int index) {
        if (index >= 0 && index < items.size())
            focus = index;
    }

    public Item getFocusedItem() {
        return focus < items.size() ? (Item) items.elementAt(focus) : null;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        if (title != null)
            sb.append(title).append('\n');
        for (int i = 0; i < items.size(); i++) {
            sb.append(i == focus ? "> " : "  ").append(((Item) items.elementAt(i)).getText());
            if (i + 1 < items.size())
                sb.append('\n');
        }
        return sb.toString();
    }
}
