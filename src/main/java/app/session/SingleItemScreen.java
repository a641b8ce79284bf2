/*
 * Extends BrowseScreen so that choosing an item keeps it in current and shows a detail view with a
 * single label. While current is set, activate() reopens that item instead of the list. The first
 * goBack() leaves the detail view, reselects the item in the list and shows the list again. Only a
 * second goBack() leaves through BrowseScreen.
 */
package app.session;

import com.belravan.i18n.TextResource;

import java.util.Vector;

/**
 * Shared code for list screens that open a single chosen item
 */
abstract class SingleItemScreen extends BrowseScreen
{
    RecordingSession current;
    Vector labels;
    private final ScreenManager owner;

    SingleItemScreen( ScreenManager owner, TextResource navParam, TextResource sub )
    {
        super( owner, navParam );
        this.owner = owner;
        labels = new Vector();
        // A null sub gives an empty label, so labels always holds exactly one element.
        labels.addElement( (sub != null) ? sub.getText() : "" );
    }

    protected void prepare()
    {
        current = null;
        super.prepare();
    }

    void activate()
    {
        if (current != null)
            openItem( current );
        else
            super.activate();
    }

    protected boolean goBack()
    {
        if ( current != null )
        {
            // If the item is no longer in the list, the previous selectedIndex is kept.
            int index = getItems().indexOf(current.getRecordedSession());
            if ( index >= 0 )
                setSelectedIndex( index );

            current = null;
            // BrowseScreen cleared loaded before calling onItemChosen, so this call shows the list
            // again with the index preselected.
            super.activate();

            return true;
        }
        return super.goBack();
    }

    protected void onItemChosen(RecordingSession restored) {
        current = restored;
        owner.showDetail( labels, null );
    }

    void finish() {
        current = null;
        super.finish();
    }
}
