package com.gardadex.beidoucircle;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gardadex.beidoucircle.model.PreferenceAppService;
import com.gardadex.beidoucircle.utils.Config;
import com.gardadex.beidoucircle.utils.Tools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Test helpers: a new stand-in server in-process for each test, calls to it, users registered
 * and logged in through it, and a wait that runs the main looper while answers arrive.
 */
public final class TestEnv {
	private static StubServer server;
	private static int mobiles = 0;

	/** Starts a new stand-in server on a free port and points the app at it. */
	public static StubServer server() throws Exception {
		if (server != null) {
			server.stop();
		}
		server = StubServer.start(0);
		Config.HOST_PORT = "http://127.0.0.1:" + server.port() + "/";
		return server;
	}

	/** From now on every call fails: the stand-in server answers 404 for the unknown path. */
	public static void serverGone() {
		Config.HOST_PORT += "gone/";
	}

	/** From now on every call is answered 200 with a web page of the server instead of JSON. */
	public static void serverAnswersAPage() {
		Config.HOST_PORT += "files/announcement_3.html?";
	}

	/** Runs the main looper until the condition holds (answers come from loopj's threads). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until a toast with this text shows. */
	public static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Posts form fields (name, value, ...) to a Config name and returns the JSON answer. */
	public static JSONObject post(String name, String... fields) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
					.append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(Config.HOST_PORT + name).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = connection.getInputStream()) {
			in.transferTo(bytes);
		}
		return new JSONObject(bytes.toString("UTF-8"));
	}

	/** Registers a new user with password "123456" and returns the register answer. */
	public static JSONObject register(String name) throws Exception {
		String mobile = Long.toString(13800000000L + ++mobiles);
		post(Config.SMS_CODE, "mobileNum", mobile, "type", "1");
		return post(Config.REGISTER, "mobileNum", mobile, "name", name, "sex", "1", "company", "北斗",
				"position", "工程师", "province", "北京", "city", "东城区",
				"smsCode", server.smsCode(mobile, 1), "password", Tools.get32MD5("123456"));
	}

	/** Registers a new user and logs the app in as that user, as LoginActivity saves it. */
	public static JSONObject loginAsNew(String name) throws Exception {
		JSONObject user = register(name);
		PreferenceAppService.getInstance().save(user.getString("accessToken"), user.getString("userId"),
				user.getString("loginId"), user.getString("easemobPasswd"));
		AppApplication.accessToken = user.getString("accessToken");
		AppApplication.userId = user.getString("userId");
		AppApplication.loginId = user.getString("loginId");
		AppApplication.easemobPasswd = user.getString("easemobPasswd");
		return user;
	}

	/** The login fields of a user answered by register or login, then name/value pairs. */
	public static String[] as(JSONObject user, String... fields) throws Exception {
		String[] all = new String[fields.length + 6];
		all[0] = "accessToken";
		all[1] = user.getString("accessToken");
		all[2] = "loginId";
		all[3] = user.getString("loginId");
		all[4] = "userId";
		all[5] = user.getString("userId");
		System.arraycopy(fields, 0, all, 6, fields.length);
		return all;
	}
}
