/*
 * Keeps small string values as files in a cache subfolder, one file per key, named by the key's
 * hashCode. put overwrites the file, getAsString returns null when there is no file or the read
 * fails, and clear empties the folder. Because the files sit in the cache directory, the system
 * may remove them.
 */
package com.weldelix.legalassistant.util;

import android.content.Context;

import com.lantenia.libs.util.Util_File;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Strings kept in files under the app's cache folder, one file a key.
 */
public class ACache {

	private final File dir;

	private ACache(File dir) {
		this.dir = dir;
	}

	public static ACache get(Context context) {
		File dir = new File(context.getCacheDir(), "ACache");
		// Called on every get; when the folder already exists mkdirs returns false, and that is
		// ignored.
		dir.mkdirs();
		return new ACache(dir);
	}

	private File file(String key) {
		// Example: key "a" is stored in the file named "97".
		return new File(dir, String.valueOf(key.hashCode()));
	}

	public void put(String key, String value) {
		try {
			// FileOutputStream truncates the file, so put replaces the whole old value.
			OutputStream out = new FileOutputStream(file(key));
			try {
				out.write(value.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The value under key, or null when none is kept.
	 */
	public String getAsString(String key) {
		File file = file(key);
		if (!file.exists()) {
			return null;
		}
		try {
			return new String(Util_File.readBytes(new FileInputStream(file)), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void remove(String key) {
		// Deleting a file that doesn't exist returns false, so removing a key with no value does
		// nothing.
		file(key).delete();
	}

	/** Drops every key. */
	public void clear() {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
