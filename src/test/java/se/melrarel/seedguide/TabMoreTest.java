/*
 * Tests the TabMore settings screen: the area and year spinners and what they store, the language
 * stored when tabs open early, clearing cached data behind a confirmation dialog, the map dialog,
 * the pages shown in WebViwer and the share chooser. TabMore is always reached from TabSort's
 * drawer button. Spinner rows are picked by the text in a cursor column rather than by position.
 * Some tests change the default locale, and it is restored after each one.
 */
package se.melrarel.seedguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.Spinner;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TabMoreTest {
	/**
	 * GUIDs that the preferences hold for the Lake Malaren area and for the 2011 and 2012 years.
	 */
	static final String LAKE = "29af9ab4-f8c5-4adb-9a84-4598e58adc18";
	static final String Y2011 = "5b0e7c1d-2f4a-4e8b-9c3d-1a2b3c4d5e6f";
	static final String Y2012 = "308e55a6-00f2-4147-96cc-b9449a445b4c";

	/**
	 * Captured when the instance is created, before its test runs, so tearDown can put it back.
	 */
	private final Locale locale = Locale.getDefault();

	@Before
	public void setUp() throws Exception {
		Screens.setUp();
	}

	@After
	public void tearDown() {
		// Runs even when an assertion failed, since several tests set German or Swedish.
		Locale.setDefault(locale);
	}

	static TabMore openTabMore(TabSort tabSort) {
		tabSort.findViewById(R.id.drawerBtnMore).performClick();
		return Screens.open(TabMore.class, tabSort).get();
	}

	/** Chooses the spinner's row that shows text, as a tap in its list would. */
	static void choose(Spinner spinner, String column, String text) {
		for (int i = 0; i < spinner.getCount(); i++) {
			// Spinner items are cursor rows positioned at i, so the column is read from the
			// current row.
			Cursor row = (Cursor) spinner.getItemAtPosition(i);
			if (row.getString(row.getColumnIndexOrThrow(column)).equals(text)) {
				// Idling lets the spinner's selection listener run, and that is when the choice is
				// stored, as the checks after each choose show.
				spinner.setSelection(i);
				Screens.idle();
				return;
			}
		}
		// If no row has that text, the test fails with the text as its message.
		throw new AssertionError(text);
	}

	static String selected(Spinner spinner, String column) {
		Cursor row = (Cursor) spinner.getSelectedItem();
		return row.getString(row.getColumnIndexOrThrow(column));
	}

	/** J12: the stored choice selected; new ones saved and marking "changed"; TabSort reloads. */
	@Test
	public void spinnersSaveAreaAndYear() throws Exception {
		ActivityController<TabSort> c = Screens.openTabSort();
		TabMore tabMore = openTabMore(c.get());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(tabMore);
		Spinner area = tabMore.findViewById(R.id.spinnerArea), year = tabMore.findViewById(R.id.spinnerYear);
		assertEquals(3, area.getCount());
		assertEquals("Scania", selected(area, "areaName"));
		assertEquals("2012", selected(year, "yearValue"));
		// "changed" starts as the text "false", and any new choice sets it to "true".
		assertEquals("false", prefs.getString("changed", ""));

		choose(area, "areaName", "Lake Malaren");
		assertEquals(LAKE, prefs.getString("area", ""));
		assertEquals("true", prefs.getString("changed", ""));
		// Choosing 2011 and then 2012 again shows that each choice is written at once.
		choose(year, "yearValue", "2011");
		assertEquals(Y2011, prefs.getString("year", ""));
		choose(year, "yearValue", "2012");
		assertEquals(Y2012, prefs.getString("year", ""));

		tabMore.finish();
		// Returning to TabSort resets "changed" to "false"; the crop tap then lists Lake Malaren's
		// varieties.
		Screens.leaveAndReturn(c);
		assertEquals("false", prefs.getString("changed", ""));
		Screens.clickRow(c.get().getListView(), 1);
		assertEquals(Arrays.asList("Harnesk", "Olivin"), Screens.rowTexts(c.get().getListView(), R.id.varietiesTextName));
	}

	/** J12: opened before TabSort's first load has run, the tabs store the phone's language. */
	@Test
	public void tabsOpenedBeforeTheFirstLoadStoreThePhonesLanguage() throws Exception {
		Locale.setDefault(Locale.GERMANY);
		// A queue that is never run keeps TabSort's first load from happening.
		ShadowPausedAsyncTask.overrideExecutor(new ArrayList<Runnable>()::add);
		TabSort tabSort = Screens.openTabSort().get();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(tabSort);
		openTabMore(tabSort);
		// With no load done, TabMore stores the locale's language code itself.
		assertEquals("de", prefs.getString("language", ""));

		// The key is removed so the check after opening TabFav shows that TabFav stores it too.
		prefs.edit().remove("language").commit();
		tabSort.findViewById(R.id.buttonFav).performClick();
		Screens.open(TabFav.class, tabSort);
		assertEquals("de", prefs.getString("language", ""));
	}

	/** J13: yes clears the cached data, downloads the settings again and closes; no does nothing. */
	@Test
	public void clearDataAsksFirst() throws Exception {
		TabSort tabSort = Screens.openTabSort().get();
		TabMore tabMore = openTabMore(tabSort);
		DbAdapter db = new DbAdapter(tabMore).open();
		long years = StubServer.requests("years=y");

		tabMore.findViewById(R.id.btnClearData).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button leaves TabMore open, the cached crops in place and no new request
		// sent.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Screens.idle();
		assertFalse(tabMore.isFinishing());
		// Two English crop rows are cached for that area GUID and the 2012 year.
		assertEquals(2, db.fetchCropFor("en", "24997a73-80f8-41ff-acfe-d830570b7269", Y2012).getCount());
		assertEquals(years, StubServer.requests("years=y"));

		tabMore.findViewById(R.id.btnClearData).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Yes empties the cache, downloads the settings again, which is one more years request,
		// and finishes TabMore.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();
		assertEquals("Data cleared", ShadowToast.getTextOfLatestToast());
		assertTrue(tabMore.isFinishing());
		assertEquals(0, db.fetchCropFor("en", "24997a73-80f8-41ff-acfe-d830570b7269", Y2012).getCount());
		assertEquals(years + 1, StubServer.requests("years=y"));
		// Years and areas are back after the fresh download, while the crop rows stay empty.
		assertEquals(2, db.fetchYear().getCount());
		assertEquals(3, db.fetchArea().getCount());
	}

	/** J14: the map dialog shows the map and closes. */
	@Test
	public void mapDialogOpensAndCloses() throws Exception {
		TabMore tabMore = openTabMore(Screens.openTabSort().get());
		tabMore.findViewById(R.id.btnMoreMap).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ImageView map = dialog.findViewById(R.id.imgDialogMoreMap);
		// Checks that the ImageView's drawable was made from R.drawable.map.
		assertEquals(R.drawable.map, shadowOf(map.getDrawable()).getCreatedFromResId());
		dialog.findViewById(R.id.btnDialogMoreMapClose).performClick();
		assertFalse(dialog.isShowing());
	}

	/** J15: about, FAQ and help open WebViwer on the page for the phone's language. */
	@Test
	public void pagesOpenForTheLanguage() throws Exception {
		TabMore tabMore = openTabMore(Screens.openTabSort().get());
		// Each button opens its own page in English. Swedish and German pick other pages, chosen
		// from the default locale at the time of the click.
		assertEquals("http://www.vendor.example/?p=1192", page(tabMore, R.id.btnAbout));
		assertEquals("http://www.vendor.example/?p=1194", page(tabMore, R.id.btnMoreQuestion));
		assertEquals("http://www.vendor.example/?p=1193", page(tabMore, R.id.btnMoreHelp));
		// The locale changes without reopening TabMore, so the page is chosen on each click.
		Locale.setDefault(new Locale("sv", "SE"));
		assertEquals("http://www.vendor.example/?p=1188", page(tabMore, R.id.btnAbout));
		Locale.setDefault(Locale.GERMANY);
		assertEquals("http://www.vendor.example/?p=1197", page(tabMore, R.id.btnMoreHelp));
	}

	/** J16: the mail chooser carries the subject and the text. */
	@Test
	public void tellAFriendOpensMailChooser() throws Exception {
		TabMore tabMore = openTabMore(Screens.openTabSort().get());
		tabMore.findViewById(R.id.btnMoreTip).performClick();
		Intent chooser = shadowOf(tabMore).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("text/plain", mail.getType());
		assertEquals("Seedguide", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// Only the start of the text is checked, and it is Swedish even in the English locale.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hej! \nTa en titt"));
	}

	/** Presses the button; WebViwer, started with the intent, loads the page it names. */
	private static String page(TabMore tabMore, int button) {
		tabMore.findViewById(button).performClick();
		WebViwer viewer = Screens.open(WebViwer.class, tabMore).get();
		WebView web = viewer.findViewById(R.id.webViewer);
		// WebViwer loads exactly the URL its intent carries, so the returned address is the one
		// TabMore chose.
		assertEquals(viewer.getIntent().getStringExtra("URL"), shadowOf(web).getLastLoadedUrl());
		return shadowOf(web).getLastLoadedUrl();
	}
}
