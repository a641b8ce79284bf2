/* Stand-in for the pen SDK's PenletStorage: the penlet's own files, kept in a real folder. Paths use '/'. */
package com.belravan.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

public class PenletStorage {
    private final File root;

    public PenletStorage(File root) {
        this.root = root;
        root.mkdirs();
    }

    private File file(String path) {
        return new File(root, path);
    }

    /**
     * The names in a folder that match a pattern with at most one '*'; with recursive, the paths
     * below it too, relative to the folder. Sorted by name.
     */
    public Enumeration list(String dir, String pattern, boolean recursive) throws IOException {
        File d = file(dir);
        if (!d.isDirectory())
            throw new IOException("Not a directory: " + dir);
        Vector out = new Vector();
        collect(d, "", pattern, recursive, out);
        return out.elements();
    }

    private static void collect(File d, String prefix, String pattern, boolean recursive, Vector out) {
        String[] names = d.list();
        Arrays.sort(names);
        for (int i = 0; i < names.length; i++) {
            if (matches(names[i], pattern))
                out.addElement(prefix + names[i]);
            File f = new File(d, names[i]);
            if (recursive && f.isDirectory())
                collect(f, prefix + names[i] + "/", pattern, true, out);
        }
    }

    private static boolean matches(String name, String pattern) {
        int star = pattern.indexOf('*');
        if (star < 0)
            return name.equals(pattern);
        return name.length() >= pattern.length() - 1 && name.startsWith(pattern.substring(0, star))
                && name.endsWith(pattern.substring(star + 1));
    }

    public boolean exists(String path) throws IOException {
        return file(path).exists();
    }

    public void createDir(String path) throws IOException {
        File f = file(path);
        if (!f.isDirectory() && !f.mkdirs())
            throw new IOException("Cannot create " + path);
    }

    /** Deletes a file, or a folder with all it holds. */
    public boolean delete(String path) throws IOException {
        return delete(file(path));
    }

    private static boolean delete(File f) {
        File[] children = f.listFiles();
        if (children != null)
            for (int i = 0; i < children.length; i++)
                delete(children[i]);
        return f.delete();
    }

    public InputStream openInputStream(String path) throws IOException {
        File f = file(path);
        if (!f.isFile())
            throw new FileNotFoundException(path);
        return new FileInputStream(f);
    }

    /** Opens the file for writing, replacing it; missing folders are created. */
    public OutputStream openOutputStream(String path) throws IOException {
        File f = file(path);
        f.getParentFile().mkdirs();
        return new FileOutputStream(f);
    }

    public long getModifiedTime(String path) throws IOException {
        File f = file(path);
        if (!f.exists())
            throw new FileNotFoundException(path);
        return f.lastModified();
    }

    /** The real file behind a path, for the host. */
    public File toFile(String path) {
        return file(path);
    }
}
