/*
 * Shares constants with the classes that implement it; the temp image folder path is computed, and
 * the folder created, once, when the interface is first initialized.
 */
package com.weldelix.legalassistant;

import java.io.File;

public interface ConstsAble {

	/** The folder for images made to share or taken by the camera: it exists, and ends in "/". */
	String LOCAL_TEMPIMG_DIR = ConstsAble.tempImgDir();

	/** Under the app's cache folder, which Android gives as java.io.tmpdir. */
	static String tempImgDir() {
		File dir = new File(System.getProperty("java.io.tmpdir"), "tempimg");
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}
}
