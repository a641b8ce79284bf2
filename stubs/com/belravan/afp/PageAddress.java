/*
 * Stand-in for the pen SDK's PageAddress. A page address packs a document id (32 bits), a copy
 * number (8 bits) and a page number (16 bits) into a long; its text form is "guid.copy.page", with
 * the guid in hex, for example "1a2b.0.3".
 */
package com.belravan.afp;

public final class PageAddress {
    private PageAddress() { }

    public static long make(String guid, int copy, int page) {
        return (Long.parseLong(guid, 16) << 24) | ((long) (copy & 0xFF) << 16) | (page & 0xFFFF);
    }

    /** @return the address, or -1 when the text is not one */
    public static long toPageAddress(String text) {
        try {
            String s = text.trim();
            int a = s.indexOf('.');
            int b = s.indexOf('.', a + 1);
            if (a <= 0 || b < 0 || s.length() - a > 30)
                return -1L;
            long guid = Long.parseLong(s.substring(0, a), 16);
            int copy = Integer.parseInt(s.substring(a + 1, b));
            int page = Integer.parseInt(s.substring(b + 1));
            if (guid < 0 || guid > 0xFFFFFFFFL || copy < 0 || copy > 0xFF || page < 0 || page > 0xFFFF)
                return -1L;
            return make(Long.toHexString(guid), copy, page);
        } catch (RuntimeException e) {
            return -1L;
        }
    }

    public static String toString(long address) {
        return Long.toHexString(address >>> 24) + "." + ((address >> 16) & 0xFF) + "." + (address & 0xFFFF);
    }

    public static PageInstance getPageInstance(long address) {
        return new PageInstance(Long.toHexString(address >>> 24), (int) ((address >> 16) & 0xFF), (int) (address & 0xFFFF));
    }
}
