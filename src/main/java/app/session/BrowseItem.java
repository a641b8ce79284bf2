package app.session;

import com.belravan.display.BrowseList;
import com.belravan.display.Image;

import java.io.InputStream;

public class BrowseItem implements BrowseList.Item
{
    public Object getText() { return null; }
    public Image getIcon() { return null; }
    public boolean isSelectable() { return true; }
    public String getAudioMimeType() { return null; }
    public InputStream getAudioStream() { return null; }
}
