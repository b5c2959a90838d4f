package com.gardadex.beidoucircle;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gardadex.beidoucircle.utils.Config;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The stand-in server, started once in-process on a free port, and a wait that runs the main looper. */
public final class TestEnv {
	private static StubServer server;

	public static synchronized StubServer server() throws Exception {
		if (server == null) {
			server = StubServer.start(0);
		}
		Config.HOST_PORT = "http://127.0.0.1:" + server.port() + "/";
		return server;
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
}
