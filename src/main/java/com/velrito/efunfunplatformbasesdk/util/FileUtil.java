/*
 * Small helpers for external storage and for whole-file text I/O in UTF-8, addressed by directory
 * and file name.
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtil {

	public static boolean isSdCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getSdCardPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	public static boolean isFileExist(String dir, String name) {
		return new File(dir, name).exists();
	}

	/**
	 * Writes the text as the whole file, making its directory first.
	 */
	public static void writeFile(String dir, String name, String text) throws IOException {
		File folder = new File(dir);
		// Throws IOException when the directory is absent and cannot be made; an existing file is
		// replaced, not appended to.
		if (!folder.isDirectory() && !folder.mkdirs()) {
			throw new IOException("cannot make " + dir);
		}
		Files.write(new File(folder, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	public static String readFile(String dir, String name) throws IOException {
		// Reads the whole file into memory; a missing file throws an IOException from Files.
		return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
	}
}
