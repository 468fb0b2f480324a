/*
 * Turns picked or captured images into forms the server takes: a file path from a Uri, base64 text
 * from a file or a Bitmap, or a scaled Bitmap.
 */
package com.lantenia.libs.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class Util_Bitmap
{

	/**
	 * The file path behind a picked image: a file Uri's own path, or the media store's DATA
	 * column for a content Uri. Null when there is none.
	 */
	public static String getPath(Context context, Uri uri)
	{
		if (uri == null)
			return null;
		if ("file".equals(uri.getScheme()))
			return uri.getPath();
		String[] projection = { MediaStore.Images.Media.DATA };
		// Needs a provider that exposes the DATA column; getColumnIndexOrThrow throws
		// IllegalArgumentException when the column is missing.
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		if (cursor == null)
			return null;
		try
		{
			return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) : null;
		} finally
		{
			// Closed in finally, so the cursor is released whichever way the read ends.
			cursor.close();
		}
	}

	/**
	 * The image file's bytes as base64, or null when it can't be read.
	 */
	public static String bitmapToBase64(String filePath)
	{
		if (filePath == null)
			return null;
		try
		{
			// readBytes closes the stream. A missing file surfaces as FileNotFoundException, which
			// is an IOException, and so returns null. NO_WRAP keeps the text on one line.
			return Base64.encodeToString(Util_File.readBytes(new FileInputStream(filePath)), Base64.NO_WRAP);
		} catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The bitmap as a PNG, in base64.
	 */
	public static String bitmapToBase64(Bitmap bitmap)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * The image at path scaled to width x height, or null when it can't be decoded.
	 */
	public static Bitmap transImage(String path, int width, int height)
	{
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null)
			return null;
		// Stretches the image to the exact size without keeping its aspect ratio; true asks for
		// filtering.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
