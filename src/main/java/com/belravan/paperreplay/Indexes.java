package com.belravan.paperreplay;

import com.belravan.storage.PenletStorage;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;

import app.session.PageIndex;

/**
 * Rebuilds the page index from the sessions' page files.
 */
public final class Indexes {
	private static PenletStorage storage;

	/** Called once by initApp, before any rebuild. */
	public static void setStorage(PenletStorage storage) {
		Indexes.storage = storage;
	}

	/**
	 * Drops the page index, then adds every page of each session's session.pages (magic, version,
	 * reserved byte, count, then one page address per ref) under the session's id.
	 */
	public static void regenerate() throws IOException {
		storage.delete("index");
		PageIndex index = new PageIndex(storage);
		for (Enumeration e = storage.list("sessions", "PRS-*", false); e.hasMoreElements();) {
			String dir = (String) e.nextElement();
			String path = "sessions/" + dir + "/session.pages";
			if (!storage.exists(path))
				continue;
			long id = Long.parseLong(dir.substring("PRS-".length()), 16);
			DataInputStream in = new DataInputStream(storage.openInputStream(path));
			try {
				in.skipBytes(4);
				for (int n = in.readUnsignedShort(); --n >= 0;)
					index.add(in.readLong(), id, false);
			} finally {
				in.close();
			}
		}
	}
}
