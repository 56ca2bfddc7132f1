package belmetra.searchtime;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import searchtime.stub.BackendServer;

/** Test helper: a fresh backend stand-in on a free loopback port, and a wait for the app's AsyncTasks. */
public final class Backend {
	private Backend() {
	}

	public static BackendServer start() throws java.io.IOException {
		BackendServer server = BackendServer.start(0);
		System.setProperty("searchtime.server", server.url());
		return server;
	}

	/** Idles the main looper until done holds; AsyncTasks run their background part on their own thread. */
	public static void waitFor(Callable<Boolean> done) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (done.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("timed out waiting");
	}
}
