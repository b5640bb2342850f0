/*
 * Reports whether external storage is mounted and, for a path, its file system's free, available
 * and total bytes, each read from a new StatFs. Free bytes include blocks reserved from apps;
 * available bytes do not.
 */
package com.velvenia.sdo.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Storage figures in bytes.
 */
public class SDCardUtil {

	public static boolean ExistSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static long getFreeSize(File path) {
		return new StatFs(path.getPath()).getFreeBytes();
	}

	public static long getAvailableSize(File path) {
		return new StatFs(path.getPath()).getAvailableBytes();
	}

	public static long getAllSize(File path) {
		return new StatFs(path.getPath()).getTotalBytes();
	}
}
