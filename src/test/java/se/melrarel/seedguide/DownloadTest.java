/*
 * Tests the download layer against the request-logging server: settings that fill the database
 * tables once, a crop's varieties appended once per language, and JSONfunctions turning failures
 * into null or an empty string. Requests are counted through StubServer's log, so each test
 * compares counts taken before and after rather than absolute numbers. The database persists
 * across calls within a test, which is what lets the second calls find filled tables.
 */
package se.melrarel.seedguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	private Context context;

	@Before
	public void setUp() throws Exception {
		// Starts the server and sets the proxy properties; this must happen before any request.
		StubServer.start();
		context = RuntimeEnvironment.getApplication();
	}

	/** J2: years, areas with their points and languages, once; the latest year becomes "year". */
	@Test
	public void downloadSettingFillsEmptyTablesOnce() throws Exception {
		long before = StubServer.requests("appproxy/default.aspx");
		DownloadSettings.downloadSetting(context, "sv");
		// The first call fills the empty tables with exactly two requests to the proxy page.
		assertEquals(before + 2, StubServer.requests("appproxy/default.aspx"));

		DbAdapter db = new DbAdapter(context).open();
		assertEquals(2, count(db.fetchYear()));
		Cursor areas = db.fetchArea();
		assertEquals(3, areas.getCount());
		assertEquals("Mälardalen", areas.getString(areas.getColumnIndexOrThrow("areaName")));
		assertEquals(4, count(db.fetchGPS()));
		assertEquals(3, count(db.fetchLanguage()));
		// This value is the 2012 year's GUID, the later of the two years.
		assertEquals("308e55a6-00f2-4147-96cc-b9449a445b4c",
				PreferenceManager.getDefaultSharedPreferences(context).getString("year", ""));

		// A second call finds the tables filled and makes no request, and the language count stays
		// at 3, so nothing is added twice.
		DownloadSettings.downloadSetting(context, "sv");
		assertEquals(before + 2, StubServer.requests("appproxy/default.aspx"));
		assertEquals(3, count(db.fetchLanguage()));
		db.close();
	}

	/** J19: the crop's varieties for the stored settings are appended once. */
	@Test
	public void getCropAppendsVarietiesOnce() throws Exception {
		String wheat = "a1f3c5e7-0001-4000-8000-00000000c001";
		ArrayList<crops> list = new ArrayList<crops>();
		// Wheat is the second entry, so the lookup has to pass over the first.
		for (String guid : new String[] { "a1f3c5e7-0002-4000-8000-00000000c002", wheat }) {
			crops c = new crops();
			c.setGuidCrops(guid);
			list.add(c);
		}
		long before = StubServer.requests("crop=" + wheat);

		crops crop = crops.getCrop(wheat, list, context);
		// assertSame shows getCrop returns the list's own object and fills its variety list in
		// place.
		assertSame(list.get(1), crop);
		assertEquals(2, crop.getArrVarieties().size());
		assertEquals("Harnesk", crop.getArrVarieties().get(1).getStrName());
		assertEquals("29af9ab4-f8c5-4adb-9a84-4598e58adc18", crop.getArrVarieties().get(1).getGuidArea());
		// The other crop is left untouched.
		assertEquals(0, list.get(0).getArrVarieties().size());

		// With the same language and settings, there is no new request and no duplicated variety.
		crops.getCrop(wheat, list, context);
		assertEquals(2, crop.getArrVarieties().size());
		assertEquals(before + 1, StubServer.requests("crop=" + wheat));

		// A different stored language makes getCrop fetch again and append: 2 + 2 = 4 varieties,
		// and one more request.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("language", "sv").commit();
		crops.getCrop(wheat, list, context);
		assertEquals(4, crop.getArrVarieties().size());
		assertEquals(before + 2, StubServer.requests("crop=" + wheat));

		// a GUID that is not in the list, or an empty list, gives no crop
		assertNull(crops.getCrop("a1f3c5e7-0009-4000-8000-00000000c009", list, context));
		// A miss leaves the existing crop's varieties as they were.
		assertEquals(4, crop.getArrVarieties().size());
		assertNull(crops.getCrop(wheat, new ArrayList<crops>(), context));
	}

	/** A 404 or a body that is no JSON object gives null; no server gives null and "". */
	@Test
	public void failedRequestsGiveNullOrEmpty() throws Exception {
		String stamp = "http://db.example/AppProxy/Default.aspx?dbupdate=Y";
		// The stamp URL answers with plain text, so parsing it as JSON gives null while
		// getStringfromURL returns the trimmed text.
		assertEquals(null, JSONfunctions.getJSONfromURL(context, "http://db.example/AppProxy/?crops=y&lang=de"));
		assertEquals(null, JSONfunctions.getJSONfromURL(context, stamp));
		assertEquals("2012-03-01 08:00:00", JSONfunctions.getStringfromURL(context, stamp));

		String port = System.getProperty("http.proxyPort");
		// Port 1 makes every proxied connection fail, which covers the exception path: "" for
		// text, null for JSON.
		System.setProperty("http.proxyPort", "1");
		try {
			assertEquals("", JSONfunctions.getStringfromURL(context, stamp));
			assertEquals(null, JSONfunctions.getJSONfromURL(context, "http://db.example/AppProxy/?crops=y&lang=en"));
		} finally {
			// Restores the port so later tests still reach the server.
			System.setProperty("http.proxyPort", port);
		}
	}

	/**
	 * Reads the count and closes the cursor, so the checks leave no cursor open.
	 */
	private static int count(Cursor cursor) {
		int n = cursor.getCount();
		cursor.close();
		return n;
	}
}
