/* Stand-in for the pen SDK's StrokeStorage: the strokes written on each page, kept by the pen OS. */
package com.belravan.storage;

import com.belravan.afp.PageInstance;
import com.belravan.geom.Stroke;

import java.util.Hashtable;

public class StrokeStorage {
    private static final Hashtable STROKES = new Hashtable();
    private final PageInstance page;

    public StrokeStorage(PageInstance page) {
        this.page = page;
    }

    /** Called by the pen OS when a stroke is written. */
    public static void store(PageInstance page, Stroke stroke) {
        STROKES.put(page + "@" + stroke.getStartTime(), stroke);
    }

    /** The stroke that started at that time on this page, or null. */
    public Stroke getStroke(long time) {
        return (Stroke) STROKES.get(page + "@" + time);
    }
}
