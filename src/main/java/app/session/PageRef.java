package app.session;

import com.belravan.afp.PageAddress;
import com.belravan.afp.PageInstance;

/**
 * A page that a session was recorded on, as stored in session.pages: its page address
 */
public class PageRef
{
    private final long pageAddress;

    public PageRef( long pageAddress )
    {
        this.pageAddress = pageAddress;
    }

    public long getPageAddress()
    {
        return pageAddress;
    }

    public String getDocumentId()
    {
        return PageAddress.getPageInstance( pageAddress ).getDocument().getGUID();
    }

    public int getCopy()
    {
        return PageAddress.getPageInstance( pageAddress ).getCopy();
    }
}
