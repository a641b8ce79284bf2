/* Stand-in for the pen SDK's MenuEvent: a move of the pen's menu navigation. */
package com.belravan.event;

public class MenuEvent {
    public static final int UP = 1;
    public static final int DOWN = 2;
    /** Back. */
    public static final int LEFT = 3;
    /** Open or select. */
    public static final int RIGHT = 4;

    private final int id;

    public MenuEvent(int id) {
        this.id = id;
    }

    public int getId() { return id; }
}
