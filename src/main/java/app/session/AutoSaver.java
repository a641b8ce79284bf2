package app.session;

/**
 * Saves changed data some time after it changed
 */
public interface AutoSaver
{
    /** Drops a pending save. */
    void reset();

    /** Notes a change, so that a save follows. */
    void markChanged();
}
