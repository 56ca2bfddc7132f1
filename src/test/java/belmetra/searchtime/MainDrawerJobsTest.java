/*
 * Covers the screens reached from the main screen's drawer, each against a fresh local backend,
 * with location permission granted and a last GPS fix set through MainJobsTest.host. Every test
 * signs in with Backend.signIn, opens the main screen with openMain, and calls one of the main
 * screen's drawer handlers. open() then builds the screen that was started, from that same intent,
 * and waits for its first background queries. Results are read back through views, started intents
 * and WebView shadows. The adult and youth members are both used, because several screens show
 * different parts for each.
 */
package belmetra.searchtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static belmetra.searchtime.MainJobsTest.ADULT;
import static belmetra.searchtime.MainJobsTest.host;
import static belmetra.searchtime.MainJobsTest.idle;
import static belmetra.searchtime.MainJobsTest.openMain;
import static belmetra.searchtime.MainJobsTest.rows;
import static belmetra.searchtime.MainJobsTest.settle;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import belmetra.searchtime.activity.base.ApplicationBase;
import belmetra.searchtime.activity.event.EventDetailActivity;
import belmetra.searchtime.activity.event.Event_Activity;
import belmetra.searchtime.activity.favorite.Favorite_Shop_Activity;
import belmetra.searchtime.activity.main.ServiceWebActivity;
import belmetra.searchtime.activity.main.new_main.MyCoin_Activity;
import belmetra.searchtime.activity.main.new_main.NewMainActivity;
import belmetra.searchtime.activity.notice.NoticeActivity;
import belmetra.searchtime.activity.notice.NoticeDetailActivity;
import belmetra.searchtime.util.NetworkUtil;
import searchtime.stub.BackendServer;

/** The screens the main screen's drawer opens: coins, notices, events, favourites, service center. */
@RunWith(RobolectricTestRunner.class)
public class MainDrawerJobsTest {
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		// The same fix as MainJobsTest uses, so distance texts match across the two test classes.
		host(37.5660, 126.9770);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Opens the screen the main screen started, as the system would, and lets its first query answer. */
	static <T extends Activity> T open(NewMainActivity main, Class<T> type) {
		// Blocks until the main screen has started something, failing after the wait's time limit
		// otherwise.
		Intent intent = Backend.nextStarted(main);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Built from the started intent itself, so extras the main screen attached reach the new
		// screen as they would on a device.
		T screen = Robolectric.buildActivity(type, intent).setup().get();
		// The new screen's first queries run as AsyncTasks; settle waits until their results have
		// been delivered.
		settle();
		return screen;
	}

	static String text(Activity a, int id) {
		// Throws if the id is missing from the layout or is not a TextView.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void coinsForAdultsPointsOnlyOtherwiseAndTheCashbackApp() {
		Backend.signIn(ADULT, "adult1234");
		NewMainActivity main = openMain();
		main.onMyCoinEvent(null);
		MyCoin_Activity coin = open(main, MyCoin_Activity.class);
		// All five balances are joined into one string so a single assertion reports them
		// together; the point balance shows a grouping separator (15,000).
		assertEquals("120.5 0.002 0.05 500 15,000", text(coin, R.id.tv_my_icon_ssc) + " " + text(coin, R.id.tv_my_icon_btc) + " "
				+ text(coin, R.id.tv_my_icon_eth) + " " + text(coin, R.id.tv_my_icon_pac) + " " + text(coin, R.id.tv_my_icon_point));
		coin.onMyWalletEvent(null);
		// With the cashback app not installed, the wallet entry opens its store page instead.
		assertEquals("market://details?id=com.belmetra.searchcashback", shadowOf(coin).getNextStartedActivity().getDataString());

		ComponentName app = new ComponentName("com.belmetra.searchcashback", "com.belmetra.searchcashback.Main");
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// Registering an activity with a MAIN/LAUNCHER filter makes the package look installed and
		// launchable, so buying coins starts that app directly.
		pm.addActivityIfNotPresent(app);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(app, launcher);
		coin.onBuyCoinEvent(null);
		Intent buy = shadowOf(coin).getNextStartedActivity();
		assertEquals(app, buy.getComponent());
		// The launch intent carries the extra goSellCoin with the value goSellCoin.
		assertEquals("goSellCoin", buy.getStringExtra("goSellCoin"));

		// Signing in as the youth member changes the labels: the drawer and coin screen read "My
		// Point".
		Backend.signIn("youth@example.com", "youth1234");
		main = openMain();
		assertEquals("My Point", text(main, R.id.my_coin_tv));
		main.onMyCoinEvent(null);
		coin = open(main, MyCoin_Activity.class);
		assertEquals("My Point 8,000", text(coin, R.id.title_tv) + " " + text(coin, R.id.tv_my_icon_point));
		// The coin section is GONE, so it takes no space; the sell button is only INVISIBLE, so it
		// keeps its place in the layout.
		assertEquals(View.GONE, coin.findViewById(R.id.coin_layout).getVisibility());
		assertEquals(View.INVISIBLE, coin.findViewById(R.id.my_sell_coin).getVisibility());
	}

	@Test
	public void noticesPageOnScrollAndEventsListOnlyRunningOnes() {
		Backend.signIn(ADULT, "adult1234");
		NewMainActivity main = openMain();
		main.onNoticeMenuEvent(null);
		Activity notices = open(main, NoticeActivity.class);
		ListView list = notices.findViewById(R.id.listview);
		// The first page holds 10 notices; selecting the last row and calling the list's own
		// scroll listener with the visible window and then an idle state asks for the next page.
		assertEquals(10, list.getCount());
		list.setSelection(9);
		idle();
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		scroll.onScroll(list, list.getFirstVisiblePosition(), list.getChildCount(), list.getCount());
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
		// After the next page arrives there are 12 rows, so the second page held 2 notices.
		assertEquals(12, list.getCount());
		list.setSelection(11);
		idle();
		// With row 11 selected, the last child on screen is the twelfth notice, whose detail page
		// uses id=12.
		list.getChildAt(list.getChildCount() - 1).findViewById(R.id.main_layout).performClick();
		Intent page = shadowOf(notices).getNextStartedActivity();
		Activity detail = Robolectric.buildActivity(NoticeDetailActivity.class, page).setup().get();
		// The page address is built on the server's own URL, so it changes with the free port each
		// run.
		assertEquals(server.url() + "/pages/notice.php?id=12", shadowOf((WebView) detail.findViewById(R.id.notice_wb)).getLastLoadedUrl());

		main.onEventMenuEvent(null);
		Activity events = open(main, Event_Activity.class);
		list = events.findViewById(R.id.listview);
		idle();
		// Only one event row is shown, the one whose period runs until 2099-12-31.
		assertEquals(1, list.getChildCount());
		assertEquals("2018-06-01 ~ 2099-12-31", ((TextView) list.getChildAt(0).findViewById(R.id.date_tv)).getText().toString());
		list.getChildAt(0).findViewById(R.id.content_layout).performClick();
		page = shadowOf(events).getNextStartedActivity();
		detail = Robolectric.buildActivity(EventDetailActivity.class, page).setup().get();
		assertEquals(server.url() + "/pages/event.php?id=1", shadowOf((WebView) detail.findViewById(R.id.notice_wb)).getLastLoadedUrl());
	}

	@Test
	public void favouritesMeasuredFromTheLastLocation() {
		Backend.signIn(ADULT, "adult1234");
		NewMainActivity main = openMain();
		main.onFavoriteMenuEvent(null);
		Activity favourites = open(main, Favorite_Shop_Activity.class);
		RecyclerView list = favourites.findViewById(R.id.recyclerView);
		idle();
		// Both favourites show 0 km from the host fix set in setUp; the rows are read in adapter
		// order.
		assertEquals("[Cafe Deoksu 0 km, Hangang Noodle House 0 km]", rows(list).toString());

		Backend.signIn("youth@example.com", "youth1234");
		main = openMain();
		main.onFavoriteMenuEvent(null);
		favourites = open(main, Favorite_Shop_Activity.class);
		// The youth member has no favourites: the empty view replaces the list.
		assertEquals(View.VISIBLE, favourites.findViewById(R.id.empty_view).getVisibility());
		assertEquals(View.GONE, favourites.findViewById(R.id.recyclerView).getVisibility());
	}

	@Test
	public void serviceCenterOnlineWithSessionMailAndCall() throws Exception {
		Backend.signIn(ADULT, "adult1234");
		NewMainActivity main = openMain();
		// Each pass reopens the service-center dialog and clicks one entry; started[i] stays null
		// when that entry starts nothing, which the ok entry must not.
		int[] chosen = {R.id.online_tv, R.id.email_tv, R.id.call_tv, R.id.ok_tv};
		Intent[] started = new Intent[4];
		for (int i = 0; i < 4; i++) {
			main.onServiceCenterMenuEvent(null);
			ShadowDialog.getLatestDialog().findViewById(chosen[i]).performClick();
			started[i] = shadowOf(main).getNextStartedActivity();
		}
		assertEquals(null, started[3]);
		assertEquals("mailto:help@support.example", started[1].getDataString());
		// Calling support only fills the dialer with the number (ACTION_DIAL); it does not place
		// the call.
		assertEquals(Intent.ACTION_DIAL + " tel:15550100", started[2].getAction() + " " + started[2].getDataString());
		Activity web = Robolectric.buildActivity(ServiceWebActivity.class, started[0]).setup().get();
		assertEquals("Online inquiry", text(web, R.id.title_tv));
		WebView page = web.findViewById(R.id.webview);
		// The double slash is part of the URL exactly as the page loaded it.
		assertEquals("http://support.example//service_v1/app/board/qna_list.php", shadowOf(page).getLastLoadedUrl());
		// The page is loaded with a header that carries the session key from the sign-in.
		assertEquals("searchtime " + ApplicationBase.sessionkey, shadowOf(page).getLastAdditionalHttpHeaders().get("SECURITY-SESSION"));
		// The loaded URL goes through the app's NetworkUtil.rewriteUrl before it is opened, and is
		// sent with the same header the WebView used.
		HttpURLConnection fetch = (HttpURLConnection) new URL(NetworkUtil.rewriteUrl(shadowOf(page).getLastLoadedUrl())).openConnection();
		fetch.setRequestProperty("SECURITY-SESSION", shadowOf(page).getLastAdditionalHttpHeaders().get("SECURITY-SESSION"));
		assertEquals(200, fetch.getResponseCode());
		// The "\A" delimiter makes the Scanner return the whole body as one token; the page must
		// name the signed-in member.
		assertTrue(new Scanner(fetch.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("AdultUser, you have no questions yet."));
	}
}
