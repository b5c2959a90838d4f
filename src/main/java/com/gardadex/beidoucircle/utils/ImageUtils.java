/*
 * Fetches the raw bytes at a URL in one blocking request; it has to run off the main thread
 * because it opens a network connection directly.
 */
package com.gardadex.beidoucircle.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * [图片工具]
 */
public class ImageUtils {

	/**
	 * [取得地址上的数据] 响应不是200时返回 null
	 */
	public static byte[] getImage(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			// A non-200 status returns null, while connection failures, read failures and the
			// ten-second timeouts are thrown as exceptions.
			if (conn.getResponseCode() != 200) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toByteArray();
		} finally {
			conn.disconnect();
		}
	}
}
