/*
 * Stores string values as files named by their key inside an "ACache" folder under the given path,
 * so values survive restarts. put overwrites a key's file with its UTF-8 bytes, getAsString reads
 * the whole file back, and clear deletes every file in the folder. Each get call makes a new
 * instance over the same folder, so instances share data through the file system.
 */
package com.gardadex.beidoucircle.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * [本地缓存] 每个键的字符串存成目录下的一个文件，重启后仍在
 */
public class ACache {

	private File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
		cacheDir.mkdirs();
	}

	/**
	 * [取得缓存] 文件放在 path 下的 ACache 目录
	 */
	public static ACache get(String path) {
		return new ACache(new File(path, "ACache"));
	}

	/**
	 * [保存字符串]
	 */
	public void put(String key, String value) {
		// Created again here in case the folder was removed after construction.
		cacheDir.mkdirs();
		OutputStream out = null;
		try {
			out = new FileOutputStream(new File(cacheDir, key));
			out.write(value.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * [读取字符串] 没有时返回 null
	 */
	public String getAsString(String key) {
		File file = new File(cacheDir, key);
		// A missing key returns null before any stream is opened; read errors also return null.
		if (!file.exists()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * [清空缓存]
	 */
	public void clear() {
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
