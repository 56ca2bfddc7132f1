/*
 * Covers the main screen's jobs: category tiles, the notice and event popups, the drawer, shops
 * near the user on list and map, the place picker and keyword search. Each test gets a fresh local
 * backend, location permission and a last GPS fix, then signs in through Backend.signIn and opens
 * the main screen. Most background work in the app runs as AsyncTasks, so settle() queues an empty
 * task behind them and waits for its result. Static helpers such as host, settle, openMain, rows
 * and idle are shared with MainDrawerJobsTest. Tests change the backend's store directly to set up
 * shops, for example removing a category or adding forty cafés.
 */
package belmetra.searchtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsAccess;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerIcons;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import belmetra.searchtime.activity.main.new_main.MainAllMenu;
import belmetra.searchtime.activity.main.new_main.MainEventLayout;
import belmetra.searchtime.activity.main.new_main.NewMainActivity;
import belmetra.searchtime.activity.main.new_main.NotificationLayout;
import belmetra.searchtime.activity.map.MapSelectActivity;
import belmetra.searchtime.activity.shop.detail.Shop_Detail_Activity;
import belmetra.searchtime.activity.shop.main.Shop_Activity;
import belmetra.searchtime.data.shop.ShopData;
import belmetra.searchtime.util.LocationData;
import searchtime.stub.BackendServer;
import searchtime.stub.Store;

/** The main screen's jobs: category tiles, popups, drawer, shops near me on list and map, search. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {
	/**
	 * The member used by most tests here and in MainDrawerJobsTest; the password passed with it is
	 * adult1234.
	 */
	static final String ADULT = "adult@example.com";
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		// A fix near the Myeongdong shops; distances in the shop lists are measured from here
		// unless a place is picked.
		host(37.5660, 126.9770);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The host: both location providers on, and a last fix at lat, lng. */
	static void host(double lat, double lng) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Both providers are switched on, though the last fix is stored only for GPS.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		// The fix is stamped with the current time.
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/** Waits until every AsyncTask queued so far (serial executor) has delivered its result. */
	static void settle() {
		// An array, because the lambda below can only read an effectively final variable; the task
		// writes into its first slot.
		final boolean[] done = {false};
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... v) {
				return null;
			}

			protected void onPostExecute(Void v) {
				done[0] = true;
			}
		}.execute();
		Backend.waitFor(() -> done[0]);
	}

	static NewMainActivity openMain() {
		// setup() runs create, start and resume; settle then lets the first queries finish before
		// the test reads any view.
		NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		settle();
		return main;
	}

	/** The overlays the main screen adds over its layout: 1 the notice popup, 2 the event popup. */
	static View popup(Activity a, int i) {
		// Child 0 of the content frame is the screen's own layout, so overlays start at index 1.
		return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(i);
	}

	static View tile(NewMainActivity main, int i) {
		// Tile i stands for category i + 1: tile 1 lists the category "2" cafés added in the
		// paging test, and tile 11 is category "12".
		return ((MainAllMenu) ((ViewGroup) main.findViewById(R.id.bottom_sheet)).getChildAt(0)).categoryList.get(i);
	}

	/**
	 * Each row is read as "name distance", for example "Gangnam BBQ 9 km"; works for a
	 * RecyclerView or a ViewPager, since it only needs child views.
	 */
	static List<String> rows(ViewGroup list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.textView1)).getText() + " " +
					((TextView) list.getChildAt(i).findViewById(R.id.distance_tv)).getText());
		}
		return names;
	}

	/** Plays the frames of the drawer's slide (Robolectric draws none). */
	static void animate(DrawerLayout drawer) {
		// 40 frames of 20 ms play 800 ms of main-looper time, and computeScroll moves the drawer
		// one frame each time.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			drawer.computeScroll();
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tilesOpenByServerCountsAndPopupsCanBeSilenced() {
		// With no shops left in category "12", its tile (index 11) is not clickable and shows the
		// coming-soon image.
		server.store().shops.values().removeIf(s -> s.cat.equals("12"));
		Backend.signIn(ADULT, "adult1234");
		NewMainActivity main = openMain();

		View open = tile(main, 0), soon = tile(main, 11);
		assertTrue(open.isClickable() && !soon.isClickable());
		assertEquals(View.INVISIBLE, open.findViewById(R.id.menu_comingsoon_image).getVisibility());
		assertEquals(View.VISIBLE, soon.findViewById(R.id.menu_comingsoon_image).getVisibility());
		assertEquals("My Coin", ((TextView) main.findViewById(R.id.my_coin_tv)).getText().toString());

		// Index 1 is the notice popup and index 2 the event popup; both must show after a fresh
		// sign-in.
		View notice = popup(main, 1), event = popup(main, 2);
		assertTrue(notice instanceof NotificationLayout && event instanceof MainEventLayout);
		assertEquals(View.VISIBLE, notice.getVisibility());
		assertEquals("Welcome! Pay at nearby shops with coins or points.",
				((TextView) notice.findViewById(R.id.message)).getText().toString());
		assertEquals(View.VISIBLE, event.getVisibility());

		for (View popup : new View[] {notice, event}) {
			((CheckBox) popup.findViewById(R.id.checkbox)).setChecked(true);
			popup.findViewById(R.id.on_ok_btn).performClick();
			assertEquals(View.GONE, popup.getVisibility());
		}

		NewMainActivity again = openMain();
		assertEquals(View.GONE, popup(again, 1).getVisibility());
		assertEquals(View.GONE, popup(again, 2).getVisibility());
	}

	@Test
	public void drawerEntriesOpenTheirScreensAndBackClosesDrawerThenAsksTwice() {
		Backend.signIn(ADULT, "adult1234");
		NewMainActivity main = openMain();
		// The drawer entries are the siblings of the coin label; clicks that start no screen are
		// left out of the list.
		ViewGroup entries = (ViewGroup) main.findViewById(R.id.my_coin_tv).getParent();
		List<String> opened = new ArrayList<>();
		for (int i = 0; i < entries.getChildCount(); i++) {
			if (entries.getChildAt(i).performClick() && shadowOf(main).peekNextStartedActivity() != null) {
				// getShortClassName can still hold the package, so only the part after the last
				// dot is kept.
				String name = shadowOf(main).getNextStartedActivity().getComponent().getShortClassName();
				opened.add(name.substring(name.lastIndexOf('.') + 1));
			}
		}
		assertEquals("[MyCoin_Activity, MyOrder_Activity, Favorite_Shop_Activity, MyInfo_Manage_Activity, Event_Activity, "
				+ "NoticeActivity, TutorialAvtivity, Setting_Activity]", opened.toString());

		DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
		main.onMenuEvent(null);
		animate(drawer);
		// The drawer only counts as open once its slide has been played through.
		assertTrue(drawer.isDrawerOpen(GravityCompat.START));
		main.onBackPressed();
		animate(drawer);
		assertFalse(drawer.isDrawerOpen(GravityCompat.START));
		// With the drawer closed, the first back press only asks to confirm; the second finishes
		// the screen.
		main.onBackPressed();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void categoryShopsNearestFirstOnListAndMapAndOpenable() {
		Backend.signIn(ADULT, "adult1234");
		NewMainActivity main = openMain();
		// The user's zoom and pan must survive, so the camera stays at zoom 17 and latitude
		// 37.5700 after the gestures.
		GoogleMap map = MapsAccess.map(main, R.id.map);
		// The user zooms in, then pans: the map stays where they leave it.
		MapsAccess.gesture(map, CameraUpdateFactory.newLatLngZoom(new LatLng(37.5660, 126.9770), 17));
		MapsAccess.gesture(map, CameraUpdateFactory.newLatLng(new LatLng(37.5700, 126.9800)));
		assertEquals(17, map.getCameraPosition().zoom, 0);
		assertEquals(37.5700, map.getCameraPosition().target.latitude, 1e-9);
		tile(main, 0).performClick();
		assertEquals(Shop_Activity.class.getName(), Backend.nextStarted(main).getComponent().getClassName());
		settle();
		ViewGroup list = main.findViewById(R.id.recyclerview);
		// Rows come nearest first: 0 km, 1 km, then 9 km.
		assertEquals("[Hangang Noodle House 0 km, Myeongdong Kimbap 1 km, Gangnam BBQ 9 km]", rows(list).toString());
		final ImageView thumbnail = list.getChildAt(1).findViewById(R.id.thum_iv);
		// The thumbnail loads in the background, so the test waits for a drawable instead of
		// reading it at once.
		Backend.waitFor(() -> thumbnail.getDrawable() != null);
		List<Marker> markers = MapsAccess.markers(map);
		assertEquals(3, markers.size());

		// Tapping the third marker selects card 2 and moves the camera to that shop at latitude
		// 37.4979.
		MapsAccess.tap(map, markers.get(2));
		idle();
		ViewPager cards = main.findViewById(R.id.shop_list_viewpager);
		assertEquals(2, cards.getCurrentItem());
		assertEquals(37.4979, map.getCameraPosition().target.latitude, 1e-9);
		// After the tap the map holds a fourth marker, drawn with map_pin_on, at the tapped shop's
		// longitude 127.0276.
		assertEquals(R.drawable.map_pin_on, MarkerIcons.icon(markers.get(3)));
		assertEquals(127.0276, markers.get(3).getPosition().longitude, 1e-9);
		// Swiping back to the first card and on to the last keeps only the shown card and its neighbour.
		cards.setCurrentItem(0);
		cards.setCurrentItem(2);
		idle();
		// Only two cards stay as children, so the loop finds Gangnam BBQ by its text and not by
		// its position.
		assertEquals(2, cards.getChildCount());
		for (int i = 0; i < cards.getChildCount(); i++) {
			if (rows(cards).get(i).startsWith("Gangnam BBQ")) {
				cards.getChildAt(i).performClick();
			}
		}
		Intent shop = Backend.nextStarted(main);
		assertEquals(Shop_Detail_Activity.class.getName(), shop.getComponent().getClassName());
		// The detail screen gets the whole shop as the serializable s_data extra; Gangnam BBQ has
		// id 15.
		assertEquals("15", ((ShopData) shop.getSerializableExtra("s_data")).s_id);

		// Back leaves the shop list: the category menu returns and every marker is removed.
		main.onBackPressed();
		assertTrue(((ViewGroup) main.findViewById(R.id.bottom_sheet)).getChildAt(0) instanceof MainAllMenu);
		assertEquals(0, MapsAccess.markers(map).size());

		// Tile 3 lists category "4"; opening its first shop gets a 403 from the backend, shown in
		// a dialog, and no screen is started.
		tile(main, 3).performClick();
		assertEquals(Shop_Activity.class.getName(), Backend.nextStarted(main).getComponent().getClassName());
		settle();
		list.getChildAt(0).performClick();
		settle();
		assertEquals("403 : This shop has blocked your account after a missed booking.",
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertEquals(null, shadowOf(main).peekNextStartedActivity());
	}

	@Test
	public void moreRowsOnScrollThenKeywordSearchFromTheTopAndNoResultMessage() {
		// Forty category "2" cafés, ids 100 to 139, each 0.0001 degrees further north: id 100 sits
		// at 37.58 and id 139 at 37.5839.
		for (int i = 100; i < 140; i++) {
			Store.Shop sh = new Store.Shop();
			sh.id = "" + i; sh.cat = "2"; sh.name = "Cafe " + i; sh.lat = 37.57 + i / 10000.0; sh.lng = 126.98;
			// Text fields are set to empty strings so none is null.
			sh.desc = sh.addr = sh.addr2 = sh.phone = sh.minMoney = sh.feature = sh.img = sh.thumbDir = sh.thumb = sh.photos = "";
			sh.cond = sh.act = sh.open = "1";
			sh.flags = "00000";
			server.store().shops.put(sh.id, sh);
		}
		Backend.signIn(ADULT, "adult1234");
		NewMainActivity main = openMain();
		tile(main, 1).performClick();
		assertEquals(Shop_Activity.class.getName(), Backend.nextStarted(main).getComponent().getClassName());
		settle();
		RecyclerView list = main.findViewById(R.id.recyclerview);
		// The first page holds 30 rows; after scrolling to the end, 42 = 30 + 12 rows.
		assertEquals(30, list.getAdapter().getItemCount());
		// The user taps a row just as the next page comes in, before the list lays it out again.
		final String[] tapped = new String[1];
		// onChanged fires when the next page is delivered; the row under the finger is read then,
		// and its click is posted so it runs before the list lays out again.
		list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			public void onChanged() {
				View row = list.getChildAt(0);
				tapped[0] = ((TextView) row.findViewById(R.id.textView1)).getText().toString();
				row.post(row::performClick);
			}
		});
		// A scroll far beyond the end reaches the last row and asks for the next page.
		list.scrollBy(0, 100000);
		settle();
		assertEquals(42, list.getAdapter().getItemCount());
		// The opened shop must be the one the user saw and tapped, not the row that took its
		// place.
		assertEquals(tapped[0], Backend.nextStarted(main).getStringExtra("title"));

		search(main, "kimbap");
		idle();
		assertEquals("[Myeongdong Kimbap 1 km]", rows(list).toString());
		// A search with no hits shows a toast and leaves the earlier results in place.
		search(main, "zzz");
		assertEquals(main.getString(R.string.not_search_shop), ShadowToast.getTextOfLatestToast());
		assertEquals("[Myeongdong Kimbap 1 km]", rows(list).toString());
	}

	static void search(NewMainActivity main, String text) {
		// Opens the search dialog; its first button runs the search, and settle waits for the
		// results.
		main.onSearchStopEvent(null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.search_et)).setText(text);
		dialog.findViewById(R.id.dialog_bt1).performClick();
		settle();
	}

	@Test
	public void chosenPlaceIsHandedBackAndTheListSearchesAroundIt() {
		Backend.signIn(ADULT, "adult1234");
		NewMainActivity main = openMain();
		// The title opens the place picker for a result; the request intent is reused to build the
		// picker and later to hand the result back.
		main.onTitleClick(null);
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		MapSelectActivity select = Robolectric.buildActivity(MapSelectActivity.class, request.intent).setup().get();
		// The host finds no address for the current location: no place is returned or kept.
		select.onCurrentLocationEvent(null);
		assertFalse(select.isFinishing());
		assertEquals(null, shadowOf(select).getResultIntent());
		EditText query = select.findViewById(R.id.ms_editText);
		shadowOf(select).setCurrentFocus(query);
		query.setText("Nowhere Town");
		query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
		// A search with no results shows the empty view; a search that finds places hides it
		// again.
		assertEquals(View.VISIBLE, select.findViewById(R.id.empty_view).getVisibility());
		query.setText("Gangnam");
		query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
		assertEquals(View.GONE, select.findViewById(R.id.empty_view).getVisibility());
		RecyclerView found = select.findViewById(R.id.ms_recycleView);
		View row = found.getChildAt(0);
		assertEquals("서울특별시 강남구 강남대로 396 강남역", ((TextView) row.findViewById(R.id.search_adapter_tv)).getText().toString());
		// The row is picked with a real touch pair instead of performClick.
		tap(found, row);
		assertTrue(select.isFinishing());
		Intent result = shadowOf(select).getResultIntent();
		// The returned address is a shorter name than the full text shown in the row.
		assertEquals("강남역", ((LocationData) result.getSerializableExtra("LocationData")).getAddress());

		// The picker's result is handed back as the system would, and the map recentres on the
		// chosen place.
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result);
		assertEquals(37.4979, MapsAccess.map(main, R.id.map).getCameraPosition().target.latitude, 1e-9);
		tile(main, 0).performClick();
		settle();
		ViewGroup list = main.findViewById(R.id.recyclerview);
		// Distances are now measured from the chosen place, so Gangnam BBQ comes first at 0 km.
		assertEquals("Gangnam BBQ 0 km", rows(list).get(0));

		// Back from a shop the list still searches around the chosen place.
		list.getChildAt(0).performClick();
		Intent shop = Backend.nextStarted(main);
		// Returning from a shop with no result must not reset the search centre to the GPS fix.
		shadowOf(main).receiveResult(shop, Activity.RESULT_CANCELED, null);
		main.onBackPressed();
		tile(main, 0).performClick();
		settle();
		assertEquals("Gangnam BBQ 0 km", rows(list).get(0));
	}

	/** A finger's tap on a row of list. */
	static void tap(ViewGroup list, View row) {
		// The touch point is 5 px inside the row's top-left corner, in the list's own coordinates.
		float x = row.getLeft() + 5, y = row.getTop() + 5;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// UP comes 50 ms after DOWN at the same point, so the list reads a tap, not a drag.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The host's geocoder: every location reverse-geocodes to the Myeongdong address. */
	@Implements(Geocoder.class)
	public static class HostGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			Address a = new Address(Locale.KOREA);
			a.setAddressLine(0, "서울특별시 중구 명동길 14");
			return Collections.singletonList(a);
		}
	}

	@Test
	@Config(shadows = HostGeocoder.class)
	public void currentLocationAndRecentPlacesKeptPickedAndDeleted() {
		// A fix in Myeongdong; with the geocoder shadow the picker can resolve the current
		// location.
		host(37.5636, 126.9827);
		MapSelectActivity select = Robolectric.buildActivity(MapSelectActivity.class).setup().get();
		select.onCurrentLocationEvent(null);
		LocationData here = (LocationData) shadowOf(select).getResultIntent().getSerializableExtra("LocationData");
		// The kept address is the third word of the geocoded line, and the coordinates come from
		// the fix.
		assertEquals("명동길 126.9827 37.5636", here.getAddress() + " " + here.getL_longitude() + " " + here.getL_latitude());

		// A new picker lists the place just chosen as its only recent entry.
		select = Robolectric.buildActivity(MapSelectActivity.class).setup().get();
		ListView recent = select.findViewById(R.id.listview);
		idle();
		assertEquals(1, recent.getChildCount());
		assertEquals("명동길", ((TextView) recent.getChildAt(0).findViewById(R.id.name_tv)).getText().toString());
		recent.getChildAt(0).findViewById(R.id.content_layout).performClick();
		assertEquals("37.5636", ((LocationData) shadowOf(select).getResultIntent().getSerializableExtra("LocationData")).getL_latitude());
		recent.getChildAt(0).findViewById(R.id.delete_tv).performClick();
		idle();
		assertEquals(0, recent.getChildCount());
		// The default null tells a stored empty string apart from a missing key: deleting the last
		// recent place stores "".
		assertEquals("", select.getSharedPreferences("pref", 0).getString("recentSearch", null));
	}
}
