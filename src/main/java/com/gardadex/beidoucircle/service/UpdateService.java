/*
 * Downloads an installer package from the "downUrl" extra on a background thread into a fixed file
 * name under FileTools.getDefaultSavePath. It then switches to the main thread to launch the
 * system installer and stop the service. A failure is logged and also stops the service, so each
 * attempt ends by stopping it. START_NOT_STICKY means the system does not restart the service to
 * retry.
 */
package com.gardadex.beidoucircle.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.gardadex.beidoucircle.utils.FileTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * [下载更新服务] 把 downUrl 的安装包下载到保存路径，下载完交给安装程序
 */
public class UpdateService extends Service {

	private final String TAG = "UpdateService";

	/**
	 * Bound to the main looper so install and stopSelf run on the main thread rather than the
	 * download thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String downUrl = intent.getStringExtra("downUrl");
		new Thread(new Runnable() {
			@Override
			public void run() {
				final File file = new File(FileTools.getDefaultSavePath(), "beidoucircle.apk");
				try {
					download(downUrl, file);
					handler.post(new Runnable() {
						@Override
						public void run() {
							install(file);
							stopSelf();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					Log.i(TAG, "下载失败");
					handler.post(new Runnable() {
						@Override
						public void run() {
							stopSelf();
						}
					});
				}
			}
		}).start();
		return START_NOT_STICKY;
	}

	/**
	 * [下载到文件]
	 */
	private void download(String downUrl, File file) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(downUrl).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		try {
			// A status other than 200 aborts before the output file is opened.
			if (conn.getResponseCode() != 200) {
				throw new Exception("response " + conn.getResponseCode());
			}
			// Creates missing parent directories before the file is opened.
			file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * [打开安装程序]
	 */
	private void install(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// Needed because a Service has no activity task to start the installer in.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
