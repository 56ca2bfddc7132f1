/*
 * Drives the account tasks end to end through Robolectric activities that talk over HTTP to a
 * BackendServer, one per test, whose Store the tests read and change directly. Each test opens a
 * screen with open(), follows every started intent with next(), types with set() and calls the
 * screen's event handlers with null views. It then waits for the expected toast, dialog or next
 * screen. Identity checks and mail links are played by requesting the server's own pages, and
 * identify() or receiveResult hands each sub-screen's result back to its caller. toast() and
 * popup() clear or close what they read, so each expectation waits for a new message.
 */
package belmetra.searchtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import belmetra.searchtime.activity.base.ApplicationBase;
import belmetra.searchtime.activity.join.JoinAct;
import belmetra.searchtime.activity.join.Provision_Activity;
import belmetra.searchtime.activity.kmc.KMCWebViewAct;
import belmetra.searchtime.activity.login.LoginActivity;
import belmetra.searchtime.activity.main.new_main.NewMainActivity;
import belmetra.searchtime.activity.my_info.ChangePinActivity;
import belmetra.searchtime.activity.my_info.ChangePwActivity;
import belmetra.searchtime.activity.my_info.MyInfo_Manage_Activity;
import belmetra.searchtime.activity.my_info.WebPage;
import belmetra.searchtime.activity.otp.CheckOTPActivity;
import belmetra.searchtime.activity.otp.CreateOTPActivity;
import belmetra.searchtime.activity.setting.Setting_Activity;
import belmetra.searchtime.activity.shop.payment.PinNumberAct;
import belmetra.searchtime.activity.tutorial.TutorialAvtivity;
import belmetra.searchtime.activity.user_search.PwSearchEmailFinish;
import belmetra.searchtime.activity.user_search.UserChangePwENAct;
import belmetra.searchtime.activity.user_search.UserSearchEmail;
import belmetra.searchtime.activity.user_search.UserSearchEmailFinish;
import belmetra.searchtime.activity.user_search.UserSearchPWENAct;
import belmetra.searchtime.activity.user_search.UserSearchPw;
import belmetra.searchtime.util.RbPreference;
import searchtime.stub.BackendServer;
import searchtime.stub.Store;

/** The account jobs, each from where its user starts it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	private BackendServer server;
	/**
	 * The tests change this store's fields, such as emailKeyTtl and members, and expect the
	 * server's replies to follow.
	 */
	private Store store;
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		store = server.store();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void registerChecksEachStepThenLogsIn() throws Exception {
		LoginActivity login = open(LoginActivity.class, null);
		login.onJoinEvent(null);
		JoinAct join = next(login, JoinAct.class);
		final ListView terms = join.findViewById(R.id.listview);
		// The terms list fills in after the screen is up, so the test waits for its three rows
		// before reading the first.
		Backend.waitFor(() -> terms.getAdapter().getCount() == 3);
		View row = terms.getAdapter().getView(0, null, terms);
		assertEquals("Terms of service", ((TextView) row.findViewById(R.id.content_tv)).getText().toString());
		row.findViewById(R.id.detail_tv).performClick();
		// The detail link of row 0 opens Provision_Activity with id=1; the settings test checks
		// that row 1 gives id=2.
		assertTrue(loaded(next(join, Provision_Activity.class), R.id.webView).endsWith("/pages/provision.php?id=1"));

		set(join, R.id.email_Edit, "new.user@example");
		// A malformed address gives join_email_check2, a registered one gives join_email_check4,
		// and a free one gives join_email_check3, after which emailCertificationEvent sends the
		// mail.
		join.emailCheckEvent(null);
		toast(R.string.join_email_check2);
		set(join, R.id.email_Edit, "adult@example.com");
		join.emailCheckEvent(null);
		toast(R.string.join_email_check4);
		set(join, R.id.email_Edit, "new.user@example.com");
		join.emailCheckEvent(null);
		toast(R.string.join_email_check3);
		join.emailCertificationEvent(null);
		toast(R.string.send_email);
		set(join, R.id.name_Edit, "AdultUser");
		// AdultUser is already taken and gives join_nick_check3; NewUser is free and gives
		// join_nick_check2.
		join.nickCheckEvent(null);
		toast(R.string.join_nick_check3);
		set(join, R.id.name_Edit, "NewUser");
		join.nickCheckEvent(null);
		toast(R.string.join_nick_check2);

		set(join, R.id.phone_Edit, "0105555");
		// A seven-digit number leaves the phone button disabled, while the eleven-digit number
		// enables it.
		assertFalse(join.findViewById(R.id.phone_bt).isEnabled());
		set(join, R.id.phone_Edit, "01055556666");
		assertTrue(join.findViewById(R.id.phone_bt).isEnabled());
		join.onPhoneAuthEvent(null);
		// identify returns the intent the join screen started: its mode extra is 0, and the
		// verified name ends up in name_tv.
		assertEquals(0, identify(join, "Park Jisu", "01055556666").getIntExtra("mode", -1));
		assertEquals("Park Jisu", ((TextView) join.findViewById(R.id.name_tv)).getText().toString());

		set(join, R.id.pwd_Edit1, "abcd1234");
		// joinEvent stops at the first failing rule, in this order. abcd1234 fails the password
		// rule (pw_check3). Differing passwords give pw_check4. Differing PINs 2468 and 2469 give
		// pin_check1. Unagreed terms give join_provision_check. Each fix moves the failure to the
		// next rule.
		join.joinEvent(null);
		toast(R.string.pw_check3);
		set(join, R.id.pwd_Edit1, "abcd123!");
		set(join, R.id.pwd_Edit2, "abcd123?");
		join.joinEvent(null);
		toast(R.string.pw_check4);
		set(join, R.id.pwd_Edit2, "abcd123!");
		set(join, R.id.pintext1, "2468");
		set(join, R.id.pintext2, "2469");
		join.joinEvent(null);
		toast(R.string.pin_check1);
		set(join, R.id.pintext2, "2468");
		join.joinEvent(null);
		toast(R.string.join_provision_check);
		// Only rows 0 and 1 are agreed; row 2 stays unticked and the join still succeeds later.
		terms.getAdapter().getView(0, null, terms).findViewById(R.id.agree_bt).performClick();
		terms.getAdapter().getView(1, null, terms).findViewById(R.id.agree_bt).performClick();

		join.joinEvent(null); // the link in the mail is not opened yet: 421
		toast("이메일 인증이 안되었습니다. 이메일 인증을 진행 해 주세요.");
		// A negative TTL makes the stored mail key count as expired, so joinEvent now reports the
		// timeout message instead of the unverified one.
		store.emailKeyTtl = -1;
		join.joinEvent(null);
		toast("이메일 인증시간이 초과되었습니다. 다시 이메일 인증을 진행해주세요.");
		// Restores the TTL, sends a fresh mail and follows its link, after which the join
		// succeeds.
		store.emailKeyTtl = 60000;
		join.emailCertificationEvent(null);
		toast(R.string.send_email);
		openMail("new.user@example.com");
		join.joinEvent(null);
		toast(R.string.join_success);
		assertEquals(LoginActivity.class.getName(), Backend.nextStarted(join).getComponent().getClassName());
		// The new account's first sign-in leads to the tutorial and sets the nickname chosen
		// during registration.
		assertEquals(TutorialAvtivity.class.getName(), Backend.signIn("new.user@example.com", "abcd123!").getComponent().getClassName());
		assertEquals("NewUser", ApplicationBase.u_nick);
	}

	@Test
	@Config(qualifiers = "ko")
	public void findEmailByIdentityCheck() throws Exception {
		LoginActivity login = open(LoginActivity.class, null);
		login.onUserSearchEvent(null);
		UserSearchEmail search = next(login, UserSearchEmail.class);
		search.onWebEvent(null);
		// A person with no account gives the no-matching-email toast; the registered person then
		// reaches the finish screen showing the address.
		identify(search, "Choi Nobody", "01011112222");
		toast("일치하는 이메일이 없습니다.");
		search.onWebEvent(null);
		identify(search, "Kim Minsu", "01012345678");
		UserSearchEmailFinish found = next(search, UserSearchEmailFinish.class);
		assertEquals("adult@example.com", ((TextView) found.findViewById(R.id.email_tv)).getText().toString());
	}

	@Test
	@Config(qualifiers = "ko")
	public void resetPasswordByIdentityCheck() throws Exception {
		LoginActivity login = open(LoginActivity.class, null);
		login.onUserSearchEvent(null);
		UserSearchEmail search = next(login, UserSearchEmail.class);
		search.onSearchPwEvent(null);
		UserSearchPw pw = next(search, UserSearchPw.class);
		set(pw, R.id.email_et, "adult@example.com");
		// With the phone field still empty, the identity check is not started and only
		// user_search_check_phone is shown.
		pw.onWebEvent(null);
		toast(R.string.user_search_check_phone);
		set(pw, R.id.phone_et, "01012345678");
		pw.onWebEvent(null);
		identify(pw, "Kim Minsu", "01012345678");
		PwSearchEmailFinish reset = next(pw, PwSearchEmailFinish.class);
		set(reset, R.id.pw1_et, "newpass1!");
		set(reset, R.id.pw2_et, "newpass2!");
		// Differing new passwords give pw_check4; matching ones save, show the success toast and
		// return to login.
		reset.onRegPasswordEvent(null);
		toast(R.string.pw_check4);
		set(reset, R.id.pw2_et, "newpass1!");
		reset.onRegPasswordEvent(null);
		toast(R.string.pw_search_email_finish_complite);
		assertEquals(LoginActivity.class.getName(), Backend.nextStarted(reset).getComponent().getClassName());
		// Signs in with the new password, which only works if the reset reached the server.
		Backend.signIn("adult@example.com", "newpass1!");
	}

	@Test
	public void resetPasswordByMailedKey() throws Exception {
		LoginActivity login = open(LoginActivity.class, null);
		login.onUserSearchEvent(null);
		UserSearchPWENAct search = next(login, UserSearchPWENAct.class);
		set(search, R.id.email_et, "adult@example.com");
		// Before the mailed link is opened, OK gives not_check_email; after openMail the same
		// button moves on to the change screen.
		search.onOkButton(null);
		toast(R.string.not_check_email);
		search.onSendEmail(null);
		toast(R.string.send_email);
		openMail("adult@example.com");
		search.onOkButton(null);
		UserChangePwENAct change = next(search, UserChangePwENAct.class);
		set(change, R.id.email_et, "short1!");
		change.onOkButton(null);
		toast(R.string.pw_check2);
		set(change, R.id.email_et, "newpass1!");
		set(change, R.id.new_email_et, "newpass1!");
		change.onOkButton(null);
		toast(R.string.pw_search_email_finish_complite);
		// After a successful change the screen finishes instead of starting another one.
		assertTrue(change.isFinishing());
		Backend.signIn("adult@example.com", "newpass1!");
	}

	@Test
	public void tutorialDotsFollowPagesAndFirstRunOpensMain() {
		Intent first = Backend.signIn("adult@example.com", "adult1234");
		TutorialAvtivity tutorial = open(TutorialAvtivity.class, first);
		LinearLayout dots = tutorial.findViewById(R.id.viewPagerCountDots);
		// Six dots, one per tutorial page; after moving to page 2 only the dot at index 2 uses
		// selecteditem_dot.
		assertEquals(6, dots.getChildCount());
		((ViewPager) tutorial.findViewById(R.id.pager_introduction)).setCurrentItem(2);
		assertEquals(R.drawable.nonselecteditem_dot, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.selecteditem_dot, shadowOf(((ImageView) dots.getChildAt(2)).getDrawable()).getCreatedFromResId());
		// Closing the tutorial on first run opens the main screen and stores FIRST_JOIN as false.
		tutorial.onCloseTutorialEvent(null);
		NewMainActivity main = next(tutorial, NewMainActivity.class);
		assertFalse(new RbPreference(app).getValue("FIRST_JOIN", true));

		main.onTutorialEvent(null);
		TutorialAvtivity again = next(main, TutorialAvtivity.class);
		// Opened again from the main screen, back only finishes the tutorial and starts nothing.
		again.onBackPressed();
		assertTrue(again.isFinishing());
		assertNull(shadowOf(again).peekNextStartedActivity());
	}

	@Test
	public void myInfoWalletsCopyAndNickname() {
		// Member 1's PAC wallet is set to Empty before the screen loads; the test expects
		// onCopyEvent4 to report no_wallet_meg while onCopyEvent1 copies the SSC address.
		store.members.get("1").wallet.put("PAC", "Empty");
		MyInfo_Manage_Activity info = myInfo("adult@example.com", "adult1234");
		assertEquals(View.VISIBLE, info.findViewById(R.id.ssc_layout).getVisibility());
		info.onCopyEvent1(null);
		toast(R.string.info_clipboard_copy);
		assertEquals("SSCwallet1a2b3c4d5e", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		info.onCopyEvent4(null);
		toast(R.string.no_wallet_meg);

		set(info, R.id.name_et, "YouthUser");
		info.onChangeNameEvent(null);
		// A nickname change first asks for confirmation with "old->new"; confirming the taken
		// YouthUser then shows a 409 error dialog.
		assertEquals(app.getString(R.string.info_change_nick, "AdultUser->YouthUser"), popup());
		assertTrue(popup().startsWith("409 : "));
		set(info, R.id.name_et, "Minsu");
		info.onChangeNameEvent(null);
		popup();
		toast(R.string.info_success_change);
		assertEquals("Minsu", ApplicationBase.u_nick);

		// For the youth account, both the SSC and PAC wallet sections are hidden.
		MyInfo_Manage_Activity youth = myInfo("youth@example.com", "youth1234");
		assertEquals(View.GONE, youth.findViewById(R.id.ssc_layout).getVisibility());
		assertEquals(View.GONE, youth.findViewById(R.id.pac_layout).getVisibility());
	}

	@Test
	public void changePasswordBehindPinPad() {
		MyInfo_Manage_Activity info = myInfo("adult@example.com", "adult1234");
		info.onChangePwEvent(null);
		Intent started = Backend.nextStarted(info);
		final PinNumberAct pad = open(PinNumberAct.class, started);
		// A wrong PIN (4321) shows the password_check message, and the right one (1234) finishes
		// the pad.
		tap(pad, "4321");
		Backend.waitFor(() -> pad.findViewById(R.id.password_check).getVisibility() == View.VISIBLE);
		tap(pad, "1234");
		Backend.waitFor(pad::isFinishing);
		// Results between separately built activities are not routed by Robolectric, so the pad's
		// result is passed back by hand.
		shadowOf(info).receiveResult(started, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());

		ChangePwActivity change = next(info, ChangePwActivity.class);
		set(change, R.id.pw_et, "wrong1234");
		set(change, R.id.new_pw_et1, "better12!");
		set(change, R.id.new_pw_et2, "better12!");
		change.onEditEvent(null);
		// A wrong current password gives a 401 dialog; the right one saves and finishes the
		// screen.
		assertTrue(popup().startsWith("401 : "));
		set(change, R.id.pw_et, "adult1234");
		change.onEditEvent(null);
		toast(R.string.info_success_change_password);
		assertTrue(change.isFinishing());
		Backend.signIn("adult@example.com", "better12!");
	}

	@Test
	public void changePinBehindIdentityCheck() throws Exception {
		MyInfo_Manage_Activity info = myInfo("adult@example.com", "adult1234");
		info.onChangePinEvent(null);
		Intent started = Backend.nextStarted(info);
		KMCWebViewAct left = open(KMCWebViewAct.class, started);
		// Leaving the identity check with back hands its result to the info screen, which then
		// starts nothing.
		left.onBackPressed();
		shadowOf(info).receiveResult(started, shadowOf(left).getResultCode(), shadowOf(left).getResultIntent());
		assertNull(shadowOf(info).peekNextStartedActivity());
		info.onChangePinEvent(null);
		// A different person passing the check gives info_check_userinfo; only the account
		// holder's check leads on, with a value extra of "check".
		identify(info, "Lee Jiwoo", "01098765432");
		toast(R.string.info_check_userinfo);
		info.onChangePinEvent(null);
		assertEquals("check", identify(info, "Kim Minsu", "01012345678").getStringExtra("value"));

		ChangePinActivity change = next(info, ChangePinActivity.class);
		set(change, R.id.new_pin_et1, "4321");
		// With only the first PIN field filled, the change is refused with pin_check3.
		change.onEditEvent(null);
		toast(R.string.pin_check3);
		set(change, R.id.new_pin_et2, "4321");
		change.onEditEvent(null);
		toast(R.string.info_success_change_pin);
		assertTrue(change.isFinishing());
		assertEquals("4321", store.members.get("1").pin);
	}

	@Test
	public void otpCreateThenDelete() {
		MyInfo_Manage_Activity info = myInfo("adult@example.com", "adult1234");
		info.onCreateOTP(null);
		CreateOTPActivity create = next(info, CreateOTPActivity.class);
		final TextView secretTv = create.findViewById(R.id.tv_otp_code);
		// The secret text and the QR image load after the screen opens, so the test waits for
		// both.
		Backend.waitFor(() -> secretTv.getText().length() > 0);
		final ImageView qr = create.findViewById(R.id.iv_otp_qr);
		Backend.waitFor(() -> qr.getDrawable() != null);
		String secret = secretTv.getText().toString();
		set(create, R.id.et_otp, "12345");
		create.onOkEvent(null);
		assertTrue(popup().startsWith("401 : "));
		set(create, R.id.et_otp, totp(secret));
		create.onOkEvent(null);
		assertEquals(app.getString(R.string.seccess_otp), popup());
		assertTrue(create.isFinishing());

		info.onDeleteOTP(null);
		final CheckOTPActivity delete = next(info, CheckOTPActivity.class);
		String code = totp(secret);
		// Enters a six-digit code that cannot be the current one, then clears the six entered
		// digits with the delete key before entering the right code.
		tapOtp(delete, code.equals("000000") ? "111111" : "000000");
		assertEquals("The OTP code is wrong.", popup());
		for (int i = 0; i < 6; i++) {
			delete.findViewById(R.id.iv_pin_delete).performClick();
		}
		tapOtp(delete, totp(secret));
		Backend.waitFor(delete::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(delete).getResultCode());
		// Deleting the OTP clears the member's secret in the store and ends with RESULT_OK.
		assertNull(store.members.get("1").otpSecret);
	}

	@Test
	@Config(qualifiers = "ko")
	public void otpEntriesHiddenForKorean() {
		MyInfo_Manage_Activity info = myInfo("adult@example.com", "adult1234");
		// Under the ko qualifier, both OTP entries in the info screen are hidden.
		assertEquals(View.GONE, info.findViewById(R.id.create_otp_layout).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.delete_otp_layout).getVisibility());
	}

	@Test
	public void settingsKeepTogglesListTermsAndLogOut() throws Exception {
		NewMainActivity main = main("adult@example.com", "adult1234");
		main.onSettingMenuEvent(null);
		Setting_Activity setting = next(main, Setting_Activity.class);
		String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		assertEquals(app.getString(R.string.setting_version, version), ((TextView) setting.findViewById(R.id.ver_text)).getText().toString());
		CheckBox sound = setting.findViewById(R.id.sound_cb);
		// The sound option starts checked; the click turns it off, and a newly opened settings
		// screen shows it still off.
		assertTrue(sound.isChecked());
		sound.performClick();
		final ListView terms = setting.findViewById(R.id.listview);
		Backend.waitFor(() -> terms.getAdapter().getCount() == 3);
		terms.getAdapter().getView(1, null, terms).findViewById(R.id.detail_tv).performClick();
		assertTrue(loaded(next(setting, Provision_Activity.class), R.id.webView).endsWith("/pages/provision.php?id=2"));

		main.onSettingMenuEvent(null);
		Setting_Activity again = next(main, Setting_Activity.class);
		assertFalse(((CheckBox) again.findViewById(R.id.sound_cb)).isChecked());
		// Logging out opens login, finishes the main screen, sets SESSION to "" and AUTO_LOGIN to
		// "0".
		again.onLogoutEvent(null);
		assertEquals(LoginActivity.class.getName(), Backend.nextStarted(again).getComponent().getClassName());
		assertTrue(main.isFinishing());
		// The default "x" tells an absent SESSION apart from one stored as empty.
		assertEquals("", new RbPreference(app).getValue("SESSION", "x"));
		assertEquals("0", new RbPreference(app).getValue("AUTO_LOGIN", ""));
	}

	@Test
	public void webPageBridgeAnswersByEmail() throws Exception {
		Backend.signIn("adult@example.com", "adult1234");
		WebPage own = open(WebPage.class, new Intent(app, WebPage.class));
		// The signed-in member's own identity ends the page with result code 2; another person's
		// ends it with 1 and an auth_code starting with KEY.
		identity(own, "Kim Minsu", "01012345678");
		Backend.waitFor(own::isFinishing);
		assertEquals(2, shadowOf(own).getResultCode());

		WebPage other = open(WebPage.class, new Intent(app, WebPage.class));
		identity(other, "Park Jisu", "01055556666");
		Backend.waitFor(other::isFinishing);
		assertEquals(1, shadowOf(other).getResultCode());
		assertTrue(shadowOf(other).getResultIntent().getStringExtra("auth_code").startsWith("KEY"));
	}

	// ------------------------------------------------------------------ the user's and the host's part

	private static <T extends Activity> T open(Class<T> c, Intent intent) {
		// setup() takes the activity through create, start and resume, so its views exist and its
		// loads have begun.
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** The screen a opened next, checked to be c and brought up. */
	private static <T extends Activity> T next(Activity a, Class<T> c) {
		// Takes the intent a started next and fails unless it targets c.
		Intent intent = Backend.nextStarted(a);
		assertEquals(c.getName(), intent.getComponent().getClassName());
		return open(c, intent);
	}

	/** Signs in with location services on (the host's part) and opens the main screen, where the drawer's jobs start. */
	private NewMainActivity main(String email, String password) {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Both location providers are enabled, and FIRST_JOIN is stored as false, the value
		// closing the tutorial leaves, before the main screen is opened with the sign-in intent.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		new RbPreference(app).put("FIRST_JOIN", false);
		return open(NewMainActivity.class, Backend.signIn(email, password));
	}

	private MyInfo_Manage_Activity myInfo(String email, String password) {
		NewMainActivity main = main(email, password);
		main.onUserInfoMenuEvent(null);
		return next(main, MyInfo_Manage_Activity.class);
	}

	private static void set(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String loaded(Activity a, int webViewId) {
		return shadowOf((WebView) a.findViewById(webViewId)).getLastLoadedUrl();
	}

	private void toast(int res) {
		toast(app.getString(res));
	}

	/** Waits for a toast with text, then forgets the toasts shown so far. */
	private static void toast(final String text) {
		// Resetting after the match means a later call for the same text, such as the two
		// send_email checks in the registration test, needs a newly shown toast.
		Backend.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	/** The message of the dialog that shows next, closed with its OK button. */
	private static String popup() {
		// Waits for a showing dialog, reads its message and presses OK. Idling the main looper
		// then runs what the click triggers, so a following dialog or toast is already queued.
		// This is why the nickname test can call popup() twice in a row.
		Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return message;
	}

	/** Taps the digits on the shuffled PIN pad (buttons show their digit). */
	private static void tap(Activity pad, String digits) {
		int[] ids = {R.id.pin0_btn, R.id.pin1_btn, R.id.pin2_btn, R.id.pin3_btn, R.id.pin4_btn, R.id.pin5_btn, R.id.pin6_btn,
				R.id.pin7_btn, R.id.pin8_btn, R.id.pin9_btn};
		// For each digit, searches the ten keys for the one whose text shows it, because the pad
		// places digits in shuffled positions; a digit with no matching key is skipped.
		for (char d : digits.toCharArray()) {
			for (int id : ids) {
				TextView key = pad.findViewById(id);
				if (key.getText().toString().equals(String.valueOf(d))) {
					key.performClick();
					break;
				}
			}
		}
	}

	/** Taps the digits on the shuffled OTP pad (keys keep their digit in the tag). */
	private static void tapOtp(Activity pad, String digits) {
		int[] ids = {R.id.tv_pin0, R.id.tv_pin1, R.id.tv_pin2, R.id.tv_pin3, R.id.tv_pin4, R.id.tv_pin5, R.id.tv_pin6,
				R.id.tv_pin7, R.id.tv_pin8, R.id.tv_pin9};
		for (char d : digits.toCharArray()) {
			for (int id : ids) {
				// d - '0' turns the character into its number, e.g. '7' gives 7, which is boxed
				// and compared with each key's tag.
				if (Integer.valueOf(d - '0').equals(pad.findViewById(id).getTag())) {
					pad.findViewById(id).performClick();
					break;
				}
			}
		}
	}

	/** The code the member's authenticator app shows now. */
	private static String totp(String secret) {
		// The step counts whole 30-second periods since the epoch, e.g. 90,000 ms gives step 3.
		return Store.totp(secret, System.currentTimeMillis() / 30000L);
	}

	/** The identity check caller opened: the person passes it, and its result goes back to caller. */
	private Intent identify(Activity caller, String name, String phone) throws Exception {
		// Returns the started intent so that callers can check its extras, such as mode or value.
		Intent started = Backend.nextStarted(caller);
		KMCWebViewAct kmc = open(KMCWebViewAct.class, started);
		identity(kmc, name, phone);
		Backend.waitFor(kmc::isFinishing);
		shadowOf(caller).receiveResult(started, shadowOf(kmc).getResultCode(), shadowOf(kmc).getResultIntent());
		return started;
	}

	/** Plays the page a's WebView was sent to: the person enters name and phone, the page calls the bridge. */
	private void identity(Activity a, String name, String phone) throws Exception {
		WebView web = a.findViewById(R.id.phoneWv);
		String url = shadowOf(web).getLastLoadedUrl();
		// Uses the path the WebView last loaded, or the service_call.php path when nothing was
		// loaded, and posts name and phone to it on the test server.
		String path = url == null ? "/ext_api/kmc/service_call.php" : new URL(url).getPath();
		String page = http(server.url() + path, "name=" + URLEncoder.encode(name, "UTF-8") + "&phone=" + phone);
		// The page's script contains callMethodName(argument);} and the group captures the
		// argument. JSONTokener turns it into a string or JSON object before it is passed to the
		// bridge.
		Matcher m = Pattern.compile("callMethodName\\((.*)\\);\\}").matcher(page);
		assertTrue(page, m.find());
		Object bridge = shadowOf(web).getJavascriptInterface("testInterfaceName");
		Method call = bridge.getClass().getMethod("callMethodName", String.class);
		// setAccessible lets the reflective call through even when the bridge's class is not
		// public.
		call.setAccessible(true);
		call.invoke(bridge, new JSONTokener(m.group(1)).nextValue());
	}

	/** Opens the links of the mails the stand-in sent to email, as their reader would. */
	private void openMail(String email) throws Exception {
		// Works on an array copy of the keys, so changes to emailKeys while the links are opened
		// do not disturb the loop.
		for (Store.EmailKey k : store.emailKeys.values().toArray(new Store.EmailKey[0])) {
			if (k.email.equals(email)) {
				http(server.url() + "/app_v1/v2/mem/verify_email.php?key=" + k.key, null);
			}
		}
	}

	private static String http(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// A form body turns the request into a POST, while a null form sends a GET.
		if (form != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes("UTF-8"));
		}
		try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
			// The \A delimiter makes the whole body one token; an empty body makes next() throw.
			return s.useDelimiter("\\A").next();
		}
	}
}
