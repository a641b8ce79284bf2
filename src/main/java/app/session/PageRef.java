package app.session;

public class PageRef
{
    public long getPageAddress() { return 0; }
    public long getPageId() { return 0; }
    public String getDocumentId() { return null; }
    public int getPageNumber() { return 0; }
}
