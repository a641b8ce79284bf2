/* Stand-in for the pen SDK's PaperListener: told when the pen moves to another document or page. */
package com.belravan.event;

import com.belravan.afp.Document;
import com.belravan.afp.PageInstance;

public interface PaperListener {
    void onNewDocument(Document doc, int flags);

    void onNewPage(PageInstance page);
}
