/*
 * Stand-in for the pen SDK's LSSync: the pen's sync with the desktop. A requested sync runs until
 * the desktop has fetched the data (the host calls done) or it is aborted.
 */
package com.belravan.storage;

public final class LSSync {
    private static boolean syncing;
    private static boolean recordingPaused;
    private static int requests;

    private LSSync() { }

    public static synchronized boolean isSyncing() { return syncing; }

    public static synchronized void sync() {
        syncing = true;
        requests++;
        System.err.println("LSSync: sync requested");
    }

    public static void forceSync() {
        sync();
    }

    public static synchronized void abort() { syncing = false; }

    public static synchronized void done() { syncing = false; }

    public static synchronized void setRecordingPaused(boolean paused) { recordingPaused = paused; }

    /** How many syncs were requested since the start. */
    public static synchronized int getRequestCount() { return requests; }
}
