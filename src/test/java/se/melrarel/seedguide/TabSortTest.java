/*
 * Robolectric tests that drive the TabSort activity through the Screens helpers and read
 * StubServer request counters to tell a download apart from a cache hit. Every counter is read
 * before the action and compared as a difference, so requests made by earlier tests in the same
 * run do not matter. Tests share the JVM-wide default locale, which tearDown restores, and the
 * default SharedPreferences keys "lastDownload", "changed", "crops", "checked" and "area". The
 * location tests switch providers on the shadow LocationManager and idle the main looper for
 * UserLocation.TIMEOUT to reach the path taken when no fix arrives.
 */
package se.melrarel.seedguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SlidingDrawer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The Robolectric runner supplies the Android framework on the JVM, so activities, dialogs, toasts
 * and the main looper are shadows the tests can inspect and drive.
 */
@RunWith(RobolectricTestRunner.class)
public class TabSortTest {
	/**
	 * Expected value of the "crops" preference after tapping the second crop row, Winter wheat.
	 */
	static final String WHEAT = "a1f3c5e7-0001-4000-8000-00000000c001";
	/**
	 * Winter wheat's variety names in list order; index 4, "Olivin", is the row the tests expect
	 * on the blue background.
	 */
	static final List<String> WHEAT_VARIETIES = Arrays.asList("Ellvis", "Harnesk", "Julius", "Kranich", "Olivin", "Opus");

	/**
	 * JUnit builds a new instance for each test, so this holds the default locale from before that
	 * test changes it.
	 */
	private final Locale locale = Locale.getDefault();

	@Before
	public void setUp() throws Exception {
		Screens.setUp();
	}

	@After
	public void tearDown() {
		// Locale.setDefault is global to the JVM, so without this reset the German or Swedish
		// locale set by one test would leak into the next.
		Locale.setDefault(locale);
	}

	/** J4: the crops for the phone's language, area and year, then read from the database. */
	@Test
	public void listsCropsAndCachesThem() throws Exception {
		// Read before opening, so the check below shows that opening the screen made exactly one
		// English crop request.
		long before = StubServer.requests("crops=y&lang=en");
		ActivityController<TabSort> c = Screens.openTabSort();
		ListView list = c.get().getListView();
		assertEquals("Choose a crop", Screens.text(c.get(), R.id.textInfo));
		assertEquals(Arrays.asList("Spring barley", "Winter wheat"), Screens.rowTexts(list, R.id.cropTextName));
		assertEquals(before + 1, StubServer.requests("crops=y&lang=en"));

		// Opening Winter wheat and pressing Back must show the crops again with no new request,
		// which proves the list came from stored data.
		Screens.clickRow(list, 1);
		c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Screens.idle();
		assertEquals(Arrays.asList("Spring barley", "Winter wheat"), Screens.rowTexts(list, R.id.cropTextName));
		assertEquals(before + 1, StubServer.requests("crops=y&lang=en"));
	}

	/** J4: no crops in German falls back to English. */
	@Test
	public void germanFallsBackToEnglish() throws Exception {
		// Set before the activity opens, because the language is taken from the default locale at
		// that time.
		Locale.setDefault(Locale.GERMANY);
		long before = StubServer.requests("crops=y&lang=de");
		ActivityController<TabSort> c = Screens.openTabSort();
		assertEquals(Arrays.asList("Spring barley", "Winter wheat"), Screens.rowTexts(c.get().getListView(), R.id.cropTextName));
		// Exactly one German request is made, yet English names are shown, which is the fallback.
		assertEquals(before + 1, StubServer.requests("crops=y&lang=de"));
	}

	/** J4: after a language change the crops are downloaded again and stored in that language. */
	@Test
	public void languageChangeLoadsCropsInTheNewLanguage() throws Exception {
		ActivityController<TabSort> c = Screens.openTabSort();
		Locale.setDefault(new Locale("sv", "SE"));
		// Changing the locale alone is not enough here; the "changed" flag plus the trip through
		// the lifecycle make the return load Swedish names.
		PreferenceManager.getDefaultSharedPreferences(c.get()).edit().putString("changed", "true").commit();
		Screens.leaveAndReturn(c);
		assertEquals(Arrays.asList("Höstvete", "Vårkorn"), Screens.rowTexts(c.get().getListView(), R.id.cropTextName));
	}

	/** J3, J4: the server check and the downloads wait for the background executor. */
	@Test
	public void requestsRunOffTheUiThread() throws Exception {
		List<Runnable> queued = new ArrayList<Runnable>();
		// AsyncTask bodies are collected in the queue instead of run, so the check below proves
		// that opening the screen made no request on the calling thread.
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		long stamps = StubServer.requests("dbupdate=Y"), crops = StubServer.requests("crops=y");
		ActivityController<TabSort> c = Screens.openTabSort();
		assertEquals(stamps, StubServer.requests("dbupdate=Y"));
		// After the queue is drained, the stamp check and the crop download have each run once and
		// the list is filled.
		Screens.runAll(queued);
		assertEquals(stamps + 1, StubServer.requests("dbupdate=Y"));
		assertEquals(crops + 1, StubServer.requests("crops=y"));
		assertEquals(Arrays.asList("Spring barley", "Winter wheat"), Screens.rowTexts(c.get().getListView(), R.id.cropTextName));

		// Returning to the screen queues a new stamp check, and it stays pending until the queue
		// is drained again.
		Screens.leaveAndReturn(c);
		assertEquals(stamps + 1, StubServer.requests("dbupdate=Y"));
		Screens.runAll(queued);
		assertEquals(stamps + 2, StubServer.requests("dbupdate=Y"));
	}

	/** J3: the same stamp keeps the cache; a new one clears it and the return reloads. */
	@Test
	public void newServerStampClearsCachedData() throws Exception {
		ActivityController<TabSort> c = Screens.openTabSort();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c.get());
		// The first open stored the server's stamp, and the later checks compare against it.
		assertEquals("2012-03-01 08:00:00", prefs.getString("lastDownload", ""));
		long crops = StubServer.requests("crops=y"), years = StubServer.requests("years=y");

		// The stored stamp matches the server's, so returning fetches neither crops nor years.
		Screens.leaveAndReturn(c);
		assertEquals(crops, StubServer.requests("crops=y"));
		assertEquals(years, StubServer.requests("years=y"));

		// An older stored stamp no longer matches, so the return clears the cache, stores the
		// server's stamp again, fetches crops and years once each and resets "changed" to "false".
		prefs.edit().putString("lastDownload", "2011-11-11 11:11:11").commit();
		Screens.leaveAndReturn(c);
		assertEquals("2012-03-01 08:00:00", prefs.getString("lastDownload", ""));
		assertEquals(crops + 1, StubServer.requests("crops=y"));
		assertEquals(years + 1, StubServer.requests("years=y"));
		assertEquals("false", prefs.getString("changed", ""));
		assertEquals(Arrays.asList("Spring barley", "Winter wheat"), Screens.rowTexts(c.get().getListView(), R.id.cropTextName));
	}

	/** J5: a crop's varieties, the reference on blue; Back returns to the crops. */
	@Test
	public void tapOnCropListsItsVarieties() throws Exception {
		TabSort tabSort = Screens.openTabSort().get();
		ListView list = tabSort.getListView();
		Screens.clickRow(list, 1);
		assertEquals("Choose a variety of Winter wheat", Screens.text(tabSort, R.id.textInfo));
		assertEquals(WHEAT_VARIETIES, Screens.rowTexts(list, R.id.varietiesTextName));
		// Colors are opaque ARGB values: row 4 (Olivin) has the blue reference background and row
		// 0 has plain white.
		assertEquals(0xffc2d3eb, background(list, 4));
		assertEquals(0xffffffff, background(list, 0));
		assertEquals(WHEAT, PreferenceManager.getDefaultSharedPreferences(tabSort).getString("crops", ""));
		// In the variety view the Compare button is shown and the position button is hidden; Back
		// reverses both.
		assertEquals(View.VISIBLE, tabSort.findViewById(R.id.btnCompare).getVisibility());
		assertEquals(View.GONE, tabSort.findViewById(R.id.sortBtnGPS).getVisibility());

		tabSort.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Screens.idle();
		assertEquals("Choose a crop", Screens.text(tabSort, R.id.textInfo));
		assertEquals(View.VISIBLE, tabSort.findViewById(R.id.sortBtnGPS).getVisibility());
		assertEquals(Arrays.asList("Spring barley", "Winter wheat"), Screens.rowTexts(list, R.id.cropTextName));
	}

	/** J5: a crop with no varieties shows the found-nothing text and opens the drawer. */
	@Test
	public void cropWithoutVarietiesOpensDrawer() throws Exception {
		TabSort tabSort = Screens.openTabSort().get();
		// Row 0, Spring barley, has no varieties for the current settings, so the list ends up
		// empty.
		Screens.clickRow(tabSort.getListView(), 0);
		assertEquals(0, tabSort.getListView().getAdapter().getCount());
		// startsWith, because the message goes on past this sentence.
		assertTrue(Screens.text(tabSort, R.id.textSortError).startsWith("Found nothing for Spring barley with the selected settings."));
		SlidingDrawer drawer = tabSort.findViewById(R.id.slidingDrawer);
		assertTrue(drawer.isOpened());

		tabSort.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Screens.idle();
		// Back first closes the drawer and hides the error instead of leaving the screen.
		assertFalse(drawer.isOpened());
		assertEquals(View.GONE, tabSort.findViewById(R.id.textSortError).getVisibility());
	}

	/** J6: ticks saved in "checked", the sixth refused, and the Compare button. */
	@Test
	public void ticksChooseVarietiesToCompare() throws Exception {
		TabSort tabSort = Screens.openTabSort().get();
		ListView list = tabSort.getListView();
		Screens.clickRow(list, 1);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(tabSort);

		// With nothing ticked, Compare only shows a toast and starts no activity.
		tabSort.findViewById(R.id.btnCompare).performClick();
		assertEquals("You must select at least one variety", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(tabSort).getNextStartedActivity());

		// Ticking rows 0 to 4 saves five comma-separated ids in tick order; the prefix check shows
		// row 0's id first and row 1's next.
		for (int i = 0; i < 5; i++) {
			checkBox(list, i).performClick();
		}
		String five = prefs.getString("checked", "");
		assertEquals(5, five.split(",").length);
		assertTrue(five.startsWith("b2e4d6f8-0002-4000-8000-00000000a002,b2e4d6f8-0003"));

		// the sixth, twice: refused both times
		for (int i = 0; i < 2; i++) {
			// A fresh row is built on each pass, so the second refusal is also checked against the
			// rebuilt view.
			CheckBox sixth = checkBox(list, 5);
			sixth.performClick();
			assertFalse(sixth.isChecked());
			assertEquals("You can compare at most 5 varieties", ShadowToast.getTextOfLatestToast());
			assertEquals(five, prefs.getString("checked", ""));
		}

		// Unticking row 0 removes only the first id and keeps the others in order, so the expected
		// value is everything after the first comma.
		checkBox(list, 0).performClick();
		assertEquals(five.substring(five.indexOf(',') + 1), prefs.getString("checked", ""));

		tabSort.findViewById(R.id.btnCompare).performClick();
		Intent compare = shadowOf(tabSort).getNextStartedActivity();
		assertEquals(Compare.class.getName(), compare.getComponent().getClassName());
		// The intent carries no extras; the chosen ids are checked only in the "checked"
		// preference.
		assertEquals(null, compare.getExtras());
	}

	/** J18: the menu key toggles the drawer; the menu items and buttons navigate. */
	@Test
	public void menuAndDrawerNavigate() throws Exception {
		TabSort tabSort = Screens.openTabSort().get();
		SlidingDrawer drawer = tabSort.findViewById(R.id.slidingDrawer);
		assertFalse(drawer.isOpened());
		// The menu key acts on ACTION_UP and toggles the drawer; idling the looper for a second
		// lets its posted work run before the check.
		tabSort.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(drawer.isOpened());
		tabSort.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(drawer.isOpened());

		// Each assertStarted takes the next started activity off the queue, so these steps must
		// stay in this order.
		shadowOf(tabSort).clickMenuItem(R.id.menu_fav);
		assertStarted(tabSort, TabFav.class);
		shadowOf(tabSort).clickMenuItem(R.id.menu_inst);
		assertStarted(tabSort, TabMore.class);
		tabSort.findViewById(R.id.drawerBtnFav).performClick();
		assertStarted(tabSort, TabFav.class);
		tabSort.findViewById(R.id.drawerBtnMore).performClick();
		assertStarted(tabSort, TabMore.class);
		tabSort.findViewById(R.id.buttonFav).performClick();
		assertStarted(tabSort, TabFav.class);
	}

	/** J17: positioning off gives a dialog; a fix offers the nearest area; no fix hides the spinner. */
	@Test
	public void positionButtonOffersNearestArea() throws Exception {
		ActivityController<TabSort> c = Screens.openTabSort();
		TabSort tabSort = c.get();
		LocationManager lm = (LocationManager) tabSort.getSystemService(Context.LOCATION_SERVICE);
		View spinner = tabSort.findViewById(R.id.sortImgLoading);
		// With both providers off, the button shows a dialog; pressing its positive button leaves
		// the spinner hidden.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		tabSort.findViewById(R.id.sortBtnGPS).performClick();
		AlertDialog off = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(off.isShowing());
		off.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();
		assertEquals(View.GONE, spinner.getVisibility());

		// GPS is on but no location is sent, so the spinner stays visible until
		// UserLocation.TIMEOUT elapses on the looper.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		tabSort.findViewById(R.id.sortBtnGPS).performClick();
		assertEquals(View.VISIBLE, spinner.getVisibility());
		ShadowLooper.idleMainLooper(UserLocation.TIMEOUT, TimeUnit.MILLISECONDS);
		assertEquals(View.GONE, spinner.getVisibility());

		long crops = StubServer.requests("crops=y");
		tabSort.findViewById(R.id.sortBtnGPS).performClick();
		// A fix at 59.3, 18.0 leads to an offer naming Lake Malaren; accepting it stores the
		// area's id, fetches crops once more and narrows Winter wheat to two varieties.
		shadowOf(lm).simulateLocation(position(LocationManager.GPS_PROVIDER, 59.3, 18.0, 0));
		Screens.idle();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(offer).getMessage().toString().contains("Lake Malaren"));
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(tabSort);
		assertEquals("29af9ab4-f8c5-4adb-9a84-4598e58adc18", prefs.getString("area", ""));
		assertEquals(crops + 1, StubServer.requests("crops=y"));
		Screens.clickRow(tabSort.getListView(), 1);
		assertEquals(Arrays.asList("Harnesk", "Olivin"), Screens.rowTexts(tabSort.getListView(), R.id.varietiesTextName));
	}

	/** J17: with no fix in time, the newest last known position decides the area. */
	@Test
	public void noFixUsesNewestKnownPosition() throws Exception {
		TabSort tabSort = Screens.openTabSort().get();
		LocationManager lm = (LocationManager) tabSort.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// The GPS position has time 1000 and the network position time 2000, so the newer network
		// position decides, and the dialog names Scania.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, position(LocationManager.GPS_PROVIDER, 63.8, 20.3, 1000));
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, position(LocationManager.NETWORK_PROVIDER, 55.6, 13.0, 2000));
		tabSort.findViewById(R.id.sortBtnGPS).performClick();
		ShadowLooper.idleMainLooper(UserLocation.TIMEOUT, TimeUnit.MILLISECONDS);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Scania"));
	}

	/**
	 * The time is set because the no-fix path picks the newest last known position by it.
	 */
	private static Location position(String provider, double lat, double lng, long time) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(time);
		return location;
	}

	/**
	 * Only the class name is compared; getNextStartedActivity removes the intent it returns.
	 */
	private static void assertStarted(TabSort tabSort, Class<?> type) {
		assertEquals(type.getName(), shadowOf(tabSort).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Builds a new row with no view to reuse; the cast expects the row layout's background to be a
	 * plain ColorDrawable, otherwise it throws ClassCastException.
	 */
	private static int background(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((ColorDrawable) row.findViewById(R.id.varietiesRelLay).getBackground()).getColor();
	}

	/**
	 * The checkbox comes from a newly built row, so a click on it goes through whatever listener
	 * the adapter set on that view.
	 */
	private static CheckBox checkBox(ListView list, int position) {
		return list.getAdapter().getView(position, null, list).findViewById(R.id.varietiesCheckBoxCompare);
	}
}
