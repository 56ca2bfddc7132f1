/*
 * Drives the payment screens end to end against the backend server started in setUp. Sign-in loads
 * the balances, the shop page opens a payment screen and the PIN pad's result is handed back by
 * hand. The confirm dialog then creates a pending order, and a push carrying that order's id
 * settles it. The helpers share the server and the main screen's controller, and signIn must run
 * before order or the order-list steps because those screens read what it loaded. Server state is
 * read and changed directly through server.store(), both to force failures and to check balances
 * after each payment.
 */
package belmetra.searchtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import belmetra.searchtime.activity.base.ApplicationBase;
import belmetra.searchtime.activity.intro.SplashActivity;
import belmetra.searchtime.activity.main.new_main.NewMainActivity;
import belmetra.searchtime.activity.my_order.MyOrder_Activity;
import belmetra.searchtime.activity.my_order.MyOrder_Detail_Activity;
import belmetra.searchtime.activity.shop.detail.Shop_Detail_Activity;
import belmetra.searchtime.activity.shop.payment.Custompayment;
import belmetra.searchtime.activity.shop.payment.Custompayment_Youth;
import belmetra.searchtime.activity.shop.payment.PaymentPopupLayout;
import belmetra.searchtime.activity.shop.payment.Payment_WebView;
import belmetra.searchtime.activity.shop.payment.Payment_finish;
import belmetra.searchtime.activity.shop.payment.PinNumberAct;
import belmetra.searchtime.data.shop.ShopData;
import belmetra.searchtime.fcm.FirebaseMessagingService;
import belmetra.searchtime.util.RbPreference;
import searchtime.stub.BackendServer;
import searchtime.stub.Store;

/** Paying at a shop with coins and points or points only, the shop's answer by push, the card page, and pushes in the tray. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {
	/**
	 * Started for each test in setUp and stopped in tearDown, so store changes a test makes
	 * (cleared sessions, quotes, extra orders) don't carry into the next test.
	 */
	private BackendServer server;
	private RbPreference pre;
	/**
	 * Set by signIn; the order-list tests call onOrderMenuEvent on it, and the first test hands it
	 * the intent that Payment_finish starts.
	 */
	private ActivityController<NewMainActivity> main;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		pre = new RbPreference(RuntimeEnvironment.getApplication());
		// Turns the first-run flag off in preferences before any screen is built.
		pre.put("FIRST_JOIN", false);
		// These statics outlive a single test. POINT is emptied so the wait in signIn only passes
		// once this test's balances have loaded, and the ReceiveAct fields drop the previous
		// test's screen.
		ApplicationBase.POINT = "";
		Custompayment.ReceiveAct = null;
		Custompayment_Youth.ReceiveAct = null;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Signs in and opens the main screen, which loads the member's balances. */
	private void signIn(String email, String password) {
		// setup() takes the activity through create, start and resume with the sign-in intent; the
		// balances arrive afterwards, hence the wait on POINT.
		main = Robolectric.buildActivity(NewMainActivity.class, Backend.signIn(email, password)).setup();
		Backend.waitFor(() -> !ApplicationBase.POINT.isEmpty());
	}

	/** The shop page's order button; returns the payment screen it opens. */
	private <T extends Activity> T order(String shopId, Class<T> screen) {
		ShopData shop = new ShopData();
		shop.s_id = shopId;
		// Only the id and the two flags set to "1" are filled in the ShopData passed as the s_data
		// extra.
		shop.s_activation = "1";
		shop.s_is_opened = "1";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Shop_Detail_Activity.class).putExtra("s_data", shop);
		Shop_Detail_Activity detail = Robolectric.buildActivity(Shop_Detail_Activity.class, intent).setup().get();
		detail.findViewById(R.id.bottom_layout).performClick();
		// The intent the detail screen started is checked against the expected payment class
		// before that screen is built, so a shop routed to the other payment screen fails here.
		Intent next = Backend.nextStarted(detail);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Presses the keypad buttons labelled with the digits. */
	private static void enterPin(PinNumberAct pin, String digits) {
		// Buttons are matched by label, not by position, because the pad's labels can change: the
		// third wrong PIN in the first test expects a different layout. For each digit, every
		// button whose label equals it is clicked.
		int[] ids = {R.id.pin0_btn, R.id.pin1_btn, R.id.pin2_btn, R.id.pin3_btn, R.id.pin4_btn, R.id.pin5_btn,
				R.id.pin6_btn, R.id.pin7_btn, R.id.pin8_btn, R.id.pin9_btn};
		for (char c : digits.toCharArray()) {
			for (int id : ids) {
				Button b = pin.findViewById(id);
				if (b.getText().toString().equals(String.valueOf(c))) {
					b.performClick();
				}
			}
		}
	}

	private static String keypad(PinNumberAct pin) {
		// Concatenates the labels of five keys into a fingerprint of the current layout, compared
		// before and after wrong PINs.
		StringBuilder s = new StringBuilder();
		for (int id : new int[] {R.id.pin1_btn, R.id.pin2_btn, R.id.pin3_btn, R.id.pin4_btn, R.id.pin5_btn}) {
			s.append(((Button) pin.findViewById(id)).getText());
		}
		return s.toString();
	}

	/** Opens the PIN pad from the pay button, enters the PIN and hands its result back, as the system does. */
	private static void pinOk(Activity pay, String pinNumber) {
		// Assumes the pay button has just started the PIN pad. The started intent is reused as the
		// request, so receiveResult matches the original request.
		Intent pinIntent = Backend.nextStarted(pay);
		assertEquals(PinNumberAct.class.getName(), pinIntent.getComponent().getClassName());
		final PinNumberAct pin = Robolectric.buildActivity(PinNumberAct.class, pinIntent).setup().get();
		enterPin(pin, pinNumber);
		// The pad finishes itself after a valid PIN, and only then are its result code and intent
		// read.
		Backend.waitFor(pin::isFinishing);
		// Activities built separately don't pass results to each other here, so the pad's result
		// is delivered into the pay screen by hand.
		shadowOf(pay).receiveResult(pinIntent, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
	}

	private static PaymentPopupLayout popup(Activity a) {
		// Only direct children of the content frame are searched for the popup.
		ViewGroup content = a.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof PaymentPopupLayout) {
				return (PaymentPopupLayout) content.getChildAt(i);
			}
		}
		throw new AssertionError("no popup");
	}

	/** Confirms the dialog shown after the PIN and waits for the pending order's countdown. */
	private static PaymentPopupLayout confirm(Activity pay) {
		// The latest dialog at this point is the confirmation shown after the PIN result.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		final PaymentPopupLayout popup = popup(pay);
		// ot_id is filled once the server has created the pending order, so both conditions must
		// hold before callers read it.
		Backend.waitFor(() -> popup.getVisibility() == View.VISIBLE && !popup.ot_id.isEmpty());
		return popup;
	}

	/** The button with this label under v. */
	private static Button button(View v, String label) {
		// Depth-first: returns the first matching button in child order, or null when none
		// matches, so a caller that clicks the result throws if the label is missing.
		if (v instanceof Button && ((Button) v).getText().toString().equals(label)) {
			return (Button) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = button(((ViewGroup) v).getChildAt(i), label);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	/** The shop's answer, handed to the app's messaging service on a thread of its own, as the host does. */
	private static void push(String title, String message) throws InterruptedException {
		// A new service instance is set up for each push, so no state passes from one push to the
		// next through the service object.
		final FirebaseMessagingService fcm = Robolectric.setupService(FirebaseMessagingService.class);
		final RemoteMessage msg = new RemoteMessage.Builder("app").addData("title", title).addData("message", message).build();
		// onMessageReceived runs off the main thread; join makes it complete before the test
		// checks its effects.
		Thread t = new Thread(() -> fcm.onMessageReceived(msg));
		t.start();
		t.join();
	}

	@Test
	public void payWithCoinsAndPointsThenSeeMyOrders() throws Exception {
		signIn("adult@example.com", "adult1234");
		final Custompayment pay = order("1", Custompayment.class);
		// Waits for the quote to load; the fee line must then carry the 1.0% rate.
		Backend.waitFor(() -> text(pay, R.id.coin_price_tv).equals("1SSC = 30.5" + pay.getString(R.string.custom_payment_won)));
		assertTrue(text(pay, R.id.tv_fee_ment).contains(" 1.0% "));

		// 500 is below the minimum amount and is refused with a toast.
		type(pay, R.id.price_et, "500");
		pay.onPayEvent(null);
		assertEquals(pay.getString(R.string.min_money), ShadowToast.getTextOfLatestToast());

		// The field reformats its own text with thousands separators, so 25000 becomes 25,000.
		type(pay, R.id.price_et, "25000");
		assertEquals("25,000", text(pay, R.id.price_et));
		pay.onPayEvent(null);
		// Each further step changes which toast comes back: lack of funds, then the fee-agreement
		// message after onSelectLayout3Event, then the fees message after onCheckEvent.
		assertEquals(pay.getString(R.string.custom_payment_lack), ShadowToast.getTextOfLatestToast());
		pay.onSelectLayout3Event(null);
		pay.onPayEvent(null);
		assertEquals(pay.getString(R.string.payment_fee_agree_ment), ShadowToast.getTextOfLatestToast());
		pay.onCheckEvent(null);
		pay.onPayEvent(null);
		assertEquals(pay.getString(R.string.payment_fees_ment), ShadowToast.getTextOfLatestToast());

		// With an amount of 5,000, the points field is held to the amount: 9000 and 20000 both
		// show as 5,000.
		type(pay, R.id.price_et, "5000");
		type(pay, R.id.point_et, "9000");
		assertEquals("5,000", text(pay, R.id.point_et));
		type(pay, R.id.point_et, "20000");
		assertEquals("points above the balance are held to the amount", "5,000", text(pay, R.id.point_et));
		type(pay, R.id.point_et, "1000");
		// 1,000 points leave 4,000 of the 5,000 to pay in coin; after onSelectLayout2Event the pay
		// button shows that share in BTC.
		pay.onSelectLayout2Event(null);
		assertEquals("0.000505 BTC " + pay.getString(R.string.custom_payment_payment), text(pay, R.id.btn_payment));
		pay.onPayEvent(null);
		// The newest dialog before the PIN. If a cancelled PIN result opened a confirm dialog,
		// this reference would no longer be the latest one.
		AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(pay).receiveResult(Backend.nextStarted(pay), Activity.RESULT_CANCELED, null);
		assertEquals("the PIN pad closed without a result pays nothing", none, ShadowAlertDialog.getLatestAlertDialog());
		pay.onPayEvent(null);

		Intent pinIntent = Backend.nextStarted(pay);
		final PinNumberAct pin = Robolectric.buildActivity(PinNumberAct.class, pinIntent).setup().get();
		String before = keypad(pin);
		// Three wrong PINs. The first two show the error with the attempt count and keep the
		// layout; the third shows the final error and the keypad labels change.
		for (int i = 1; i <= 3; i++) {
			enterPin(pin, "9999");
			final String expected = i < 3 ? pin.getString(R.string.pin_number_error1, "" + i) : pin.getString(R.string.pin_number_error3);
			Backend.waitFor(() -> text(pin, R.id.password_check).equals(expected));
			assertEquals(i < 3, before.equals(keypad(pin)));
		}
		// The check fails on the server (the session ran out meanwhile); the pad starts the PIN over.
		Map<String, String> sessions = new HashMap<>(server.store().sessions);
		server.store().sessions.clear();
		enterPin(pin, "1234");
		Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != none);
		server.store().sessions.putAll(sessions);
		enterPin(pin, "1234");
		Backend.waitFor(pin::isFinishing);
		shadowOf(pay).receiveResult(pinIntent, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());

		PaymentPopupLayout popup = confirm(pay);
		// Member "1" is the adult signed in above; its balances are read after the push settles
		// the order.
		Store.Member adult = server.store().members.get("1");
		// Before the push, the order exists on the server only as pending, keyed by the popup's
		// ot_id.
		assertEquals("pending", server.store().pendings.get(popup.ot_id).state);
		// The dialog count before the push; a larger count afterwards shows the loading dialog
		// appeared while the order was made.
		int dialogs = ShadowDialog.getShownDialogs().size();
		// The title is the order id and the message "1" is a success answer. The finish screen is
		// then started and the pay screen finishes.
		push(popup.ot_id, "1");
		Intent finish = Backend.nextStarted(pay);
		assertEquals(Payment_finish.class.getName(), finish.getComponent().getClassName());
		assertTrue("the order is made under the loading dialog", ShadowDialog.getShownDialogs().size() > dialogs);
		// Balances are doubles and are compared with a tolerance: BTC ends at 0.0015 and points at
		// 14000.
		assertEquals(0.0015, adult.bal.get("BTC"), 1e-12);
		assertEquals(14000, adult.bal.get("point"), 1e-9);
		assertTrue(pay.isFinishing());

		Payment_finish done = Robolectric.buildActivity(Payment_finish.class, finish).setup().get();
		done.findViewById(R.id.finish_yesbt).performClick();
		Intent back = Backend.nextStarted(done);
		assertEquals(NewMainActivity.class.getName(), back.getComponent().getClassName());
		// Delivering the finish screen's intent to the existing main screen makes it open the
		// order list.
		main.newIntent(back);
		assertEquals(MyOrder_Activity.class.getName(), Backend.nextStarted(main.get()).getComponent().getClassName());
	}

	@Test
	public void failedAnswerBackDuringCountdownAndQuoteRefresh() throws Exception {
		signIn("adult@example.com", "adult1234");
		// A LinkedHashMap copy keeps the quotes' order for putting them back; with no quotes, the
		// payment screen shows a dialog on load.
		Map<String, String> quotes = new LinkedHashMap<>(server.store().quotes);
		server.store().quotes.clear();
		final Custompayment pay = order("1", Custompayment.class);
		Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		type(pay, R.id.price_et, "3100");
		pay.onCheckEvent(null);
		pay.onPayEvent(null);
		// Pay pressed with no quote loaded starts no activity and shows the no-quote toast.
		assertEquals("no payment without the coin's price", null, shadowOf(pay).peekNextStartedActivity());
		assertEquals(pay.getString(R.string.custom_payment_no_quote), ShadowToast.getTextOfLatestToast());
		server.store().quotes.putAll(quotes);
		// Once the quotes are restored, the manual refresh shows 30.5. SSC is then changed to 31,
		// and the screen's timer task is run at once on a daemon Timer to check that the periodic
		// refresh picks up the new value, shown as 31.0.
		pay.onRefreshEvent(null);
		Backend.waitFor(() -> text(pay, R.id.coin_price_tv).contains(" 30.5 "));
		server.store().quotes.put("SSC", "31");
		int dialogs = ShadowDialog.getShownDialogs().size();
		new Timer(true).schedule(pay.task(), 0);
		Backend.waitFor(() -> text(pay, R.id.coin_price_tv).contains(" 31.0 "));
		assertTrue("the refresh runs under the loading dialog", ShadowDialog.getShownDialogs().size() > dialogs);

		pay.onPayEvent(null);
		pinOk(pay, "1234");
		final PaymentPopupLayout popup = confirm(pay);
		// The countdown text is two digits starting with 5, so it is running and not yet below 50.
		Backend.waitFor(() -> text(pay, R.id.timer).matches("5[0-9]"));
		// These two pushes must be ignored: one carries another order id and one has no title, the
		// latter delivered on the test thread. Only the following "0" answer for this order hides
		// the popup, shows the failure toast and starts nothing.
		push("999", "1");
		Robolectric.setupService(FirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("app").addData("message", "1").build());
		push(popup.ot_id, "0");
		Backend.waitFor(() -> popup.getVisibility() == View.GONE);
		assertEquals(pay.getString(R.string.payment_fail_ment), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(pay).peekNextStartedActivity());

		pay.onPayEvent(null);
		pinOk(pay, "1234");
		// A second pending order, with back pressed during its countdown: the server marks it
		// cancelled, the same failure toast shows, and the screen stays open.
		String otId = confirm(pay).ot_id;
		// Reset so the assertion can't pass on the toast left over from the failed answer.
		ShadowToast.reset();
		pay.onBackPressed();
		Backend.waitFor(() -> popup.getVisibility() == View.GONE);
		assertEquals(pay.getString(R.string.payment_fail_ment), ShadowToast.getTextOfLatestToast());
		assertEquals("cancelled", server.store().pendings.get(otId).state);
		assertFalse(pay.isFinishing());
		// Neither the failed order nor the cancelled one changes the store's order list, which
		// still holds three.
		assertEquals(3, server.store().orders.size());
	}

	@Test
	public void pointsBelowAThousandCannotBeUsed() {
		// Member 1 gets only 500 points before sign-in, so the screen shows 500P.
		server.store().members.get("1").bal.put("point", 500.0);
		signIn("adult@example.com", "adult1234");
		Custompayment pay = order("1", Custompayment.class);
		assertTrue(text(pay, R.id.my_point).endsWith("500P)"));
		type(pay, R.id.price_et, "5000");
		// 300 points are below the minimum, so a toast appears and the field resets to 0.
		type(pay, R.id.point_et, "300");
		assertEquals(pay.getString(R.string.min_point_error_message), ShadowToast.getTextOfLatestToast());
		assertEquals("0", text(pay, R.id.point_et));
	}

	@Test
	public void payWithPointsOnly() throws Exception {
		signIn("youth@example.com", "youth1234");
		Custompayment_Youth pay = order("2", Custompayment_Youth.class);
		type(pay, R.id.price_et, "5000");
		// 4,000 points against an amount of 5,000 are refused; onAllUsePoint then fills in 5,000.
		type(pay, R.id.point_et, "4000");
		pay.onPayEvent(null);
		assertEquals(pay.getString(R.string.there_are_not_enough_points), ShadowToast.getTextOfLatestToast());
		pay.onAllUsePoint(null);
		assertEquals("5,000", text(pay, R.id.point_et));
		// An amount of 3,000 below the 5,000 points is refused as well.
		type(pay, R.id.price_et, "3000");
		pay.onPayEvent(null);
		assertEquals(pay.getString(R.string.amount_is_below_points), ShadowToast.getTextOfLatestToast());
		type(pay, R.id.price_et, "5000");
		pay.onPayEvent(null);
		AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(pay).receiveResult(Backend.nextStarted(pay), Activity.RESULT_CANCELED, null);
		assertEquals("the PIN pad closed without a result pays nothing", none, ShadowAlertDialog.getLatestAlertDialog());
		pay.onPayEvent(null);
		// This member's PIN is 5678; the adult's is 1234.
		pinOk(pay, "5678");

		PaymentPopupLayout popup = confirm(pay);
		int dialogs = ShadowDialog.getShownDialogs().size();
		push(popup.ot_id, "1");
		assertEquals(Payment_finish.class.getName(), Backend.nextStarted(pay).getComponent().getClassName());
		assertTrue("the order is made under the loading dialog", ShadowDialog.getShownDialogs().size() > dialogs);
		// After paying 5,000 in points, member 2 is left with 3000.
		assertEquals(3000, server.store().members.get("2").bal.get("point"), 1e-9);
	}

	@Test
	public void cardPageAnswersUnpaidAndNoOrderIsMade() throws Exception {
		// The extras the card page screen reads. The first URL carries only shop_id, method,
		// amount and prod_name, with prod_name percent-encoded: "Noodles & rice" becomes
		// Noodles%20%26%20rice.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Payment_WebView.class).putExtra("shop_id", "1")
				.putExtra("method", "card").putExtra("amount", "9000").putExtra("prod_name", "Noodles & rice").putExtra("user_id", "1")
				.putExtra("order_list", "Beef noodles").putExtra("order_money", "9000").putExtra("instore", "1").putExtra("image", "card.png")
				.putExtra("order_time", "0").putExtra("visitor_num", "1").putExtra("discount_money", "0").putExtra("extra_money", "0");
		Payment_WebView web = Robolectric.buildActivity(Payment_WebView.class, intent).setup().get();
		WebView view = web.findViewById(R.id.paymentWv);
		ShadowWebView shadow = shadowOf(view);
		String service = shadow.getLastLoadedUrl();
		assertEquals("https://payment.example/ext_api/daoupay/service_call.php?shop_id=1&method=card&amount=9000&prod_name=Noodles%20%26%20rice", service);

		// The WebView loads each page (from the stand-in here), reports it loaded and gives back the script's value.
		String page = fetch(service);
		// Reporting the page as finished makes the client run its script that reads order_code.
		loaded(view, service);
		assertEquals("document.getElementById('order_code').innerHTML", shadow.getLastEvaluatedJavascript());
		Matcher info = Pattern.compile("<div id=\"order_code\"[^>]*>(.*?)</div>").matcher(page);
		assertTrue(info.find());
		// evaluateJavascript returns its result as a JSON string literal, so the div's contents
		// are quoted before the callback gets them. The screen then loads the gateway page with an
		// order_code starting with PG.
		shadow.getLastEvaluatedJavascriptCallback().onReceiveValue(JSONObject.quote(info.group(1)));
		String gateway = shadow.getLastLoadedUrl();
		assertTrue(gateway, gateway.contains("/ext_api/daoupay/pay.php?order_code=PG"));
		String payPage = fetch(gateway);
		assertTrue(payPage.contains("unpaid"));
		loaded(view, gateway);

		// The first link on the unpaid page stays in the WebView because shouldOverrideUrlLoading
		// returns false. Cancelling then closes the screen without starting an activity or adding
		// an order.
		Matcher close = Pattern.compile("href=\"([^\"]*)\"").matcher(payPage);
		assertTrue(close.find());
		assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(view, close.group(1)));
		loaded(view, close.group(1));
		web.findViewById(R.id.cancle_bt).performClick();
		assertTrue(web.isFinishing());
		assertEquals(null, shadowOf(web).peekNextStartedActivity());
		assertEquals(3, server.store().orders.size());
	}

	private static void loaded(WebView view, String url) {
		// Both callbacks are driven by hand because the shadow WebView loads nothing itself.
		shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
		shadowOf(view).getWebViewClient().onPageFinished(view, url);
	}

	/** What the WebView would get for url, from the stand-in. */
	private String fetch(String url) throws Exception {
		// Only the path and query (getFile) are kept and replayed against the local server, so the
		// host in the app's URL does not matter.
		URL u = new URL(url);
		try (InputStream in = new URL(server.url() + u.getFile()).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void myOrdersPagesDetailCallReviewCancel() throws Exception {
		Store s = server.store();
		// The store's first order gets the option "Large=1000" on its second menu, which adds an
		// extra row to its detail list.
		Store.Order seeded = s.orders.get(0);
		seeded.menus.get(1)[4] = "Large=1000";
		// Ten more orders for member 1 fill the first page and move the seeded order to position
		// 10, on the second page.
		for (int i = 0; i < 10; i++) {
			Store.Order o = new Store.Order();
			o.id = s.nextId(); o.code = "ST-T" + i; o.user = "1"; o.shop = "2"; o.step = "5"; o.money = "4000"; o.point = "4000";
			o.type = ""; o.coin = "0"; o.price = "0"; o.fee = "0"; o.date = "2018-06-20 10:00:00"; o.expect = o.date;
			o.menus.add(new String[] {"1", "Americano", "1", "4000", ""});
			s.orders.add(o);
		}
		signIn("adult@example.com", "adult1234");
		main.get().onOrderMenuEvent(null);
		MyOrder_Activity orders = Robolectric.buildActivity(MyOrder_Activity.class, Backend.nextStarted(main.get())).setup().get();
		final RecyclerView list = orders.findViewById(R.id.recyclerview);
		Backend.waitFor(() -> list.getAdapter().getItemCount() == 10);
		// At the bottom, up and down to it again while the next page is still on its way.
		List<Runnable> held = new ArrayList<>();
		// Async tasks are queued in held instead of running, so the next-page request stays
		// pending while the list goes to the bottom, back up and down again.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		list.scrollToPosition(9);
		Backend.waitFor(() -> list.findViewHolderForAdapterPosition(9) != null);
		list.scrollToPosition(0);
		Backend.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
		list.scrollToPosition(9);
		Backend.waitFor(() -> list.findViewHolderForAdapterPosition(9) != null);
		ShadowPausedAsyncTask.overrideExecutor(null);
		// Once the held requests run, the list must hold exactly eleven rows: reaching the bottom
		// twice while a page was loading must not add that page twice.
		for (Runnable request : held) {
			request.run();
		}
		Backend.waitFor(() -> list.getAdapter().getItemCount() == 11);
		list.scrollToPosition(10);
		Backend.waitFor(() -> list.findViewHolderForAdapterPosition(10) != null);
		View row = list.findViewHolderForAdapterPosition(10).itemView;
		assertEquals("Hangang Noodle House", ((TextView) row.findViewById(R.id.textView1)).getText().toString());
		assertEquals("SSC: 0.32786885", ((TextView) row.findViewById(R.id.textView2)).getText().toString());
		row.performClick();

		final MyOrder_Detail_Activity detail = Robolectric.buildActivity(MyOrder_Detail_Activity.class, Backend.nextStarted(orders)).setup().get();
		// A total of 12,000 KRW across three menu rows: two menus plus the Large option row at
		// 1,000 KRW.
		Backend.waitFor(() -> text(detail, R.id.textView9).equals("12,000 KRW"));
		ListView menus = detail.findViewById(R.id.listview);
		assertEquals(3, menus.getAdapter().getCount());
		assertEquals("Beef noodles", ((TextView) menus.getAdapter().getView(0, null, menus).findViewById(R.id.name_tv)).getText().toString());
		View extra = menus.getAdapter().getView(2, null, menus);
		assertEquals("Large", ((TextView) extra.findViewById(R.id.sub_name_tv)).getText().toString());
		assertEquals("1,000 KRW", ((TextView) extra.findViewById(R.id.sub_price_tv)).getText().toString());
		assertEquals("SSC", text(detail, R.id.tv_coin_type));
		assertTrue(detail.findViewById(R.id.coin_layout).isShown());

		View screen = detail.findViewById(android.R.id.content);
		// Buttons are found by their label. Call starts a dial intent with the shop's number, and
		// review passes shop id 1.
		button(screen, "Call the shop").performClick();
		Intent dial = Backend.nextStarted(detail);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0212345001", dial.getDataString());
		button(screen, "Write a review").performClick();
		assertEquals("1", Backend.nextStarted(detail).getStringExtra("s_id"));

		Button cancel = button(screen, "Cancel the order");
		assertTrue(cancel.isShown());
		cancel.performClick();
		// The negative button leaves step 5. The positive one cancels the order, and the screen
		// finishes with RESULT_OK and step 4 in the store.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals("5", seeded.step);
		cancel.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Backend.waitFor(detail::isFinishing);
		assertEquals(detail.getString(R.string.my_order_detail_order_cancel_complite), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		assertEquals("4", seeded.step);
	}

	@Test
	public void youthOrderDetailHasNoCoinRows() {
		// The youth member's first order was paid in points only, so its detail shows Point with
		// 5000 used and hides the coin and fee rows.
		signIn("youth@example.com", "youth1234");
		main.get().onOrderMenuEvent(null);
		MyOrder_Activity orders = Robolectric.buildActivity(MyOrder_Activity.class, Backend.nextStarted(main.get())).setup().get();
		final RecyclerView list = orders.findViewById(R.id.recyclerview);
		Backend.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
		list.findViewHolderForAdapterPosition(0).itemView.performClick();
		final MyOrder_Detail_Activity detail = Robolectric.buildActivity(MyOrder_Detail_Activity.class, Backend.nextStarted(orders)).setup().get();
		Backend.waitFor(() -> text(detail, R.id.textView9).equals("5,000 KRW"));
		assertEquals("Point", text(detail, R.id.tv_coin_type));
		assertEquals("5000", text(detail, R.id.tv_use_point));
		assertFalse(detail.findViewById(R.id.coin_layout).isShown());
		assertFalse(detail.findViewById(R.id.fee_layout).isShown());
	}

	@Test
	public void pushGoesToTrayWhenOnAndDuplicateLoginSignsOut() throws Exception {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// An ordinary push posts notification id 1, which opens the splash screen.
		push("New event", "Double points today");
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals("New event", shadowOf(n).getContentTitle().toString());
		assertEquals(SplashActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		nm.cancelAll();
		// With PUSH set to "0", pushes are muted and nothing reaches the tray.
		pre.put("PUSH", "0");
		push("Another", "Muted");
		assertEquals(0, shadowOf(nm).size());

		// A push titled with the duplication-login string signs the member out: SESSION is cleared
		// and AUTO_LOGIN is set to 0.
		pre.put("SESSION", "abc");
		pre.put("AUTO_LOGIN", "1");
		push(RuntimeEnvironment.getApplication().getString(R.string.duplication_login), "Signed in elsewhere");
		assertEquals("", pre.getValue("SESSION", "x"));
		assertEquals("0", pre.getValue("AUTO_LOGIN", ""));
	}
}
