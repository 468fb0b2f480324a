/*
 * Reads whole streams into memory. getAssetsFileString uses this on an asset opened through the
 * application, so the application must already be created.
 */
package com.lantenia.libs.util;

import com.lantenia.libs.BaseUIApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Util_File
{

	/**
	 * An asset's text (UTF-8), or null when it can't be read.
	 */
	public static String getAssetsFileString(String assetName)
	{
		try
		{
			return new String(readBytes(BaseUIApplication.getInstance().getAssets().open(assetName)), "UTF-8");
		} catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Everything the stream holds; the stream is closed.
	 */
	public static byte[] readBytes(InputStream in) throws IOException
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			// read returns -1 only at the end of the stream, and only the n bytes actually read
			// are copied.
			while ((n = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally
		{
			// Closed even when reading fails, so callers hand ownership of the stream to this
			// method.
			in.close();
		}
	}
}
