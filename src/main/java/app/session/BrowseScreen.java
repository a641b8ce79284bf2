/*
 * An abstract browse screen that loads its items from the owning ScreenManager in prepare() and
 * then lets activate() do one of two jobs. On the first activation after prepare it shows the
 * list, or, if the list is empty, a notice before finishing. On a later activation it reads the
 * owner's selection as a SessionRef and restores a RecordingSession from it with owner.replay. The
 * restored session goes to onItemChosen, which by default hands it to the subclass's openItem. The
 * loaded flag records which of the two paths activate takes.
 */
package app.session;

import com.belravan.display.BrowseList;
import com.belravan.i18n.TextResource;

import java.util.Vector;

/**
 * Shared code for all screens with a browsable list of items
 */
abstract class BrowseScreen extends MenuScreen
{
    /** Items shown in the list */
    Vector items;
    /**
     * Index to preselect when the list is shown; -1 means no preselection, and it is reset to -1
     * after each showing.
     */
    int selectedIndex;
    /**
     * False until the list has been shown; when true, activate() treats the call as a return from
     * the list with a selection.
     */
    boolean loaded;
    BrowseList.Title title;
    private final ScreenManager owner;

    BrowseScreen( ScreenManager owner, TextResource navParam )
    {
        super( owner, navParam );
        this.owner = owner;
        selectedIndex = -1;
    }
    
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    protected void prepare()
    {
        loaded = false;
        selectedIndex = -1;
        // Items are fetched again on every prepare, so getItems() reflects the owner's current
        // list.
        items = owner.getItemList();
        super.prepare();
    }

    void activate()
    {
        if ( !loaded )
        {
            Vector list = getItems();
            // Both null and an empty Vector take the notice path, so showList is only ever called
            // with at least one item.
            if (list != null && list.size() > 0)
            {
                owner.showList( list, title, selectedIndex );
                loaded = true;
            }
            else
            {   //No recordings to show
                owner.showNotice( 4 );
                finish();
            }
            owner.activeScreen = this;
            // Cleared once it has been passed to showList, so a preselection applies to one
            // showing only.
            selectedIndex = -1;
        }
        else
        {
            SessionRef selected = (SessionRef) owner.getSelection();
            if (selected != null)
            {
                // The cast assumes the owner's selection is a SessionRef; a null restore leaves
                // loaded true and does nothing.
                RecordingSession restored = RecordingSession.restoreFrom( selected, owner.replay );
                if (restored != null)
                {
                    // Reset before onItemChosen so that a subclass calling activate() again gets
                    // the list rebuilt rather than another selection read.
                    loaded = false;
                    onItemChosen( restored );
                }
            }
        }
    }

    boolean goBack()
    {
        loaded = false;
        owner.returnFrom( this );
        return true;
    }
    
    void finish() {
        loaded = false;
        super.finish();
    }
    
    Vector getItems() {
        return this.items;
    }


    void onItemChosen(RecordingSession session) {
        openItem(session);
    }
    
    protected abstract void openItem(RecordingSession session);    
}
