package belmetra.searchtime;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import belmetra.searchtime.activity.login.LoginActivity;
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

	/** The activity that a started next, once it has been started. */
	public static Intent nextStarted(final Activity a) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(a).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(a).getNextStartedActivity();
	}

	/** Signs in through the app's own login screen; returns the screen it opens next. */
	public static Intent signIn(String email, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.userid_et)).setText(email);
		((EditText) login.findViewById(R.id.pass_et)).setText(password);
		login.onLoginEvent(null);
		return nextStarted(login);
	}
}
