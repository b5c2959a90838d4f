/*
 * Chooses the directory where downloads are saved, preferring the app's external files directory
 * when storage is mounted.
 */
package com.gardadex.beidoucircle.utils;

import android.content.Context;
import android.os.Environment;

import com.gardadex.beidoucircle.AppApplication;

import java.io.File;

/**
 * [文件工具]
 */
public class FileTools {

	/**
	 * [默认保存路径] 有存储卡时用应用在卡上的目录，否则用应用自己的文件目录；以"/"结尾
	 */
	public static String getDefaultSavePath() {
		Context context = AppApplication.applicationContext;
		File dir = null;
		if (hasSdcard()) {
			dir = context.getExternalFilesDir(null);
		}
		// getExternalFilesDir can return null even when storage is mounted, so the internal files
		// directory is the fallback in both cases.
		if (dir == null) {
			dir = context.getFilesDir();
		}
		return dir.getAbsolutePath() + File.separator;
	}

	/**
	 * [是否有存储卡]
	 */
	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
