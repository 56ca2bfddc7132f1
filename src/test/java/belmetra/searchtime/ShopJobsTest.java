package belmetra.searchtime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import belmetra.searchtime.activity.base.ApplicationBase;
import belmetra.searchtime.activity.main.new_main.NewMainActivity;
import belmetra.searchtime.activity.map.MapSelectActivity;
import belmetra.searchtime.activity.shop.detail.Shop_Detail_Activity;
import belmetra.searchtime.activity.shop.detail.ShowBestMenuActivity;
import belmetra.searchtime.activity.shop.detail.Shop_Internal_ViewPager_Activity;
import belmetra.searchtime.activity.shop.detail.Shop_Review_Register_Activity;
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
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The main screen once its category buttons are open. */
	private static NewMainActivity main() {
		NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		final View eatery = button(main, 0);
		Backend.waitFor(() -> eatery.isClickable());
		return main;
	}

	private static View button(Activity main, int i) {
		return ((ViewGroup) main.findViewById(i < 4 ? R.id.first_ll : R.id.second_ll)).getChildAt(i % 4);
	}

	/** Taps category button i on the main screen and opens the category screen it starts. */
	private static Shop_Activity category(NewMainActivity main, int i) {
		button(main, i).performClick();
		Intent open = Backend.nextStarted(main);
		assertEquals(Shop_Activity.class.getName(), open.getComponent().getClassName());
		Shop_Activity shop = Robolectric.buildActivity(Shop_Activity.class, open).setup().get();
		Backend.waitFor(() -> list(shop).getAdapter().getItemCount() > 0 || shop.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
		return shop;
	}

	private static RecyclerView list(Activity a) {
		return a.findViewById(R.id.recyclerview);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Taps a list row the way a finger does. */
	private static void tap(RecyclerView list, int row) {
		View child = list.getChildAt(row);
		long t = SystemClock.uptimeMillis();
		float y = child.getTop() + child.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
	}

	private static AlertDialog alert() {
		Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** A shop as the category list carries it. */
	private static ShopData shopData(String cat, String id) {
		ShopListData d = new ShopListData("searchtime " + ApplicationBase.sessionkey, cat, "", "", "0", "50", "0", "0", "0", "0", "0");
		for (ShopData s : d.result) {
			if (s.s_id.equals(id)) {
				return s;
			}
		}
		throw new AssertionError("no shop " + id);
	}

	/** The shop page, opened with the extras a list row gives it. */
	private static Shop_Detail_Activity shopPage(ShopData s) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Shop_Detail_Activity.class);
		i.putExtra("s_data", s);
		i.putExtra("title", s.s_name);
		return loaded(i);
	}

	private static Shop_Detail_Activity loaded(Intent open) {
		Shop_Detail_Activity page = Robolectric.buildActivity(Shop_Detail_Activity.class, open).setup().get();
		Backend.waitFor(() -> ((TabLayout) page.findViewById(R.id.tabs)).getTabCount() == 4);
		return page;
	}

	private static int icon(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	private void addReview(String user, String desc, String img) {
		Store.Review r = new Store.Review();
		r.id = String.valueOf(500 + server.store().reviews.size());
		r.shop = "1";
		r.user = user;
		r.grade = "3";
		r.date = "2018-07-01 10:00:00";
		r.desc = desc;
		r.img = img;
		server.store().reviews.add(r);
	}

	/** Opens the review screen from the shop page's review tab. */
	private static Shop_Review_Register_Activity writeReview(Shop_Detail_Activity page) {
		page.findViewById(R.id.review_register_btn).performClick();
		return Robolectric.buildActivity(Shop_Review_Register_Activity.class, Backend.nextStarted(page)).setup().get();
	}

	/** Picks item i of the photo source popup (0 camera, 1 gallery). */
	private static void pickPhotoSource(Shop_Review_Register_Activity w, int i) {
		w.onImageUploadEvent(null);
		idle();
		ListView items = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
		items.performItemClick(items.getChildAt(i), i, items.getItemIdAtPosition(i));
	}

	@SuppressWarnings("unchecked")
	private static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return (T) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void addShops(String cat, int n) {
		for (int i = 0; i < n; i++) {
			Store.Shop sh = new Store.Shop();
			sh.id = String.valueOf(100 + i);
			sh.cat = cat;
			sh.name = "Extra shop " + i;
			sh.desc = sh.addr = sh.addr2 = sh.phone = sh.feature = sh.thumbDir = sh.thumb = sh.photos = "";
			sh.cond = sh.act = sh.open = "1";
			sh.minMoney = "1000";
			sh.img = "x.png";
			sh.flags = "00000";
			sh.lat = 37.6 + i * 0.001;
			sh.lng = 127.0;
			server.store().shops.put(sh.id, sh);
		}
	}

	@Test
	public void categoryButtonOpensItsShopListWithMoreRowsOnScroll() {
		addShops("1", 22);
		Backend.signIn("adult@example.com", "adult1234");
		Shop_Activity shop = category(main(), 0);

		TabLayout tabs = shop.findViewById(R.id.tabs);
		assertEquals(1, tabs.getTabCount());
		assertEquals("Eatery", tabs.getTabAt(0).getText().toString());
		RecyclerView list = list(shop);
		assertEquals(20, list.getAdapter().getItemCount());
		assertEquals("Hangang Noodle House", text(list.getChildAt(0), R.id.textView1));
		assertEquals("0 km", text(list.getChildAt(0), R.id.distance_tv));

		list.scrollBy(0, 100000);
		Backend.waitFor(() -> list.getAdapter().getItemCount() == 25);
		list.scrollBy(0, 100000);
		Backend.waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(25, list.getAdapter().getItemCount());
	}

	@Test
	public void filterAndKeywordSearchNarrowTheList() {
		Backend.signIn("adult@example.com", "adult1234");
		Shop_Activity shop = category(main(), 1);
		RecyclerView list = list(shop);
		assertEquals(2, list.getAdapter().getItemCount());

		shop.findViewById(R.id.filter_iv).performClick();
		FilterDialog filter = (FilterDialog) ShadowDialog.getLatestDialog();
		((CheckBox) filter.findViewById(R.id.solo_check_cb)).setChecked(true);
		filter.findViewById(R.id.dialog_bt1).performClick();
		Backend.waitFor(() -> list.getAdapter().getItemCount() == 1);
		assertEquals("Cafe Deoksu", text(list.getChildAt(0), R.id.textView1));

		shop.findViewById(R.id.search_iv).performClick();
		SearchDialog search = (SearchDialog) ShadowDialog.getLatestDialog();
		((EditText) search.findViewById(R.id.search_et)).setText("pizza");
		search.findViewById(R.id.dialog_bt1).performClick();
		Backend.waitFor(() -> shop.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());

		shop.findViewById(R.id.search_iv).performClick();
		search = (SearchDialog) ShadowDialog.getLatestDialog();
		((EditText) search.findViewById(R.id.search_et)).setText("latte");
		search.findViewById(R.id.dialog_bt1).performClick();
		Backend.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 1);
		assertEquals(View.GONE, shop.findViewById(R.id.empty_view).getVisibility());
	}

	@Test
	public void changeOfPlaceReloadsTheListFromThere() {
		Backend.signIn("adult@example.com", "adult1234");
		Shop_Activity shop = category(main(), 0);
		assertEquals("Hangang Noodle House", text(list(shop).getChildAt(0), R.id.textView1));

		shop.onGpsEvent(null);
		Intent pick = Backend.nextStarted(shop);
		MapSelectActivity place = Robolectric.buildActivity(MapSelectActivity.class, pick).setup().get();
		EditText where = place.findViewById(R.id.ms_editText);
		where.requestFocus();
		shadowOf(place).setCurrentFocus(where);
		where.setText("Gangnam");
		where.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		RecyclerView found = place.findViewById(R.id.ms_recycleView);
		Backend.waitFor(() -> found.getChildCount() > 0);
		tap(found, 0);
		assertTrue(place.isFinishing());

		shadowOf(shop).receiveResult(pick, shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
		assertEquals("강남역", ((TextView) shop.findViewById(R.id.main_address_tv)).getText().toString());
		Backend.waitFor(() -> list(shop).getChildCount() > 0
				&& text(list(shop).getChildAt(0), R.id.textView1).equals("Gangnam BBQ"));
	}

	@Test
	public void listRowOpensTheShopPageUnlessBlockedAndOrderOpensPaymentByAge() {
		Backend.signIn("adult@example.com", "adult1234");
		NewMainActivity main = main();
		Shop_Activity beauty = category(main, 3);
		list(beauty).getChildAt(0).performClick();
		assertTrue(shadowOf(alert()).getMessage().toString().startsWith("403 : This shop has blocked your account"));
		assertNull(shadowOf(beauty).peekNextStartedActivity());

		beauty.finish();
		main.onBackPressed();
		Shop_Activity eatery = category(main, 0);
		list(eatery).getChildAt(0).performClick();
		Shop_Detail_Activity page = loaded(Backend.nextStarted(eatery));
		assertEquals("Hangang Noodle House", ((TextView) page.findViewById(R.id.title_tv)).getText().toString());
		TabLayout tabs = page.findViewById(R.id.tabs);
		assertEquals("Menu Info Review Location", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " "
				+ tabs.getTabAt(2).getText() + " " + tabs.getTabAt(3).getText());
		LinearLayout info = page.findViewById(R.id.shop_info_detail);
		assertEquals(2, info.getChildCount());
		assertEquals("Parking", text(info.getChildAt(1), R.id.item_title));
		ViewPager photos = page.findViewById(R.id.pager_introduction);
		LinearLayout dots = page.findViewById(R.id.viewPagerCountDots);
		assertEquals(2, photos.getAdapter().getCount());
		assertEquals(2, dots.getChildCount());
		photos.setCurrentItem(1);
		assertEquals(R.drawable.nonselecteditem_dot, icon((ImageView) dots.getChildAt(0)));
		assertEquals(R.drawable.selecteditem_dot, icon((ImageView) dots.getChildAt(1)));

		assertEquals(View.VISIBLE, page.findViewById(R.id.bottom_layout).getVisibility());
		page.onCostumPriceEvent(null);
		assertEquals(Custompayment.class.getName(), Backend.nextStarted(page).getComponent().getClassName());

		Backend.signIn("youth@example.com", "youth1234");
		page = shopPage(shopData("1", "1"));
		page.onCostumPriceEvent(null);
		assertEquals(Custompayment_Youth.class.getName(), Backend.nextStarted(page).getComponent().getClassName());
	}

	@Test
	public void closedOrInactiveShopHasNoOrderBar() {
		Backend.signIn("adult@example.com", "adult1234");
		assertEquals(View.GONE, shopPage(shopData("2", "14")).findViewById(R.id.bottom_layout).getVisibility());
		assertEquals(View.GONE, shopPage(shopData("12", "12")).findViewById(R.id.bottom_layout).getVisibility());
	}

	@Test
	public void favouriteStateIsShownAndToggled() {
		Backend.signIn("adult@example.com", "adult1234");
		Shop_Detail_Activity page = shopPage(shopData("1", "1"));
		ImageButton fav = page.findViewById(R.id.favorite_ib);
		Backend.waitFor(() -> icon(fav) == R.drawable.favorite_on);

		page.onFavoriteEvent(null);
		Backend.waitFor(() -> icon(fav) == R.drawable.favorite_off);
		assertEquals(page.getString(R.string.shop_detail_favorite_off), ShadowToast.getTextOfLatestToast());
		assertFalse(server.store().favorites.get("1").contains("1"));

		page.onFavoriteEvent(null);
		Backend.waitFor(() -> icon(fav) == R.drawable.favorite_on);
		assertEquals(page.getString(R.string.shop_detail_favorite_on), ShadowToast.getTextOfLatestToast());
		assertTrue(server.store().favorites.get("1").contains("1"));
	}

	@Test
	public void menuCardsAndListShowTheMenuAndACardOpensItsPhoto() {
		Backend.signIn("adult@example.com", "adult1234");
		Shop_Detail_Activity page = shopPage(shopData("1", "1"));
		LinearLayout cards = page.findViewById(R.id.best_menu_scroll_layout);
		LinearLayout menu = page.findViewById(R.id.menu_layout);
		assertEquals(3, cards.getChildCount());
		assertEquals("Beef noodles 9,000 won", text(cards.getChildAt(0), R.id.textView2) + " " + text(cards.getChildAt(0), R.id.textView3));
		assertEquals(3, menu.getChildCount());
		LinearLayout lines = menu.getChildAt(0).findViewById(R.id.layout1);
		assertEquals("Hand-cut noodles", ((TextView) lines.getChildAt(1)).getText().toString());

		cards.getChildAt(0).performClick();
		Intent show = Backend.nextStarted(page);
		assertTrue(show.getStringExtra("host").endsWith("/catalog/image/menu/menu_noodle.png"));
		ShowBestMenuActivity best = Robolectric.buildActivity(ShowBestMenuActivity.class, show).setup().get();
		best.findViewById(R.id.iv_best_menu).performClick();
		assertTrue(best.isFinishing());
	}

	@Test
	public void reviewsPageOnWithCommentsOpenAPhotoAndDeleteMyOwn() {
		for (int i = 0; i < 9; i++) {
			addReview("2", "More " + i, "");
		}
		addReview("2", "With a photo", "review_photo.png");
		Backend.signIn("adult@example.com", "adult1234");
		Shop_Detail_Activity page = shopPage(shopData("1", "1"));
		RecyclerView reviews = page.findViewById(R.id.recyclerView);
		Backend.waitFor(() -> reviews.getAdapter().getItemCount() == 12 && !ShadowDialog.getLatestDialog().isShowing());
		Backend.waitFor(() -> reviews.getChildCount() == 12);
		View mine = reviews.getChildAt(11);
		View theirs = reviews.getChildAt(10);
		assertEquals("AdultUser 2018-06-02 Great noodles, friendly staff.", text(mine, R.id.userid_tv) + " " + text(mine, R.id.date_tv) + " " + text(mine, R.id.desc_tv));
		assertEquals("Thank you for visiting!", text(mine, R.id.comment_tv));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.delete_btn).getVisibility());
		assertEquals(View.GONE, theirs.findViewById(R.id.delete_btn).getVisibility());
		assertEquals(4f, ((RatingBar) theirs.findViewById(R.id.rating_bar)).getRating(), 0f);

		reviews.getChildAt(0).findViewById(R.id.review_iv).performClick();
		Intent photo = Backend.nextStarted(page);
		assertEquals("review_photo.png", photo.getStringExtra("image"));
		Activity viewer = Robolectric.buildActivity(Shop_Internal_ViewPager_Activity.class, photo).setup().get();
		assertEquals(1, ((ViewPager) viewer.findViewById(R.id.internal_viewpager)).getAdapter().getCount());

		mine.findViewById(R.id.delete_btn).performClick();
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Backend.waitFor(() -> reviews.getAdapter().getItemCount() == 11);
		assertEquals(page.getString(R.string.shop_review_delete_complite), ShadowToast.getTextOfLatestToast());
		for (Store.Review r : server.store().reviews) {
			assertFalse(r.id.equals("1"));
		}
	}

	@Test
	public void writingAReviewNeedsAnOrderThenSendsTextRatingAndGalleryPhoto() throws Exception {
		Backend.signIn("youth@example.com", "youth1234");
		Shop_Review_Register_Activity w = writeReview(shopPage(shopData("1", "1")));
		AlertDialog refused = alert();
		assertEquals(w.getString(R.string.shop_review_register_check_order), shadowOf(refused).getMessage().toString());
		refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(w.isFinishing());

		Backend.signIn("adult@example.com", "adult1234");
		Shop_Detail_Activity page = shopPage(shopData("1", "1"));
		w = writeReview(page);
		Intent write = shadowOf(page).getNextStartedActivityForResult().intent;
		((EditText) w.findViewById(R.id.desc_et)).setText("Cold noodles were great");
		((RatingBar) w.findViewById(R.id.rating_bar)).setRating(3);
		pickPhotoSource(w, 1);
		Intent chooser = Backend.nextStarted(w);
		assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		byte[] jpeg = "gallery photo bytes".getBytes("UTF-8");
		shadowOf(w.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg));
		shadowOf(w).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));

		w.onRegisterEvent(null);
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Shop_Review_Register_Activity sent = w;
		Backend.waitFor(() -> sent.isFinishing());
		assertEquals(w.getString(R.string.shop_review_register_complete), ShadowToast.getTextOfLatestToast());
		Store.Review stored = server.store().reviews.get(server.store().reviews.size() - 1);
		assertEquals("3 Cold noodles were great", stored.grade + " " + stored.desc);
		assertArrayEquals(jpeg, server.store().files.get(stored.img));

		shadowOf(page).receiveResult(write, shadowOf(w).getResultCode(), null);
		RecyclerView reviews = page.findViewById(R.id.recyclerView);
		Backend.waitFor(() -> reviews.getChildCount() == 3 && text(reviews.getChildAt(0), R.id.desc_tv).equals("Cold noodles were great"));
		assertEquals(View.VISIBLE, reviews.getChildAt(0).findViewById(R.id.review_iv).getVisibility());
	}

	@Test
	public void reviewPhotoFromTheCameraIsSent() throws Exception {
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.example.camera";
		camera.activityInfo.name = "com.example.camera.Capture";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		Backend.signIn("adult@example.com", "adult1234");
		Shop_Review_Register_Activity w = writeReview(shopPage(shopData("1", "1")));

		pickPhotoSource(w, 0);
		Intent capture = Backend.nextStarted(w);
		byte[] jpeg = "camera photo bytes".getBytes("UTF-8");
		String name = ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment();
		File shot = new File(w.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
		assertTrue(shot.isFile());
		OutputStream out = new FileOutputStream(shot);
		out.write(jpeg);
		out.close();
		shadowOf(w).receiveResult(capture, Activity.RESULT_OK, null);

		w.onRegisterEvent(null);
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Backend.waitFor(() -> w.isFinishing());
		Store.Review stored = server.store().reviews.get(server.store().reviews.size() - 1);
		assertArrayEquals(jpeg, server.store().files.get(stored.img));
	}
}
