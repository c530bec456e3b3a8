/*
 * Drives the Compare screen end to end. Each test opens TabSort through Splash, taps the crop row
 * and then one variety or ticks several, and checks the texts, the results table, the stored
 * favourites and the requests counted by the server. Because setUp makes AsyncTasks run on the
 * calling thread, every load has finished when a helper returns. Tables are compared as strings
 * built by table(), one string per row.
 */
package se.melrarel.seedguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CompareTest {

	@Before
	public void setUp() throws Exception {
		// Starts the server once per run and makes background tasks run inline. The tests rely on
		// that to read results right after a click.
		Screens.setUp();
	}

	/** Opens the wheat varieties and taps the one at position (0 Ellvis, SC). */
	static Compare openOne(TabSort tabSort, int position) {
		// Tapping row 1 replaces the crop rows with that crop's varieties in the same list, so the
		// next tap picks a variety.
		Screens.clickRow(tabSort.getListView(), 1);
		Screens.clickRow(tabSort.getListView(), position);
		// Tapping a variety makes TabSort start Compare. open builds Compare from that intent
		// after checking its class.
		return Screens.open(Compare.class, tabSort).get();
	}

	/** Ticks the wheat varieties at the positions, in that order, and presses Compare. */
	static Compare openSeveral(TabSort tabSort, int... positions) {
		ListView list = tabSort.getListView();
		Screens.clickRow(list, 1);
		for (int position : positions) {
			// A fresh row view is built for the position and its checkbox is clicked, though the
			// view is never attached to the list. The ticking order carries through: ticking 4, 0,
			// 1 gives the title "Olivin, Ellvis and Harnesk".
			list.getAdapter().getView(position, null, list).findViewById(R.id.varietiesCheckBoxCompare).performClick();
		}
		tabSort.findViewById(R.id.btnCompare).performClick();
		return Screens.open(Compare.class, tabSort).get();
	}

	/** The table's rows, each as its cells' texts joined by "|". */
	static List<String> table(Compare compare) {
		// Every child must be a TableRow whose cells are all TextViews, or the casts throw.
		TableLayout table = compare.findViewById(R.id.tableCompare);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < table.getChildCount(); i++) {
			TableRow row = (TableRow) table.getChildAt(i);
			StringBuilder sb = new StringBuilder();
			for (int j = 0; j < row.getChildCount(); j++) {
				// There is no separator before the first cell, so a header row with four empty
				// cells after the name reads "Treated|Ellvis||||".
				sb.append(j == 0 ? "" : "|").append(((TextView) row.getChildAt(j)).getText());
			}
			rows.add(sb.toString());
		}
		return rows;
	}

	static Cursor favourites(Compare compare) {
		// A new DbAdapter is opened on the activity for each call. The tests read the first row
		// straight away without moving the cursor.
		return new DbAdapter(compare).open().fetchFav();
	}

	/** J7: one variety's texts and its results in sections; opened again, read from the cache. */
	@Test
	public void comparesOneVariety() throws Exception {
		TabSort tabSort = Screens.openTabSort().get();
		// Only URLs containing "variety=" are counted. The count is taken before opening, so the
		// check below proves exactly one fetch.
		long before = StubServer.requests("variety=");
		Compare compare = openOne(tabSort, 0);
		assertEquals("Ellvis", Screens.text(compare, R.id.textCompareTitle));
		assertEquals("High yield", Screens.text(compare, R.id.textCompareSortInfo));
		assertEquals(View.VISIBLE, compare.findViewById(R.id.compareImgSseed).getVisibility());
		assertEquals("Winter wheat", Screens.text(compare, R.id.textCompareCrop));
		assertEquals("Scania, 2012", Screens.text(compare, R.id.CompareBtnAreaYear));
		assertEquals(View.VISIBLE, compare.findViewById(R.id.compareRLAreaYear).getVisibility());
		assertEquals("Reference:Olivin", Screens.text(compare, R.id.textCompareSortMatare));
		assertEquals("Source: official variety trials", Screens.text(compare, R.id.textCompareSource));
		// Sections come in the order Treated, Untreated, Illness. Each is opened by a header row
		// naming the variety, with that section's parameter rows under it.
		List<String> expected = Arrays.asList("Treated|Ellvis||||", "Yield, rel|106 (9850)", "Protein, %|11.2",
				"Untreated|Ellvis||||", "Yield|103 (7920)", "Illness|Ellvis||||", "Mildew|3");
		assertEquals(expected, table(compare));
		assertEquals(before + 1, StubServer.requests("variety="));

		// A second Compare is built from the same intent. The unchanged request count afterwards
		// shows its results came from the cache, not the server.
		Compare again = Robolectric.buildActivity(Compare.class, compare.getIntent()).setup().get();
		Screens.idle();
		assertEquals(expected, table(again));
		assertEquals(before + 1, StubServer.requests("variety="));
	}

	/** J7: a variety without SC keeps the mark hidden. */
	@Test
	public void hidesScMarkForOtherVarieties() throws Exception {
		Compare compare = openOne(Screens.openTabSort().get(), 4);
		assertEquals("Olivin", Screens.text(compare, R.id.textCompareTitle));
		// GONE rather than INVISIBLE, so the mark takes no space in the layout.
		assertEquals(View.GONE, compare.findViewById(R.id.compareImgSseed).getVisibility());
	}

	/** J8: several varieties; two columns in portrait, the reference's bold; all in landscape. */
	@Test
	public void comparesSeveralVarieties() throws Exception {
		TabSort tabSort = Screens.openTabSort().get();
		Compare compare = openSeveral(tabSort, 4, 0, 1);
		// The several-varieties intent carries no extras at all.
		assertEquals(null, compare.getIntent().getExtras());
		assertEquals("You are comparing", Screens.text(compare, R.id.textCompareTitle));
		// In portrait the info line adds a hint when more than two varieties are chosen, and the
		// table keeps only the first two value columns.
		assertEquals("Olivin, Ellvis and Harnesk. Comparing more than 2: turn the phone sideways to see them all",
				Screens.text(compare, R.id.textCompareSortInfo));
		List<String> rows = table(compare);
		assertEquals("Treated|Olivin|Ellvis|||", rows.get(0));
		assertEquals("Yield, rel|100 (9850)|106 (9850)", rows.get(1));
		TableRow row = (TableRow) ((TableLayout) compare.findViewById(R.id.tableCompare)).getChildAt(1);
		// Cell 1 holds the first value column, which belongs to Olivin, the reference named on the
		// single-variety screen. It is bold while the others are not.
		assertTrue(bold(row.getChildAt(1)));
		assertFalse(bold(row.getChildAt(2)));

		// The landscape qualifier holds for the rest of this test. The Compare built afterwards
		// shows all three columns and no hint.
		RuntimeEnvironment.setQualifiers("+land");
		Compare landscape = Robolectric.buildActivity(Compare.class, compare.getIntent()).setup().get();
		Screens.idle();
		assertEquals("Olivin, Ellvis and Harnesk", Screens.text(landscape, R.id.textCompareSortInfo));
		assertEquals("Treated|Olivin|Ellvis|Harnesk||", table(landscape).get(0));
		assertEquals("Yield, rel|100 (9850)|106 (9850)|98 (9850)", table(landscape).get(1));
	}

	/** J9: the favourite button saves the view with its varieties, and deletes it when pressed again. */
	@Test
	public void favouriteButtonTogglesFavourite() throws Exception {
		TabSort tabSort = Screens.openTabSort().get();
		Compare one = openOne(tabSort, 0);
		// The same button saves when the view is not yet a favourite and deletes when it is; the
		// toast tells which happened.
		one.findViewById(R.id.compareBtnFav).performClick();
		assertEquals("Favourite saved!", ShadowToast.getTextOfLatestToast());
		Cursor fav = favourites(one);
		assertEquals(1, fav.getCount());
		// BoolCompare is stored as the text "false" for a single variety and "true" for several.
		assertEquals("false", fav.getString(fav.getColumnIndexOrThrow("BoolCompare")));
		assertEquals("Winter wheat", fav.getString(fav.getColumnIndexOrThrow("cropName")));
		// Column 0 of the favourite row is the key used to look up its variety rows.
		Cursor vars = new DbAdapter(one).open().fetchFavVar(fav.getLong(0));
		assertEquals("Ellvis", vars.getString(vars.getColumnIndexOrThrow("varietiesName")));

		one.findViewById(R.id.compareBtnFav).performClick();
		assertEquals("Favourite deleted!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, favourites(one).getCount());
		// Deleting removes the favourite's variety rows as well as the favourite.
		assertEquals(0, new DbAdapter(one).open().fetchFavVar(fav.getLong(0)).getCount());
		one.findViewById(R.id.compareBtnFav).performClick();
		assertEquals("Favourite saved!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, favourites(one).getCount());
		// The fourth press deletes it again, so the several-variety favourite saved below is the
		// only one in the table.
		one.findViewById(R.id.compareBtnFav).performClick();

		// Back returns TabSort to the crop list, so openSeveral's first tap on row 1 opens the
		// wheat varieties again.
		tabSort.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Compare several = openSeveral(tabSort, 4, 0, 1);
		several.findViewById(R.id.compareBtnFav).performClick();
		fav = favourites(several);
		assertEquals("true", fav.getString(fav.getColumnIndexOrThrow("BoolCompare")));
		// There is one variety row per ticked variety: three for positions 4, 0 and 1.
		assertEquals(3, new DbAdapter(several).open().fetchFavVar(fav.getLong(0)).getCount());
	}

	/** J10: favourites listed, opened on their own area and year, deleted on a long press. */
	@Test
	public void favouritesListOpenAndDelete() throws Exception {
		TabSort tabSort = Screens.openTabSort().get();
		// Two favourites result: a comparison of Olivin and Ellvis, and Harnesk on its own.
		openSeveral(tabSort, 4, 0).findViewById(R.id.compareBtnFav).performClick();
		Screens.clickRow(tabSort.getListView(), 1);
		Screens.clickRow(tabSort.getListView(), 1);
		Screens.open(Compare.class, tabSort).get().findViewById(R.id.compareBtnFav).performClick();

		tabSort.findViewById(R.id.buttonFav).performClick();
		TabFav tabFav = Screens.open(TabFav.class, tabSort).get();
		ListView list = tabFav.getListView();
		// A single favourite is named by its variety and described by its crop. A comparison is
		// named by its crop and described by its varieties.
		assertEquals(Arrays.asList("Harnesk", "Winter wheat"), Screens.rowTexts(list, R.id.favTextName));
		assertEquals(Arrays.asList("Winter wheat", "Olivin, Ellvis"), Screens.rowTexts(list, R.id.favTextInfo));
		assertEquals(Arrays.asList("2012 - Scania", "2012 - Scania"), Screens.rowTexts(list, R.id.favTextYearArea));

		// the settings change; the favourite still opens on its own area and year
		PreferenceManager.getDefaultSharedPreferences(tabFav).edit()
				.putString("year", "5b0e7c1d-2f4a-4e8b-9c3d-1a2b3c4d5e6f").commit();
		// Row 1 is the Olivin and Ellvis comparison. It opens on its stored Scania 2012, although
		// the "year" preference now holds the 2011 year.
		Screens.clickRow(list, 1);
		ActivityController<Compare> opened = Screens.open(Compare.class, tabFav);
		Compare compare = opened.get();
		assertEquals("You are comparing", Screens.text(compare, R.id.textCompareTitle));
		assertEquals("Scania, 2012", Screens.text(compare, R.id.CompareBtnAreaYear));
		assertEquals("Yield, rel|100 (9850)|106 (9850)", table(compare).get(1));

		// A long press on the first row opens the context menu, and its item 0 deletes that
		// favourite.
		list.showContextMenuForChild(list.getChildAt(0));
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(menu).clickOnItem(0);
		Screens.idle();
		assertEquals(Arrays.asList("Winter wheat"), Screens.rowTexts(list, R.id.favTextName));

		// the favourite's variety rows gone when it reloads for a new area or year: a toast, and
		// Compare closes
		compare.findViewById(R.id.CompareBtnAreaYear).performClick();
		// Every favourite variety row is deleted straight in the database file while Compare is
		// away, so the reload on return finds none.
		tabFav.openOrCreateDatabase("scandinavianSeed", 0, null).delete("tblFavVar", null, null);
		// Returning runs the reload that the area/year click above set up.
		Screens.leaveAndReturn(opened);
		assertTrue(compare.isFinishing());
		assertEquals("Something went wrong when loading favourites", ShadowToast.getTextOfLatestToast());
	}

	/** J11: the area/year button's round trip through TabMore reloads Compare. */
	@Test
	public void areaYearButtonReloadsWithNewSettings() throws Exception {
		TabSort tabSort = Screens.openTabSort().get();
		Screens.clickRow(tabSort.getListView(), 1);
		Screens.clickRow(tabSort.getListView(), 0);
		ActivityController<Compare> c = Screens.open(Compare.class, tabSort);
		Compare compare = c.get();
		// Compare asks for sensor orientation and keeps it across a pause and resume.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, compare.getRequestedOrientation());
		Screens.leaveAndReturn(c);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, compare.getRequestedOrientation());
		compare.findViewById(R.id.CompareBtnAreaYear).performClick();
		TabMore tabMore = Screens.open(TabMore.class, compare).get();
		// Choosing 2011 in TabMore stores the year at once. Finishing TabMore brings Compare back,
		// and Compare reloads.
		TabMoreTest.choose((Spinner) tabMore.findViewById(R.id.spinnerYear), "yearValue", "2011");
		tabMore.finish();

		Screens.leaveAndReturn(c);
		assertEquals("Scania, 2011", Screens.text(compare, R.id.CompareBtnAreaYear));
		// The 2011 results differ from 2012's, including an extra Lodging row, which shows the
		// table was rebuilt rather than kept.
		assertEquals(Arrays.asList("Treated|Ellvis||||", "Yield, rel|104 (9410)", "Protein, %|11.4", "Lodging, %|1",
				"Untreated|Ellvis||||", "Yield|102 (7500)", "Illness|Ellvis||||", "Mildew|2"), table(compare));
	}

	/** J11: in German the new year's crops and varieties fall back to English, as the results do. */
	@Test
	public void areaYearChangeInGermanFallsBack() throws Exception {
		Locale locale = Locale.getDefault();
		// This changes the JVM's default locale; the finally block restores it so later tests run
		// in English.
		Locale.setDefault(Locale.GERMANY);
		try {
			TabSort tabSort = Screens.openTabSort().get();
			Screens.clickRow(tabSort.getListView(), 1);
			Screens.clickRow(tabSort.getListView(), 0);
			ActivityController<Compare> c = Screens.open(Compare.class, tabSort);
			c.get().findViewById(R.id.CompareBtnAreaYear).performClick();
			TabMore tabMore = Screens.open(TabMore.class, c.get()).get();
			TabMoreTest.choose((Spinner) tabMore.findViewById(R.id.spinnerYear), "yearValue", "2011");
			tabMore.finish();

			// the requests wait for the background executor, off the UI thread
			List<Runnable> queued = new ArrayList<Runnable>();
			// From here AsyncTasks are queued instead of run, so the check below shows that
			// nothing was fetched during the resume itself.
			ShadowPausedAsyncTask.overrideExecutor(queued::add);
			long crops = StubServer.requests("crops=y&lang=de");
			Screens.leaveAndReturn(c);
			// No request has gone out yet, because the crop fetch is still waiting in the queue.
			assertEquals(crops, StubServer.requests("crops=y&lang=de"));
			// The queued tasks run in order, with the main looper idled after each, so their
			// results reach the screen.
			Screens.runAll(queued);
			assertEquals(crops + 1, StubServer.requests("crops=y&lang=de"));
			// The German request was made once, yet the crop name, title and results shown are the
			// English ones.
			assertEquals("Winter wheat", Screens.text(c.get(), R.id.textCompareCrop));
			assertEquals("Ellvis", Screens.text(c.get(), R.id.textCompareTitle));
			assertEquals("Yield, rel|104 (9410)", table(c.get()).get(1));
		} finally {
			Locale.setDefault(locale);
		}
	}

	/** J10: no favourites gives a toast. */
	@Test
	public void noFavouritesGivesToast() throws Exception {
		TabSort tabSort = Screens.openTabSort().get();
		tabSort.findViewById(R.id.drawerBtnFav).performClick();
		TabFav tabFav = Screens.open(TabFav.class, tabSort).get();
		// The adapter is set but has no rows; the toast is the only message.
		assertEquals(0, tabFav.getListView().getAdapter().getCount());
		assertEquals("You have no favourites yet", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * True when the cell's typeface has the bold bit set; a null typeface counts as not bold.
	 */
	private static boolean bold(View cell) {
		Typeface typeface = ((TextView) cell).getTypeface();
		// Masking with BOLD makes BOLD_ITALIC count as bold too.
		return typeface != null && (typeface.getStyle() & Typeface.BOLD) != 0;
	}
}
