package app.session;

/**
 * A screen of text on the display: a notice, a message or a question
 */
public class DialogScreen
{
    private final String text;

    public DialogScreen( String text )
    {
        this.text = text;
    }

    public String toString()
    {
        return text;
    }
}
