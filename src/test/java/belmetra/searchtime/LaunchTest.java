/*
 * Launches the app through Robolectric against a local backend that each test starts fresh and
 * stops afterwards. The tests steer the splash screen by writing AUTO_LOGIN, SESSION and
 * FIRST_JOIN into the app's own RbPreference store, and by changing the installed versionName and
 * the server's version entry. launch() builds SplashActivity, runs one second of main-looper time,
 * then waits for whichever screen the splash starts next. Login checks drive LoginActivity
 * directly by filling its fields and calling onLoginEvent.
 */
package belmetra.searchtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import belmetra.searchtime.activity.base.ApplicationBase;
import belmetra.searchtime.activity.intro.SplashActivity;
import belmetra.searchtime.activity.login.LoginActivity;
import belmetra.searchtime.activity.main.new_main.NewMainActivity;
import belmetra.searchtime.activity.tutorial.TutorialAvtivity;
import belmetra.searchtime.util.RbPreference;
import searchtime.stub.BackendServer;

/** The app from its launcher: the splash screen's branches, then the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	/**
	 * A new server per test, so one test's sign-ins and stored data cannot reach the next.
	 */
	private BackendServer server;
	/**
	 * The same preference store the app reads, so writes here change what the splash and login
	 * screens decide.
	 */
	private RbPreference pre;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		// Granted before any screen is built, so no test has to answer a permission prompt.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		pre = new RbPreference(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private Intent launch() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Runs every main-looper task due within the next second, including ones the splash posts
		// with a delay, before polling for the started screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return Backend.nextStarted(splash);
	}

	@Test
	public void launchWithoutAutoLoginOpensLogin() {
		// Nothing is stored under AUTO_LOGIN yet, so the splash goes to the login screen.
		assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());

		// Versions rank part by part: 1.10 is newer than 1.9, and a three-part name is read.
		PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
		// Compared part by part, the installed 1.10.0 is not older than the server's 1.10, so no
		// update dialog appears and the launch reaches login.
		info.versionName = "1.10.0";
		server.store().versions.put("belmetra.searchtime", new String[] {"1.10", "false"});
		assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
		// Installed 1.9 is now older than 1.10 because 9 < 10 as whole numbers; read as decimals,
		// 1.9 would rank above 1.10.
		info.versionName = "1.9";
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(splash.getString(R.string.splash_update), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Declining the update lets the launch continue to the login screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(LoginActivity.class.getName(), Backend.nextStarted(splash).getComponent().getClassName());
	}

	@Test
	public void launchWithStoredSessionLogsInAgain() {
		// Signing in through the real login screen leaves a stored session for the next launch to
		// reuse.
		Backend.signIn("adult@example.com", "adult1234");
		pre.put("AUTO_LOGIN", "1");
		// Cleared first, so the check below shows that the automatic login set the member id
		// again.
		ApplicationBase.u_id = "0";

		assertEquals(NewMainActivity.class.getName(), launch().getComponent().getClassName());
		assertEquals("1", ApplicationBase.u_id);
	}

	@Test
	public void rejectedSessionIsClearedAndGoesToLogin() {
		pre.put("AUTO_LOGIN", "1");
		// The test expects the backend to reject this session value, which makes the splash show a
		// dialog.
		pre.put("SESSION", "expired");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		assertEquals(LoginActivity.class.getName(), Backend.nextStarted(splash).getComponent().getClassName());
		// The default "x" tells a stored empty string apart from a missing key: the session must
		// have been overwritten with "".
		assertEquals("", pre.getValue("SESSION", "x"));
		assertEquals("0", pre.getValue("AUTO_LOGIN", ""));
	}

	@Test
	public void loginChecksInputThenOpensTutorialOnce() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText id = login.findViewById(R.id.userid_et);
		EditText pw = login.findViewById(R.id.pass_et);
		// With both fields empty, the id field gets the first input error and no request is made.
		login.onLoginEvent(null);
		assertEquals(login.getString(R.string.login_check1), id.getError().toString());

		id.setText("adult@example.com");
		pw.setText("wrong");
		login.onLoginEvent(null);
		// A wrong password brings back an alert whose message starts with the HTTP status 401, and
		// no screen opens.
		Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().startsWith("401 : "));
		assertEquals(null, shadowOf(login).peekNextStartedActivity());

		pw.setText("adult1234");
		((CheckBox) login.findViewById(R.id.option1)).setChecked(true);
		login.onLoginEvent(null);
		assertEquals(TutorialAvtivity.class.getName(), Backend.nextStarted(login).getComponent().getClassName());
		assertEquals("1", pre.getValue("AUTO_LOGIN", ""));

		// With FIRST_JOIN false, the next login skips the tutorial and opens the main screen.
		pre.put("FIRST_JOIN", false);
		assertEquals(NewMainActivity.class.getName(), Backend.signIn("adult@example.com", "adult1234").getComponent().getClassName());
	}
}
