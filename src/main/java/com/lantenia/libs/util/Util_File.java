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
			InputStream in = BaseUIApplication.getInstance().getAssets().open(assetName);
			try
			{
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1)
				{
					out.write(buffer, 0, n);
				}
				return out.toString("UTF-8");
			} finally
			{
				in.close();
			}
		} catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
	}
}
