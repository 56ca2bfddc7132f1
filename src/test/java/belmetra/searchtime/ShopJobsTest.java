/*
 * Robolectric tests that drive the shop screens (category list, shop page, favourites, menus,
 * reviews, map and route) against a stub backend that is started fresh for each test. The static
 * helpers build activities from the intents the app starts, such as main screen to category to
 * shop page, and use Backend.waitFor to poll until asynchronous loads have filled the views. Tests
 * sign in with Backend.signIn before opening screens and check the outcome both in the views and
 * in server.store(). Location permissions are granted in setUp so that the screens' location
 * checks pass.
 */
package belmetra.searchtime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapsAccess;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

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

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import belmetra.searchtime.activity.base.ApplicationBase;
import belmetra.searchtime.activity.main.new_main.NewMainActivity;
import belmetra.searchtime.activity.map.MapSelectActivity;
import belmetra.searchtime.activity.shop.detail.Shop_Detail_Activity;
import belmetra.searchtime.activity.shop.detail.Shop_Internal_ViewPager_Activity;
import belmetra.searchtime.activity.shop.detail.Shop_Review_Register_Activity;
import belmetra.searchtime.activity.shop.detail.Shop_SearchRoad_Activity;
import belmetra.searchtime.activity.shop.detail.Shop_map_Fragment;
import belmetra.searchtime.activity.shop.detail.ShowBestMenuActivity;
import belmetra.searchtime.activity.shop.main.FilterDialog;
import belmetra.searchtime.activity.shop.main.SearchDialog;
import belmetra.searchtime.activity.shop.main.Shop_Activity;
import belmetra.searchtime.activity.shop.payment.Custompayment;
import belmetra.searchtime.activity.shop.payment.Custompayment_Youth;
import belmetra.searchtime.data.etc.ShopListData;
import belmetra.searchtime.data.shop.ShopData;
import searchtime.stub.BackendServer;
import searchtime.stub.Store;

/** The shop jobs: category screen, shop page, favourites, menus, reviews, map and route. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {
	/**
	 * Stub backend for one test; setUp starts it and tearDown stops it. Shops, reviews and files a
	 * test adds to its store are read back by later assertions in the same test.
	 */
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		// Granted before any activity is built, so permission checks in the screens see both
		// location permissions as held.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	@After
	public void tearDown() {
		// Stopped after every test, including failed ones, since JUnit runs @After regardless.
		server.stop();
	}

	/** The main screen once its category buttons are open. */
	static NewMainActivity main() {
		// setup() runs create, start, postCreate, resume and visible, so the screen is fully up
		// before its buttons are read.
		NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		// Child 0 of the first button row is the button category(main, 0) taps.
		View eatery = ((ViewGroup) main.findViewById(R.id.first_ll)).getChildAt(0);
		// Waits until the first button turns clickable, which is taken as the sign that the
		// category buttons are ready; category() taps without waiting further.
		Backend.waitFor(() -> eatery.isClickable());
		return main;
	}

	/** Taps category button i (first row) and opens the category screen it starts. */
	static Shop_Activity category(NewMainActivity main, int i) {
		((ViewGroup) main.findViewById(R.id.first_ll)).getChildAt(i).performClick();
		// The intent the tap started, which is checked to target Shop_Activity and then reused so
		// its extras reach the new screen.
		Intent open = Backend.nextStarted(main);
		assertEquals(Shop_Activity.class.getName(), open.getComponent().getClassName());
		Shop_Activity shop = Robolectric.buildActivity(Shop_Activity.class, open).setup().get();
		// Returns only once at least one row has loaded, so this helper cannot open an empty
		// category; the test for category 13 builds that screen directly instead.
		Backend.waitFor(() -> list(shop).getAdapter().getItemCount() > 0);
		return shop;
	}

	static RecyclerView list(Activity a) {
		return a.findViewById(R.id.recyclerview);
	}

	static String text(View v, int id) {
		// Throws if the id is missing under v or is not a TextView, which fails the test at the
		// view that broke.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static AlertDialog alert() {
		// Polls until the newest AlertDialog exists and is showing, because dialogs raised from
		// background results appear only after the wait lets the looper run.
		Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The shop page, opened with the extras a list row gives it (the shop as the category list carries it). */
	static Shop_Detail_Activity shopPage(String cat, String id) {
		// Loads the category's shops through ShopListData with the signed-in session key, so the
		// ShopData put into the intent is the same object type a list row passes.
		ShopListData d = new ShopListData("searchtime " + ApplicationBase.sessionkey, cat, "", "", "0", "50", "0", "0", "0", "0", "0");
		for (ShopData s : d.result) {
			// Matched on s_id; the first shop with that id is used.
			if (s.s_id.equals(id)) {
				return loaded(new Intent(RuntimeEnvironment.getApplication(), Shop_Detail_Activity.class).putExtra("s_data", s)
						.putExtra("title", s.s_name));
			}
		}
		// Reached when the category has no shop with that id, so a wrong fixture shows up as a
		// clear failure instead of a null page.
		throw new AssertionError("no shop " + id);
	}

	static Shop_Detail_Activity loaded(Intent open) {
		Shop_Detail_Activity page = Robolectric.buildActivity(Shop_Detail_Activity.class, open).setup().get();
		// Four tabs mean the page has finished loading; the map test relies on this when it takes
		// fragment index 3 as the map tab.
		Backend.waitFor(() -> ((TabLayout) page.findViewById(R.id.tabs)).getTabCount() == 4);
		return page;
	}

	static int icon(ImageView v) {
		// Gives the resource id the drawable was inflated from, so icons can be compared with
		// R.drawable ids such as favorite_on.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	static void search(Activity shop, String words) {
		shop.findViewById(R.id.search_iv).performClick();
		// Assumes the search icon opens a SearchDialog at once, as the newest dialog.
		SearchDialog search = (SearchDialog) ShadowDialog.getLatestDialog();
		((EditText) search.findViewById(R.id.search_et)).setText(words);
		// dialog_bt1 confirms the search with the words just typed.
		search.findViewById(R.id.dialog_bt1).performClick();
	}

	/** Plays the host: location on, with a fix at lat/lng. */
	static void locationAt(double lat, double lng) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Both providers are enabled, so a screen that asks either GPS or network finds it on.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		// The fix is reported through the shadow LocationManager; call this before building a
		// screen that reads location on start.
		shadowOf(lm).simulateLocation(fix);
	}

	/** The route sheet, one row a part (a bus row shows its line and stops). */
	static String sheet(Activity road) {
		// Row 0 holds the total time; each later row is one part of the route.
		LinearLayout rows = road.findViewById(R.id.ll_search_load);
		String all = text(rows.getChildAt(0), R.id.total_time);
		for (int i = 1; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			// A row that has line_num is a bus part and shows its line and stop count, e.g. "472 3
			// stops"; other rows show their expanded text, e.g. "Walk 2 mins". Example: rows 12
			// mins, My location, Walk 2 mins, 472 / 3 stops join as "12 mins | My location | Walk
			// 2 mins | 472 3 stops".
			all += " | " + (row.findViewById(R.id.line_num) != null ? text(row, R.id.line_num) + " " + text(row, R.id.diesel) : text(row, R.id.expanded));
		}
		return all;
	}

	@Test
	public void categoryButtonOpensItsShopListWithMoreRowsOnScroll() {
		// Adds 22 shops with ids 100 to 121 so the category has more rows than the first page
		// shows.
		for (int i = 0; i < 22; i++) {
			Store.Shop sh = new Store.Shop();
			sh.id = String.valueOf(100 + i);
			sh.name = "Extra shop " + i;
			// Chained assignment sets every text field to empty, which is enough for a row to be
			// listed.
			sh.desc = sh.addr = sh.addr2 = sh.phone = sh.feature = sh.thumbDir = sh.thumb = sh.photos = sh.img = "";
			// cat "1" puts each extra shop in the category that button 0 opens.
			sh.cat = sh.cond = sh.act = sh.open = sh.minMoney = "1";
			sh.flags = "00000";
			server.store().shops.put(sh.id, sh);
		}
		Backend.signIn("adult@example.com", "adult1234");
		Shop_Activity shop = category(main(), 0);

		TabLayout tabs = shop.findViewById(R.id.tabs);
		assertEquals(1, tabs.getTabCount());
		assertEquals("Eatery", tabs.getTabAt(0).getText().toString());
		RecyclerView list = list(shop);
		// First page: 20 rows, even though more shops exist.
		assertEquals(20, list.getAdapter().getItemCount());
		// Row 0 is read as name plus distance, "Hangang Noodle House" and "0 km".
		assertEquals("Hangang Noodle House 0 km", text(list.getChildAt(0), R.id.textView1) + " " + text(list.getChildAt(0), R.id.distance_tv));

		// Scrolls far past the end so the list reaches its last row and asks for the next page;
		// the count then grows from 20 to 25.
		list.scrollBy(0, 100000);
		Backend.waitFor(() -> list.getAdapter().getItemCount() == 25);
	}

	@Test
	public void filterAndKeywordSearchNarrowTheList() {
		Backend.signIn("adult@example.com", "adult1234");
		// Button 1 opens the second category, which starts with two shops.
		Shop_Activity shop = category(main(), 1);
		RecyclerView list = list(shop);
		assertEquals(2, list.getAdapter().getItemCount());

		shop.findViewById(R.id.filter_iv).performClick();
		FilterDialog filter = (FilterDialog) ShadowDialog.getLatestDialog();
		((CheckBox) filter.findViewById(R.id.solo_check_cb)).setChecked(true);
		filter.findViewById(R.id.dialog_bt1).performClick();
		Backend.waitFor(() -> list.getAdapter().getItemCount() == 1);
		assertEquals("Cafe Deoksu", text(list.getChildAt(0), R.id.textView1));

		// No shop matches "pizza", so the empty view replaces the list.
		search(shop, "pizza");
		Backend.waitFor(() -> shop.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());

		// The second search shows the list again with one match, and the empty view is hidden.
		search(shop, "latte");
		Backend.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 1);
		assertEquals(View.GONE, shop.findViewById(R.id.empty_view).getVisibility());
	}

	@Test
	public void changeOfPlaceReloadsTheListFromThere() {
		Backend.signIn("adult@example.com", "adult1234");
		Shop_Activity shop = category(main(), 0);
		// Acts as the place button: the category screen starts the place picker, whose intent is
		// taken next.
		shop.onGpsEvent(null);
		Intent pick = Backend.nextStarted(shop);
		MapSelectActivity place = Robolectric.buildActivity(MapSelectActivity.class, pick).setup().get();
		EditText where = place.findViewById(R.id.ms_editText);
		where.requestFocus();
		// The shadow is told the field has focus too, so getCurrentFocus() returns it while the
		// search action runs.
		shadowOf(place).setCurrentFocus(where);
		where.setText("Gangnam");
		where.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		RecyclerView found = place.findViewById(R.id.ms_recycleView);
		Backend.waitFor(() -> found.getChildCount() > 0);
		long t = SystemClock.uptimeMillis();
		// A raw down/up pair at (10,10) lands on the first search result, choosing it through
		// touch events rather than performClick.
		found.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		found.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		// Choosing a place finishes the picker, leaving its result code and intent to be handed
		// back.
		assertTrue(place.isFinishing());

		// Delivers the picker's result to the category screen as if the picker had returned.
		shadowOf(shop).receiveResult(pick, shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
		assertEquals("강남역", text(shop.getWindow().getDecorView(), R.id.main_address_tv));
		// The list reloads for the new place, and its first row becomes Gangnam BBQ.
		Backend.waitFor(() -> list(shop).getChildCount() > 0 && text(list(shop).getChildAt(0), R.id.textView1).equals("Gangnam BBQ"));

		// a category with no entries has no tabs; a new place still shows there
		Shop_Activity none = Robolectric.buildActivity(Shop_Activity.class, new Intent().putExtra("type_num", 13)).setup().get();
		// Same place button on the empty category; the picker result from before is reused for it.
		none.onGpsEvent(null);
		// nextStarted(none) is the picker intent this screen started, so the result matches its
		// request.
		shadowOf(none).receiveResult(Backend.nextStarted(none), shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
		assertEquals("강남역", text(none.getWindow().getDecorView(), R.id.main_address_tv));
	}

	@Test
	public void listRowOpensTheShopPageUnlessBlockedAndOrderOpensPaymentByAge() {
		Backend.signIn("adult@example.com", "adult1234");
		NewMainActivity main = main();
		Shop_Activity beauty = category(main, 3);
		list(beauty).getChildAt(0).performClick();
		// Shops in category 3 are refused by the server; the message from the 403 answer is shown
		// in an alert.
		Backend.waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("403 : This shop has blocked"));
		// A blocked shop starts no activity.
		assertNull(shadowOf(beauty).peekNextStartedActivity());

		// The beauty screen is closed and the main screen goes back, so category(main, 0) finds
		// the first row's intent next.
		beauty.finish();
		main.onBackPressed();
		Shop_Activity eatery = category(main, 0);
		list(eatery).getChildAt(0).performClick();
		Shop_Detail_Activity page = loaded(Backend.nextStarted(eatery));
		assertEquals("Hangang Noodle House", text(page.getWindow().getDecorView(), R.id.title_tv));
		LinearLayout info = page.findViewById(R.id.shop_info_detail);
		// Two info rows, and the second one is titled Parking.
		assertEquals("2 Parking", info.getChildCount() + " " + text(info.getChildAt(1), R.id.item_title));
		ViewPager photos = page.findViewById(R.id.pager_introduction);
		LinearLayout dots = page.findViewById(R.id.viewPagerCountDots);
		// Two photos, with one dot per photo.
		assertEquals("2 2", photos.getAdapter().getCount() + " " + dots.getChildCount());
		photos.setCurrentItem(1);
		// Paging to photo 1 marks its dot with the selected drawable.
		assertEquals(R.drawable.selecteditem_dot, icon((ImageView) dots.getChildAt(1)));

		assertEquals(View.VISIBLE, page.findViewById(R.id.bottom_layout).getVisibility());
		// Acts as the order button; for the adult account it opens Custompayment.
		page.onCostumPriceEvent(null);
		assertEquals(Custompayment.class.getName(), Backend.nextStarted(page).getComponent().getClassName());
		// Shop 14 in category 2 and shop 12 in category 12 show no order bar.
		assertEquals(View.GONE, shopPage("2", "14").findViewById(R.id.bottom_layout).getVisibility());
		assertEquals(View.GONE, shopPage("12", "12").findViewById(R.id.bottom_layout).getVisibility());

		Backend.signIn("youth@example.com", "youth1234");
		page = shopPage("1", "1");
		page.onCostumPriceEvent(null);
		// For the youth account the same button opens Custompayment_Youth instead.
		assertEquals(Custompayment_Youth.class.getName(), Backend.nextStarted(page).getComponent().getClassName());
	}

	@Test
	public void favouriteStateIsShownAndToggled() {
		Backend.signIn("adult@example.com", "adult1234");
		Shop_Detail_Activity page = shopPage("1", "1");
		ImageView fav = page.findViewById(R.id.favorite_ib);
		// Shop 1 is already a favourite for this account, so the icon starts as on.
		Backend.waitFor(() -> icon(fav) == R.drawable.favorite_on);

		// The first toggle removes the favourite, and the icon and toast both say off.
		page.onFavoriteEvent(null);
		Backend.waitFor(() -> icon(fav) == R.drawable.favorite_off);
		assertEquals(page.getString(R.string.shop_detail_favorite_off), ShadowToast.getTextOfLatestToast());

		page.onFavoriteEvent(null);
		Backend.waitFor(() -> icon(fav) == R.drawable.favorite_on);
		assertEquals(page.getString(R.string.shop_detail_favorite_on), ShadowToast.getTextOfLatestToast());
		// After toggling back on, the store again holds the favourite.
		assertTrue(server.store().favorites.get("1").contains("1"));
	}

	@Test
	public void menuCardsAndListShowTheMenuAndACardOpensItsPhoto() {
		Backend.signIn("adult@example.com", "adult1234");
		Shop_Detail_Activity page = shopPage("1", "1");
		LinearLayout cards = page.findViewById(R.id.best_menu_scroll_layout);
		LinearLayout menu = page.findViewById(R.id.menu_layout);
		// Three best-menu cards and three menu rows.
		assertEquals("3 3", cards.getChildCount() + " " + menu.getChildCount());
		// Card 0 shows the name and the formatted price, "Beef noodles" and "9,000 won".
		assertEquals("Beef noodles 9,000 won", text(cards.getChildAt(0), R.id.textView2) + " " + text(cards.getChildAt(0), R.id.textView3));
		LinearLayout lines = menu.getChildAt(0).findViewById(R.id.layout1);
		// Child 1 of the first menu row's line layout holds the item name.
		assertEquals("Hand-cut noodles", ((TextView) lines.getChildAt(1)).getText().toString());

		cards.getChildAt(0).performClick();
		Intent show = Backend.nextStarted(page);
		// The card passes the photo address in the "host" extra, ending in the menu image path.
		assertTrue(show.getStringExtra("host").endsWith("/catalog/image/menu/menu_noodle.png"));
		ShowBestMenuActivity best = Robolectric.buildActivity(ShowBestMenuActivity.class, show).setup().get();
		final ImageView photo = best.findViewById(R.id.iv_best_menu);
		// Waits for the photo to load before tapping it.
		Backend.waitFor(() -> photo.getDrawable() != null);
		photo.performClick();
		// Tapping the photo closes the viewer.
		assertTrue(best.isFinishing());
	}

	@Test
	public void mapTabShowsTheShopAndTheRouteByTransitDrivingOrWalking() {
		Backend.signIn("adult@example.com", "adult1234");
		Shop_Detail_Activity page = shopPage("1", "1");
		// Index 3 is the fourth tab's fragment, the map tab; this relies on loaded() having waited
		// for four tabs.
		Shop_map_Fragment tab = (Shop_map_Fragment) page.getSupportFragmentManager().getFragments().get(3);
		// The tab holds its map in a child SupportMapFragment tagged "mapFragment".
		GoogleMap map = MapsAccess.map((SupportMapFragment) tab.getChildFragmentManager().findFragmentByTag("mapFragment"));
		Backend.waitFor(() -> MapsAccess.markers(map).size() == 1);
		// The single marker sits at the shop's coordinates.
		assertEquals(new LatLng(37.567, 126.9768), MapsAccess.markers(map).get(0).getPosition());
		assertEquals("Seoul Jung-gu Sejong-daero 110 1F", text(page.getWindow().getDecorView(), R.id.address));
		// turned: the tab's view and map are made again, with the shop on the map
		ActivityController<Shop_Detail_Activity> turned = Robolectric.buildActivity(Shop_Detail_Activity.class, page.getIntent()).setup();
		Backend.waitFor(() -> ((TabLayout) turned.get().findViewById(R.id.tabs)).getTabCount() == 4);
		// recreate() rebuilds the activity and its fragments, so the map tab and its map are new
		// objects that must be read again.
		turned.recreate();
		Shop_map_Fragment tabAgain = (Shop_map_Fragment) turned.get().getSupportFragmentManager().getFragments().get(3);
		GoogleMap mapAgain = MapsAccess.map((SupportMapFragment) tabAgain.getChildFragmentManager().findFragmentByTag("mapFragment"));
		Backend.waitFor(() -> MapsAccess.markers(mapAgain).size() == 1);

		page.findViewById(R.id.btn_search_road).performClick();
		Intent open = Backend.nextStarted(page);
		// The fix is set before the route screen is built, so the route starts from it.
		locationAt(37.5547, 126.9707);
		Shop_SearchRoad_Activity road = Robolectric.buildActivity(Shop_SearchRoad_Activity.class, open).setup().get();
		// The route screen uses the framework MapFragment, not the support one.
		GoogleMap routeMap = MapsAccess.map((MapFragment) road.getFragmentManager().findFragmentById(R.id.map));
		// MapsAccess.markers returns the map's own list rather than a copy, so marks also sees
		// markers added after this line.
		List<Marker> marks = MapsAccess.markers(routeMap);
		// Transit draws three lines: a walk, the bus ride and another walk.
		Backend.waitFor(() -> MapsAccess.polylines(routeMap).size() == 3);
		assertEquals("12 mins | My location | Walk 2 mins | 472 3 stops | Walk 2 mins | Hangang Noodle House", sheet(road));
		assertEquals(new LatLng(37.567, 126.9768), marks.get(marks.size() - 1).getPosition());
		assertEquals(Color.parseColor("#3d5bab"), MapsAccess.polylines(routeMap).get(1).getColor());
		// the user pinches to zoom 18, then pans: the zoom stays
		MapsAccess.gesture(routeMap, CameraUpdateFactory.newLatLngZoom(routeMap.getCameraPosition().target, 18));
		// newLatLng carries no zoom, so the camera keeps 18 unless the screen moves the camera
		// itself after the gesture.
		MapsAccess.gesture(routeMap, CameraUpdateFactory.newLatLng(new LatLng(37.5600, 126.9750)));
		assertEquals(18f, routeMap.getCameraPosition().zoom, 0f);

		road.onDrive(null);
		// Driving directions contain "Head", which shows that the sheet has switched mode.
		Backend.waitFor(() -> sheet(road).contains("Head"));
		assertEquals("4 mins | My location | Head north for 1.4 km | Head east for 538 m | Hangang Noodle House", sheet(road));
		// The driving route is drawn as one blue line at index 0.
		assertEquals(Color.BLUE, MapsAccess.polylines(routeMap).get(0).getColor());

		road.onWalk(null);
		Backend.waitFor(() -> sheet(road).startsWith("25 mins"));
		// Walking is drawn red, and the walk icon switches to its on drawable.
		assertEquals(Color.RED, MapsAccess.polylines(routeMap).get(0).getColor());
		assertEquals(R.drawable.ic_03_walk_on, shadowOf(road.findViewById(R.id.search_map_walk_icon).getBackground()).getCreatedFromResId());

		// A fix far from the shop; a route screen opened from here shows the map_not_open toast.
		locationAt(35.1796, 129.0756);
		Activity far = Robolectric.buildActivity(Shop_SearchRoad_Activity.class, open).setup().get();
		Backend.waitFor(() -> far.getString(R.string.map_not_open).equals(ShadowToast.getTextOfLatestToast()));
	}

	private void addReview(String desc, String img) {
		Store.Review r = new Store.Review();
		// The id is 500 plus the current count, which stays unique because reviews are only
		// appended here.
		r.id = String.valueOf(500 + server.store().reviews.size());
		r.shop = "1";
		// User "2" is not the signed-in adult, so these reviews show no delete button.
		r.user = "2";
		r.grade = "3";
		// A fixed date keeps the order and the text of the rows the same on every run.
		r.date = "2018-07-01 10:00:00";
		r.desc = desc;
		r.img = img;
		server.store().reviews.add(r);
	}

	private Store.Review lastReview() {
		// The review appended last, whether by addReview or by the app's upload.
		return server.store().reviews.get(server.store().reviews.size() - 1);
	}

	/** Opens the review screen with the review tab's button. */
	private static Shop_Review_Register_Activity writeReview(Shop_Detail_Activity page) {
		page.findViewById(R.id.review_register_btn).performClick();
		// Built from the intent the review button started.
		return Robolectric.buildActivity(Shop_Review_Register_Activity.class, Backend.nextStarted(page)).setup().get();
	}

	/** Picks item i of the photo source popup (0 camera, 1 gallery) and returns what it starts. */
	private static Intent photoSource(Shop_Review_Register_Activity w, int i) {
		// Opens the photo source popup, and idling the main looper lets it show before it is read.
		w.onImageUploadEvent(null);
		shadowOf(Looper.getMainLooper()).idle();
		View v = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Descends first children until a ListView is found; this throws if a non-group view comes
		// first.
		while (!(v instanceof ListView)) {
			v = ((ViewGroup) v).getChildAt(0);
		}
		ListView items = (ListView) v;
		// The item click carries position i and its id, as a real tap does.
		items.performItemClick(items.getChildAt(i), i, items.getItemIdAtPosition(i));
		return Backend.nextStarted(w);
	}

	private static void send(Shop_Review_Register_Activity w) {
		w.onRegisterEvent(null);
		// Confirms the send in the alert that asks first.
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Backend.waitFor(() -> w.isFinishing());
		// Sending finishes the writer and shows the register complete toast.
		assertEquals(w.getString(R.string.shop_review_register_complete), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reviewsPageOnWithCommentsOpenAPhotoAndDeleteMyOwn() {
		for (int i = 0; i < 9; i++) {
			addReview("More " + i, "");
		}
		addReview("With a photo", "review_photo.png");
		Backend.signIn("adult@example.com", "adult1234");
		Shop_Detail_Activity page = shopPage("1", "1");
		RecyclerView reviews = page.findViewById(R.id.recyclerView);
		// The 10 added reviews plus the existing ones come to 12 rows; the wait also lets the
		// loading dialog close before rows are tapped.
		Backend.waitFor(() -> reviews.getChildCount() == 12 && !ShadowDialog.getLatestDialog().isShowing());
		// The signed-in user's review is the last row, and only it offers delete.
		View mine = reviews.getChildAt(11);
		assertEquals("AdultUser 2018-06-02 Great noodles, friendly staff. Thank you for visiting!", text(mine, R.id.userid_tv) + " "
				+ text(mine, R.id.date_tv) + " " + text(mine, R.id.desc_tv) + " " + text(mine, R.id.comment_tv));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.delete_btn).getVisibility());
		assertEquals(View.GONE, reviews.getChildAt(10).findViewById(R.id.delete_btn).getVisibility());

		// Row 0 is the newest review added, the one with a photo; its thumbnail opens the viewer
		// with that file name.
		reviews.getChildAt(0).findViewById(R.id.review_iv).performClick();
		Intent photo = Backend.nextStarted(page);
		assertEquals("review_photo.png", photo.getStringExtra("image"));
		Activity viewer = Robolectric.buildActivity(Shop_Internal_ViewPager_Activity.class, photo).setup().get();
		// One image gives the viewer a single page.
		assertEquals(1, ((ViewPager) viewer.findViewById(R.id.internal_viewpager)).getAdapter().getCount());

		mine.findViewById(R.id.delete_btn).performClick();
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The list drops to 11 rows after the delete and its confirm.
		Backend.waitFor(() -> reviews.getAdapter().getItemCount() == 11);
		assertEquals(page.getString(R.string.shop_review_delete_complite), ShadowToast.getTextOfLatestToast());
		assertEquals(12, server.store().reviews.size());

		// my newest review deleted while the next page is still out: no other page is asked for meanwhile
		addReview("Mine again", "");
		// Marks the new review as the signed-in user's, so it can be deleted.
		lastReview().user = "1";
		Activity[] again = new Activity[1];
		List<Runnable> held = new ArrayList<>();
		// Async tasks started once the new page's review list has rows are held back; earlier
		// ones, such as the first page load, run at once. again[0] is filled before setup(), so
		// the executor can look it up.
		ShadowPausedAsyncTask.overrideExecutor(r -> {
			RecyclerView rv = again[0].getWindow() == null ? null : again[0].findViewById(R.id.recyclerView);
			if (rv != null && rv.getAdapter().getItemCount() > 0) {
				held.add(r);
			} else {
				AsyncTask.THREAD_POOL_EXECUTOR.execute(r);
			}
		});
		ActivityController<Shop_Detail_Activity> open = Robolectric.buildActivity(Shop_Detail_Activity.class, page.getIntent());
		again[0] = open.get();
		open.setup();
		// The one held task is the next-page request made after the first page showed.
		Backend.waitFor(() -> held.size() == 1);
		RecyclerView more = again[0].findViewById(R.id.recyclerView);
		// The first page shows 10 rows, the newest first.
		assertEquals("10 Mine again", more.getChildCount() + " " + text(more.getChildAt(0), R.id.desc_tv));
		more.getChildAt(0).findViewById(R.id.delete_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The delete's task is the second one held.
		Backend.waitFor(() -> held.size() == 2);
		// Only the delete runs; the held page request stays unrun.
		AsyncTask.THREAD_POOL_EXECUTOR.execute(held.remove(1));
		Backend.waitFor(() -> more.getChildCount() == 9);
		// Still one held task, so deleting asked for no other page.
		assertEquals(1, held.size());
	}

	@Test
	public void writingAReviewNeedsAnOrderThenSendsTextRatingAndGalleryPhoto() throws Exception {
		Backend.signIn("youth@example.com", "youth1234");
		Shop_Review_Register_Activity w = writeReview(shopPage("1", "1"));
		AlertDialog refused = alert();
		// The youth account has no order at this shop, so the writer refuses with the check_order
		// message.
		assertEquals(w.getString(R.string.shop_review_register_check_order), shadowOf(refused).getMessage().toString());
		refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the dialog's click finish the writer.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(w.isFinishing());

		Backend.signIn("adult@example.com", "adult1234");
		Shop_Detail_Activity page = shopPage("1", "1");
		w = writeReview(page);
		// The page's for-result start record, kept so the writer's result can be handed back at
		// the end.
		Intent write = shadowOf(page).getNextStartedActivityForResult().intent;
		((EditText) w.findViewById(R.id.desc_et)).setText("Cold noodles were great");
		((RatingBar) w.findViewById(R.id.rating_bar)).setRating(3);
		Intent chooser = photoSource(w, 1);
		assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		byte[] jpeg = "gallery photo bytes".getBytes("UTF-8");
		// Reading the picked URI yields these bytes, which must arrive unchanged on the server.
		shadowOf(w.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg));
		shadowOf(w).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
		send(w);
		// The rating of 3 is stored as grade "3" together with the typed text.
		assertEquals("3 Cold noodles were great", lastReview().grade + " " + lastReview().desc);
		// The store's file under the review's image name holds exactly the picked bytes.
		assertArrayEquals(jpeg, server.store().files.get(lastReview().img));

		shadowOf(page).receiveResult(write, shadowOf(w).getResultCode(), null);
		RecyclerView reviews = page.findViewById(R.id.recyclerView);
		// The page reloads after the result: three rows, the new review first, with its photo
		// shown.
		Backend.waitFor(() -> reviews.getChildCount() == 3 && text(reviews.getChildAt(0), R.id.desc_tv).equals("Cold noodles were great"));
		assertEquals(View.VISIBLE, reviews.getChildAt(0).findViewById(R.id.review_iv).getVisibility());
	}

	@Test
	public void reviewPhotoFromTheCameraIsSent() throws Exception {
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.example.camera";
		camera.activityInfo.name = "com.example.camera.Capture";
		// Registers a camera app for ACTION_IMAGE_CAPTURE so the capture intent resolves in the
		// test's package manager.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		Backend.signIn("adult@example.com", "adult1234");
		Shop_Review_Register_Activity w = writeReview(shopPage("1", "1"));

		Intent capture = photoSource(w, 0);
		// The output file name comes from the EXTRA_OUTPUT URI, inside the app's external Pictures
		// folder.
		File shot = new File(w.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
				((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
		// The writer creates the file before starting the camera.
		assertTrue(shot.isFile());
		byte[] jpeg = "camera photo bytes".getBytes("UTF-8");
		FileOutputStream out = new FileOutputStream(shot);
		out.write(jpeg);
		out.close();
		// Camera results carry no data; the photo is in the file just written.
		shadowOf(w).receiveResult(capture, Activity.RESULT_OK, null);
		// the camera opened again and cancelled: the photo taken is the one sent
		shadowOf(w).receiveResult(photoSource(w, 0), Activity.RESULT_CANCELED, null);
		send(w);
		// The uploaded file matches the bytes from the first capture.
		assertArrayEquals(jpeg, server.store().files.get(lastReview().img));
	}
}
