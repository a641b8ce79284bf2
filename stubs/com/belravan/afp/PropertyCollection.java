/* Stand-in for the pen SDK's PropertyCollection: numbered properties kept in a file of the penlet's storage. */
package com.belravan.afp;

import com.belravan.penlet.PenletContext;
import com.belravan.storage.PenletStorage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class PropertyCollection {
    private static final Hashtable OPEN = new Hashtable();
    private final PenletStorage storage;
    private final String file;
    private final Hashtable values = new Hashtable();

    private PropertyCollection(PenletStorage storage, String file) throws IOException {
        this.storage = storage;
        this.file = file;
        if (storage.exists(file)) {
            DataInputStream in = new DataInputStream(storage.openInputStream(file));
            try {
                for (int n = in.readInt(); --n >= 0;)
                    values.put(new Long(in.readLong()), in.readUTF());
            } finally {
                in.close();
            }
        }
    }

    /** @return the collection kept in the named file, one for all its users, or null when it can't be read */
    public static synchronized PropertyCollection getInstance(PenletContext context, String file) {
        PenletStorage storage = context.getInternalPenletStorage();
        String key = storage.toFile(file).getAbsolutePath();
        PropertyCollection pc = (PropertyCollection) OPEN.get(key);
        try {
            if (pc == null) {
                pc = new PropertyCollection(storage, file);
                OPEN.put(key, pc);
            }
            return pc;
        } catch (IOException e) {
            return null;
        }
    }

    public String getProperty(long key) {
        return (String) values.get(new Long(key));
    }

    public boolean setProperty(long key, String value) {
        return setProperty(key, value, true);
    }

    /** Stores the value; with flush the file is written at once. */
    public boolean setProperty(long key, String value, boolean flush) {
        values.put(new Long(key), value);
        if (!flush)
            return true;
        try {
            DataOutputStream out = new DataOutputStream(storage.openOutputStream(file));
            try {
                out.writeInt(values.size());
                for (Enumeration e = values.keys(); e.hasMoreElements();) {
                    Long k = (Long) e.nextElement();
                    out.writeLong(k.longValue());
                    out.writeUTF((String) values.get(k));
                }
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
