/* Stand-in for the pen SDK's PageInstance: one page of one printed copy of a document. */
package com.belravan.afp;

public class PageInstance {
    private final Document document;
    private final int copy;
    private final int page;

    public PageInstance(String guid, int copy, int page) {
        this.document = new Document(guid);
        this.copy = copy;
        this.page = page;
    }

    public Document getDocument() { return document; }

    public int getCopy() { return copy; }

    public int getPage() { return page; }

    public long getPageAddress() { return PageAddress.make(document.getGUID(), copy, page); }

    public boolean equals(Object o) {
        return o instanceof PageInstance && ((PageInstance) o).getPageAddress() == getPageAddress();
    }

    public int hashCode() { return (int) (getPageAddress() ^ (getPageAddress() >>> 32)); }

    public String toString() { return PageAddress.toString(getPageAddress()); }
}
