/*
 * Shows a table that compares parameter values for a chosen set of seed varieties of one crop, in
 * one area and year. onCreate wires the buttons, and loadSettings fills the language, area, year
 * and crop keys and arrChecked from intent extras, a stored favourite or shared preferences.
 * GetData then works on a worker thread: readCorps, readVarieties and loadData fill the local
 * database from the web service when it has no rows, and loadData builds arrParaAll with one
 * parameter list per entry of arrChecked, in the same order. Back on the UI thread,
 * loadDataToTable reads names from the database and turns arrParaAll into header and value rows.
 * Returning from the area/year screen with boolChangeSettings set clears the lists and the table
 * and runs the whole load again.
 */
package se.melrarel.seedguide;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Compare extends Activity {

	/**
	 * Holds the last JSON response fetched by loadData, readVarieties or readCorps. Each request
	 * overwrites it, and null is taken to mean the request returned nothing, which starts the
	 * language fallback.
	 */
	JSONObject objJson;

	/**
	 * Crop and variety names read from the database just before toggleFav writes a favourite.
	 * loadDataToTable also stores the crop name here.
	 */
	String strCropName;
	String strVarName;
	/**
	 * Id of the favourite being shown, or 0 when none is. loadSettings sets it from the "Favorit"
	 * extra and toggleFav switches it between a new id and 0, so its value decides whether the
	 * star button saves or deletes.
	 */
	long longFavId = 0;

	/**
	 * Variety GUIDs to compare. Their order sets the column order and matches the index of each
	 * list in arrParaAll.
	 */
	ArrayList<String> arrChecked;
	/**
	 * Crop key used in every database query and service request.
	 */
	String strLoadCorpsGUID;
	String strLoadAreaGUID;
	String strLoadYearGUID;
	/**
	 * Holds a language code such as "en", "sv" or "de", as loadSettings writes it, and it is sent
	 * as the lang parameter.
	 */
	String strLoadLangGUID;

	/**
	 * Set when the area/year button opens the settings screen. onResume reloads only when it is
	 * true, and loadSettings reads it to take a favourite's area and year from preferences instead
	 * of from the favourite.
	 */
	Boolean boolChangeSettings = false;

	/**
	 * Opened and closed around each piece of work instead of being held open. Several methods open
	 * it again in a catch block and retry, for the case where it was closed by an earlier step.
	 */
	DbAdapter dbAdapter;
	ImageView imgLoading;
	Button btnAreaYear;
	RelativeLayout rlAreaYear;
	Animation spinnerAnimation;
	ImageButton compareBtnFav;

	// lagrar parameters för alla sorter i en array
	ArrayList<ArrayList<parameters>> arrParaAll = new ArrayList<ArrayList<parameters>>();

	String TAG = "Compare";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.compare);
		// spara inte undan favorit id som default
		longFavId = 0;
		// The adapter has to exist before loadSettings, which opens it to read favourites.
		dbAdapter = new DbAdapter(this);

		// Runs before GetData, because onPreExecute uses imgLoading and spinnerAnimation and
		// onPostExecute uses rlAreaYear and btnAreaYear.
		connectButton();
		loadSettings();
		// loadSettings finishes the activity when a favourite has no varieties; nothing is loaded.
		if (!isFinishing()) {
			new GetData().execute();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// False on the first resume after onCreate, so the load that onCreate started is not
		// repeated.
		if (boolChangeSettings) {
			// rensar befintlig array
			arrParaAll.clear();

			// rensa tabel med data
			TableLayout tl = (TableLayout) findViewById(R.id.tableCompare);
			// loadData appends to arrParaAll and loadDataToTable appends rows, so both must be
			// emptied first. Otherwise the old lists would stay at the front, and index 0 to 4
			// would still point to the earlier selection.
			tl.removeAllViews();

			// hämta hem ändrade inställningar
			loadSettings();
			Log.d(TAG, strLoadAreaGUID + " " + strLoadCorpsGUID + " "
					+ strLoadLangGUID + " " + strLoadYearGUID);

			// Cleared before the new load so that a later resume without a settings change does
			// not reload.
			boolChangeSettings = false;

			// hämta hem data; GetData first caches the crops and varieties for the new area and year.
			// Nothing is loaded when loadSettings finished the activity.
			if (!isFinishing()) {
				new GetData().execute();
			}
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// A failure to close is only logged, so the activity is still destroyed.
			dbAdapter.close();
		} catch (Exception e) {
			Log.d(TAG, "Fel vid stägning av Compare.java " + e);
		}

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	// +--------------------------------------------------------+
	// | Läser inställningarna och ev. data som skickats med
	// +--------------------------------------------------------+
	private void loadSettings() {

		// The selection comes from one of three sources: a single "Varieties" extra, a "Favorit"
		// id extra, or with no extras the "crops" and "checked" preferences. Area and year come
		// from the favourite or from preferences, and the hard-coded GUIDs are used when the
		// preferences hold none.
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// A new list on each call, so a reload replaces the selection instead of adding to it.
		arrChecked = new ArrayList<String>();
		strLoadLangGUID = prefs.getString("language", "");

		// välj språk efter telefonen om inget språk är valt
		if (prefs.getString("language", "") == "") {
			SharedPreferences.Editor editor = prefs.edit();

			// Maps the device language's English display name to a code. For example "German"
			// gives "de", and any language other than English, Swedish or German gives "en".
			if (Locale.getDefault().getDisplayLanguage(Locale.ENGLISH).equals("English"))
				editor.putString("language", "en");
			else if (Locale.getDefault().getDisplayLanguage(Locale.ENGLISH).equals("Swedish"))
				editor.putString("language", "sv");
			else if (Locale.getDefault().getDisplayLanguage(Locale.ENGLISH).equals("German"))
				editor.putString("language", "de");
			else
				editor.putString("language", "en");

			// commit writes the choice at once, and the next line reads it back into
			// strLoadLangGUID.
			editor.commit();
			strLoadLangGUID = prefs.getString("language", "");
		}

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Opened for both extras branches and closed again after the if/else.
			dbAdapter.open();
			// hämta hem favoriter
			if (extras.getString("Varieties") == null) {
				// With no "Varieties" extra the activity was opened from a favourite.
				// Bundle.getLong returns 0 when the key is missing, which is the same value as "no
				// favourite".
				longFavId = extras.getLong("Favorit");
				Cursor c = dbAdapter.fetchFavFromId(longFavId);
				startManagingCursor(c);

				// The crop of a favourite always comes from the favourite row, even after the user
				// has changed the area or year.
				strLoadCorpsGUID = c.getString(c
						.getColumnIndexOrThrow("CropGUID"));
				stopManagingCursor(c);
				c.close();

				// område och år tas från favoriten om inställningarna inte
				// ändrats
				if (!boolChangeSettings) {
					// The area and year are taken from the cursor's current row of the favourite's
					// variety rows, and all its varieties are stored with the same pair.
					c = dbAdapter.fetchFavVar(longFavId);
					startManagingCursor(c);

					strLoadAreaGUID = c.getString(c
							.getColumnIndexOrThrow("AreaGUID"));
					strLoadYearGUID = c.getString(c
							.getColumnIndexOrThrow("YearGUID"));
					stopManagingCursor(c);
					c.close();
				} else {
					// After the user changed the area or year, a favourite's varieties are shown
					// for the area and year in the preferences.
					strLoadAreaGUID = prefs.getString("area",
							"24997a73-80f8-41ff-acfe-d830570b7269");
					strLoadYearGUID = prefs.getString("year",
							"308e55a6-00f2-4147-96cc-b9449a445b4c");
				}

				// läs in varieties till array
				c = dbAdapter.fetchFavVar(longFavId);
				// kontrollera om data finns för favoriten
				if (c.getCount() > 0) {
					startManagingCursor(c);
					String strChecked;

					// A do-while, so the current row is read before moveToNext. Each row adds its
					// VarietiesGUID, and a row that fails to read is logged and skipped.
					do {
						try {
							strChecked = String
									.valueOf(c.getString(c
											.getColumnIndexOrThrow("VarietiesGUID")));
							arrChecked.add(strChecked);
						} catch (Exception e) {
							Log.e(TAG, "fel vid läsning av favorit till array ",
									e);
						}
					} while (c.moveToNext());
				} else {
					// favoriten saknar sorter
					Toast.makeText(this,
							R.string.something_went_wrong_when_loading_favorites,
							Toast.LENGTH_SHORT).show();
					// The favourite has no variety rows. finish() ends the activity, and onCreate
					// and onResume check isFinishing before starting GetData.
					dbAdapter.close();
					finish();
				}
				stopManagingCursor(c);
				c.close();

			} else {
				// annars läs från tidigare inställningar i appen
				strLoadAreaGUID = prefs.getString("area",
						"24997a73-80f8-41ff-acfe-d830570b7269");
				strLoadYearGUID = prefs.getString("year",
						"308e55a6-00f2-4147-96cc-b9449a445b4c");
				strLoadCorpsGUID = prefs.getString("crops", "");
				// One variety from the extras, so arrChecked holds a single entry and the header
				// shows that variety's details.
				String strChecked = extras.getString("Varieties");
				arrChecked.add(strChecked);
			}
			dbAdapter.close();
		} else {
			// No extras: the previous selection is read from preferences.
			strLoadAreaGUID = prefs.getString("area",
					"24997a73-80f8-41ff-acfe-d830570b7269");
			strLoadYearGUID = prefs.getString("year",
					"308e55a6-00f2-4147-96cc-b9449a445b4c");
			strLoadCorpsGUID = prefs.getString("crops", "");

			// lägg de som finns sparade i settings till arrayen
			String[] tempArr = prefs.getString("checked", "").split(",");
			// "checked" is a comma-separated list and each part is trimmed, so "a, b" gives ["a",
			// "b"]. An empty preference gives one empty string, because splitting "" yields a
			// one-element array.
			for (String s : tempArr)
				arrChecked.add(s.trim());
		}
	}

	private void connectButton() {
		imgLoading = (ImageView) findViewById(R.id.sortImgLoading);
		// Hidden until GetData starts the spinner.
		imgLoading.setVisibility(View.GONE);
		// Loaded once and reused by every GetData run.
		spinnerAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);

		rlAreaYear = (RelativeLayout) findViewById(R.id.compareRLAreaYear);

		btnAreaYear = (Button) findViewById(R.id.CompareBtnAreaYear);
		btnAreaYear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.d(TAG, strLoadAreaGUID + " " + strLoadCorpsGUID + " "
						+ strLoadLangGUID + " " + strLoadYearGUID);
				// flagga att inställningar ändrats, vid återgång från
				// inställningarna
				boolChangeSettings = true;
				Intent intMore;
				intMore = new Intent(Compare.this, TabMore.class);
				startActivity(intMore);
			}
		});

		// knapp för att spara/ta bort favorit
		compareBtnFav = (ImageButton) findViewById(R.id.compareBtnFav);
		compareBtnFav.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toggleFav();
			}
		});
	}

	/**
	 * Saves the current selection as a favourite, or deletes the favourite. The fourth createFav
	 * argument is "false" for one variety and "true" for several. After a save, longFavId holds
	 * the new id, so the next press deletes; after a delete it is 0 again, so the next press saves.
	 */
	private void toggleFav() {

		dbAdapter.open();

		// Both branches do the same thing. A new favourite gets one favourite row followed by one
		// child row per variety, linked by the returned id, and an existing one is deleted by its
		// id. The two branches differ only in the flag string and in whether they loop.
		if (arrChecked.size() == 1) {
			// om det är en ny favorit som inte finns sedan tidigare
			if (longFavId == 0) {
				// The crop name is looked up by language, area, year and crop, so it is stored in
				// the current language.
				Cursor c = dbAdapter.fetchCropFromGUID(strLoadLangGUID,
						strLoadAreaGUID, strLoadYearGUID, strLoadCorpsGUID);
				strCropName = c.getString(c
						.getColumnIndexOrThrow("cropName"));
				c.close();

				// hämta ut sortens namn
				c = dbAdapter.fetchVarieties(strLoadLangGUID, strLoadAreaGUID,
						strLoadYearGUID, arrChecked.get(0));
				strVarName = c.getString(c
						.getColumnIndexOrThrow("varietiesName"));
				c.close();

				// skriv informationen till favorit databasen
				longFavId = dbAdapter.createFav(strLoadAreaGUID,
						strLoadYearGUID, strLoadCorpsGUID, "false",
						strCropName);

				// The variety row is stored with the same area and year as the favourite.
				// loadSettings later reads the area and year back from these rows.
				dbAdapter.createFavVar(longFavId, strLoadAreaGUID,
						strLoadYearGUID, arrChecked.get(0), strVarName);

				Toast.makeText(this, R.string.favorit_saved_,
						Toast.LENGTH_SHORT).show();
			} else {
				// ta bort
				dbAdapter.deleteFavorit(longFavId);
				longFavId = 0;
				Toast.makeText(this, R.string.favorit_deleted_,
						Toast.LENGTH_SHORT).show();
			}
		} else {
			// Several varieties: the name of each one is looked up separately before its row is
			// written.
			if (longFavId == 0) {
				// om det är en ny favorit som inte finns sedan tidigare

				// hämta ut grödans namn
				Cursor c = dbAdapter.fetchCropFromGUID(strLoadLangGUID,
						strLoadAreaGUID, strLoadYearGUID, strLoadCorpsGUID);
				strCropName = c.getString(c
						.getColumnIndexOrThrow("cropName"));
				c.close();

				// skriv informationen till favorit databasen
				longFavId = dbAdapter.createFav(strLoadAreaGUID,
						strLoadYearGUID, strLoadCorpsGUID, "true", strCropName);

				// loopa igenom alla varieties
				for (int x = 0; arrChecked.size() > x; x++) {
					// hämta ut sortnamn
					c = dbAdapter.fetchVarieties(strLoadLangGUID,
							strLoadAreaGUID, strLoadYearGUID,
							arrChecked.get(x));
					strVarName = c.getString(c
							.getColumnIndexOrThrow("varietiesName"));
					c.close();

					// One child row per entry of arrChecked, in the same order, which is the order
					// loadSettings reads them back in.
					dbAdapter.createFavVar(longFavId, strLoadAreaGUID,
							strLoadYearGUID, arrChecked.get(x), strVarName);
				}
				Toast.makeText(this, R.string.favorit_saved_,
						Toast.LENGTH_SHORT).show();
			} else {
				// ta bort
				dbAdapter.deleteFavorit(longFavId);
				longFavId = 0;
				Toast.makeText(this, R.string.favorit_deleted_,
						Toast.LENGTH_SHORT).show();
			}
		}

		// Opened at the start and closed here for every branch.
		dbAdapter.close();
	}

	private void loadDataToTable() {

		// Stays open for the whole method and is closed only at the end, including after the early
		// break out of the row loop.
		dbAdapter.open();
		TextView tView = (TextView) findViewById(R.id.textCompareTitle);
		TextView tViewInfo = (TextView) findViewById(R.id.textCompareSortInfo);
		TextView tViewRef = (TextView) findViewById(R.id.textCompareSortMatare);
		TextView tViewCompareSource = (TextView) findViewById(R.id.textCompareSource);

		// hämta ut namn för rubriken
		Cursor c = null;
		// The header lists the variety names when there are several. With one variety it shows
		// that variety's name, description and seed icon instead.
		if (this.arrChecked.size() != 1) {
			tView.setText(R.string.you_are_comparing);

			String strCompare = "";

			// Joins the names with commas and the "and" string before the last one. For A, B, C:
			// at x=0 the list size minus x is 3, giving "A, "; at x=1 it is 2, giving "A, B and ";
			// at x=2 it gives "A, B and C". Two names give "A and B".
			for (int x = 0; arrChecked.size() > x; x++) {

				try {
					c = dbAdapter.fetchVarieties(strLoadLangGUID,
							strLoadAreaGUID, strLoadYearGUID, arrChecked.get(x));
					strCompare += c.getString(c
							.getColumnIndexOrThrow("varietiesName"));
					if (arrChecked.size() - x == 2) {
						strCompare += " " + getString(R.string.and) + " ";
					} else if (x != (arrChecked.size() - 1)) {
						strCompare += ", ";
					}
					c.close();
				} catch (Exception err) {
					// A name that fails to load is logged and left out. The loop carries on with
					// the next variety.
					if (c != null)
						c.close();
					Log.e(TAG, "Fel vid hämtning av sortnamn " + err.toString());
				}
			}
			// Portrait shows at most two value columns, because columns 3 to 5 are built only in
			// landscape. The note is added when more varieties are selected than fit.
			if (arrChecked.size() > 2
					&& getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				strCompare += ". "
						+ getString(R.string.comparing_more_then_2);
			}
			tViewInfo.setText(strCompare);

		} else {

			ImageView imgSSeed = (ImageView) findViewById(R.id.compareImgSseed);

			// sätt info om vald sort
			try {
				c = dbAdapter.fetchVarieties(strLoadLangGUID, strLoadAreaGUID,
						strLoadYearGUID, arrChecked.get(0));
				startManagingCursor(c);

				// Shows the seed image only when the stored flag is the text "true". The image's
				// visibility is otherwise set only by the layout.
				if (c.getString(
						c.getColumnIndexOrThrow("varietiesIsSC"))
						.equals("true")) {
					imgSSeed.setVisibility(View.VISIBLE);
				}

				tView.setText(c.getString(c
						.getColumnIndexOrThrow("varietiesName")));

				String strInfo = c
						.getString(c
								.getColumnIndexOrThrow("varietiesDescription"));
				// A description stored as the text "null" is shown as an empty string.
				if (!"null".equals(strInfo))
					tViewInfo.setText(strInfo);
				else
					tViewInfo.setText("");
				stopManagingCursor(c);
				c.close();
			} catch (Exception e) {
				Log.e(TAG, "Fel vid hämtning av data frän db" + e.toString());
			}
		}
		// Runs after either branch, on whichever cursor c last held.
		stopManagingCursor(c);
		c.close();

		// hämta ut grödans namn
		c = dbAdapter.fetchCropFromGUID(strLoadLangGUID, strLoadAreaGUID,
				strLoadYearGUID, strLoadCorpsGUID);
		TextView tViewCompareCrope = (TextView) findViewById(R.id.textCompareCrop);
		tViewCompareCrope.setText(c.getString(c
				.getColumnIndexOrThrow("cropName")));
		// Kept in the field as well as shown, so the crop name is available after loading.
		this.strCropName = c.getString(c
				.getColumnIndexOrThrow("cropName"));
		c.close();

		// hämta ut område
		c = dbAdapter.fetchAreaNameFromGuid(strLoadAreaGUID);
		startManagingCursor(c);
		String strArea = c.getString(c
				.getColumnIndexOrThrow("areaName"));
		stopManagingCursor(c);
		c.close();

		// hämta ut år
		c = dbAdapter.fetchYearFromGuid(strLoadYearGUID);
		startManagingCursor(c);
		String strYear = c.getString(c
				.getColumnIndexOrThrow("yearValue"));
		stopManagingCursor(c);
		c.close();

		// slå ihop område och år och lägg i knappen
		btnAreaYear.setText(strArea + ", " + strYear);

		// hämta ut information om referens för parameterna (vilken sort som är
		// referensen)
		c = dbAdapter.fetchRefForVarieties(strLoadLangGUID, strLoadAreaGUID,
				strLoadYearGUID, strLoadCorpsGUID);
		// The service marks one variety as the reference for the crop. Its name is shown when
		// there is such a row, and the label is left empty otherwise.
		if (c.getCount() > 0) {
			Resources res = getResources();
			tViewRef.setText(res.getString(R.string.reference) + ":"
					+ c.getString(c
							.getColumnIndexOrThrow("varietiesName")));
		} else {
			tViewRef.setText("");
		}
		c.close();

		// hämta ut källa för grödan
		c = dbAdapter.fetchSourceForCrop(strLoadLangGUID, strLoadAreaGUID,
				strLoadYearGUID, strLoadCorpsGUID);
		if (c.getCount() > 0) {
			tViewCompareSource.setText(c.getString(c
					.getColumnIndexOrThrow("cropSource")));
		} else {
			tViewCompareSource.setText("");
		}
		c.close();

		// Column number, from "1" to "5", of the reference variety among the shown columns. It is
		// set while the header rows are built, and that column's values are drawn in bold. If
		// several are marked, the last one checked wins.
		String strRef = "";
		TableLayout tl = (TableLayout) findViewById(R.id.tableCompare);

		// boolTitle asks for a header row before the current row. The three section flags make
		// each section header appear once, the first time its type code is seen.
		Boolean boolTitle = false;
		Boolean boolFirst = true;

		Boolean boolTreated = false;
		Boolean boolUntreated = false;
		Boolean boolIllnes = false;
		Boolean boolLast = false;

		// loopa igenom parametrarna för första sorten
		for (int x = 0; x < arrParaAll.get(0).size(); x++) {

			// Rows follow the first variety's list. Column k reads arrParaAll.get(k-1).get(x), so
			// every list is read at the same position as the first.
			String strType = arrParaAll.get(0).get(x).getStrType();

			// rubriker innan alla rader med data
			if (strType.equals("0")) {
				// Type codes "0", "1" and "2" open the treated, untreated and illness sections.
				// For types 0,0,1,1,2, headers are added before x=0, x=2 and x=4.
				if (boolTreated == false) {
					boolTitle = true;
					boolFirst = true;
					boolTreated = true;
				}
			} else if (strType.equals("1")) {
				if (boolUntreated == false) {
					boolTitle = true;
					boolFirst = true;
					boolUntreated = true;
				}
			} else if (strType.equals("2")) {
				if (boolIllnes == false) {
					boolTitle = true;
					boolFirst = true;
					boolIllnes = true;
				}
			}

			// testa om nästa är en ny sektion
			if (x < arrParaAll.get(0).size() - 1) {
				if (boolUntreated != true) {
					if (arrParaAll.get(0).get(x + 1).getStrType().equals("0")) {
						boolLast = true;
					}
				}
			}

			if (x == arrParaAll.get(0).size() - 1)
				boolLast = true;

			// dp bredd för fälten
			int intWithNamn = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 150, getResources()
							.getDisplayMetrics());
			int intWithData = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 80, getResources()
							.getDisplayMetrics());
			// om landscape, anpassa bredden efter antal sorter
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// Landscape widths by number of varieties: 1 gives 250/100, 2 or 3 give 200/100, 4
				// gives 150/90 and 5 gives 150/70. Any other count keeps the portrait widths.
				if (arrParaAll.size() == 1) {
					intWithNamn = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 250, getResources()
									.getDisplayMetrics());
					intWithData = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 100, getResources()
									.getDisplayMetrics());
				} else if (arrParaAll.size() == 2) {
					intWithNamn = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 200, getResources()
									.getDisplayMetrics());
					intWithData = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 100, getResources()
									.getDisplayMetrics());
				} else if (arrParaAll.size() == 3) {
					intWithNamn = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 200, getResources()
									.getDisplayMetrics());
					intWithData = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 100, getResources()
									.getDisplayMetrics());
				} else if (arrParaAll.size() == 4) {
					intWithNamn = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 150, getResources()
									.getDisplayMetrics());
					intWithData = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 90, getResources()
									.getDisplayMetrics());
				} else if (arrParaAll.size() == 5) {
					intWithNamn = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 150, getResources()
									.getDisplayMetrics());
					intWithData = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 70, getResources()
									.getDisplayMetrics());
				}
			}

			// A header row holds the section name and five title cells. Cells that have no variety
			// to show are added empty, so every header has six cells and lines up with the data
			// rows.
			if (boolTitle == true) {
				TableRow trTitle = new TableRow(this);
				trTitle.setId(90);

				TextView txtName = new TextView(this);
				txtName.setId(91);
				if (strType.equals("0")) {
					txtName.setText(R.string.treated);
				} else if (strType.equals("1")) {
					txtName.setText(R.string.untreated);
				} else if (strType.equals("2")) {
					txtName.setText(R.string.illness);
				}
				txtName.setLayoutParams(new TableRow.LayoutParams(intWithNamn,
						LayoutParams.WRAP_CONTENT));
				txtName.setTextAppearance(getApplicationContext(),
						R.style.shadowTitle);
				trTitle.addView(txtName);

				TextView txtTitle1 = new TextView(this);
				txtTitle1.setId(92);
				// The first variety is read again to get its name and reference flag for the title
				// cell.
				c = dbAdapter.fetchVarieties(strLoadLangGUID, strLoadAreaGUID,
						strLoadYearGUID, arrChecked.get(0));
				startManagingCursor(c);
				// kontrollera om det finns data för denna sort
				if (c.getCount() == 0) {
					Toast.makeText(
							this,
							"Data för vald sort finns ej för valt område och/eller år",
							Toast.LENGTH_LONG).show();
					break;
				}
				txtTitle1.setText(c.getString(c
						.getColumnIndexOrThrow("varietiesName")));
				// The column name is used exactly as stored. A "true" value makes column 1 the
				// bold reference column.
				if (c.getString(
						c.getColumnIndexOrThrow("varietiesiIsReference"))
						.equals("true")) {
					strRef = "1";
				}
				stopManagingCursor(c);
				c.close();
				// scrolla ut text om det går utanför textviewen
				txtTitle1.setMarqueeRepeatLimit(-1);
				txtTitle1.setLayoutParams(new TableRow.LayoutParams(intWithData,
						LayoutParams.WRAP_CONTENT));
				txtTitle1.setTextAppearance(getApplicationContext(),
						R.style.shadowSmal);
				trTitle.addView(txtTitle1);

				// The second column is shown in both orientations. Columns 3 to 5 are shown only
				// in landscape, which matches the value cells built below.
				if (arrParaAll.size() >= 2) {
					TextView txtTitle2 = new TextView(this);
					txtTitle2.setId(93);
					c = dbAdapter.fetchVarieties(strLoadLangGUID,
							strLoadAreaGUID, strLoadYearGUID, arrChecked.get(1));
					startManagingCursor(c);
					txtTitle2.setText(c.getString(c
							.getColumnIndexOrThrow("varietiesName")));
					if (c.getString(
							c.getColumnIndexOrThrow("varietiesiIsReference"))
							.equals("true")) {
						strRef = "2";
					}
					stopManagingCursor(c);
					c.close();
					txtTitle2.setMarqueeRepeatLimit(-1);
					txtTitle2.setLayoutParams(new TableRow.LayoutParams(
							intWithData, LayoutParams.WRAP_CONTENT));
					txtTitle2.setTextAppearance(getApplicationContext(),
							R.style.shadowSmal);
					trTitle.addView(txtTitle2);
				} else {
					TextView txtTitle2 = new TextView(this);
					txtTitle2.setId(94);
					txtTitle2.setText("");
					txtTitle2.setLayoutParams(new TableRow.LayoutParams(
							intWithData, LayoutParams.WRAP_CONTENT));
					txtTitle2.setTextAppearance(getApplicationContext(),
							R.style.shadowSmal);
					trTitle.addView(txtTitle2);
				}
				if ((arrParaAll.size() >= 3)
						&& (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
					TextView txtTitle3 = new TextView(this);
					txtTitle3.setId(94);
					c = dbAdapter.fetchVarieties(strLoadLangGUID,
							strLoadAreaGUID, strLoadYearGUID, arrChecked.get(2));
					// Same pattern for columns 3 to 5: the name and reference flag are read only
					// in landscape and only when that many lists exist.
					if (c.getString(
							c.getColumnIndexOrThrow("varietiesiIsReference"))
							.equals("true")) {
						strRef = "3";
					}
					startManagingCursor(c);
					txtTitle3.setText(c
							.getString(c
									.getColumnIndexOrThrow("varietiesName")));
					stopManagingCursor(c);
					c.close();
					txtTitle3.setLayoutParams(new TableRow.LayoutParams(
							intWithData, LayoutParams.WRAP_CONTENT));
					txtTitle3.setTextAppearance(getApplicationContext(),
							R.style.shadowSmal);
					trTitle.addView(txtTitle3);
				} else {
					TextView txtTitle3 = new TextView(this);
					txtTitle3.setId(94);
					txtTitle3.setText("");
					txtTitle3.setLayoutParams(new TableRow.LayoutParams(
							intWithData, LayoutParams.WRAP_CONTENT));
					txtTitle3.setTextAppearance(getApplicationContext(),
							R.style.shadowSmal);
					trTitle.addView(txtTitle3);
				}
				if ((arrParaAll.size() >= 4)
						&& (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
					TextView txtTitle4 = new TextView(this);
					txtTitle4.setId(95);
					c = dbAdapter.fetchVarieties(strLoadLangGUID,
							strLoadAreaGUID, strLoadYearGUID, arrChecked.get(3));
					if (c.getString(
							c.getColumnIndexOrThrow("varietiesiIsReference"))
							.equals("true")) {
						strRef = "4";
					}
					startManagingCursor(c);
					txtTitle4.setText(c
							.getString(c
									.getColumnIndexOrThrow("varietiesName")));
					stopManagingCursor(c);
					c.close();
					txtTitle4.setLayoutParams(new TableRow.LayoutParams(
							intWithData, LayoutParams.WRAP_CONTENT));
					txtTitle4.setTextAppearance(getApplicationContext(),
							R.style.shadowSmal);
					trTitle.addView(txtTitle4);
				} else {
					TextView txtTitle4 = new TextView(this);
					txtTitle4.setId(94);
					txtTitle4.setText("");
					txtTitle4.setLayoutParams(new TableRow.LayoutParams(
							intWithData, LayoutParams.WRAP_CONTENT));
					txtTitle4.setTextAppearance(getApplicationContext(),
							R.style.shadowSmal);
					trTitle.addView(txtTitle4);
				}
				// Needs exactly five lists. With more, no fifth title cell is filled and the extra
				// varieties get no column.
				if ((arrParaAll.size() == 5)
						&& (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
					TextView txtTitle5 = new TextView(this);
					txtTitle5.setId(96);
					c = dbAdapter.fetchVarieties(strLoadLangGUID,
							strLoadAreaGUID, strLoadYearGUID, arrChecked.get(4));
					if (c.getString(
							c.getColumnIndexOrThrow("varietiesiIsReference"))
							.equals("true")) {
						strRef = "5";
					}

					startManagingCursor(c);
					txtTitle5.setText(c
							.getString(c
									.getColumnIndexOrThrow("varietiesName")));
					stopManagingCursor(c);
					c.close();
					txtTitle5.setLayoutParams(new TableRow.LayoutParams(
							intWithData, LayoutParams.WRAP_CONTENT));
					txtTitle5.setTextAppearance(getApplicationContext(),
							R.style.shadowSmal);
					trTitle.addView(txtTitle5);
				} else {
					TextView txtTitle5 = new TextView(this);
					txtTitle5.setId(94);
					txtTitle5.setText("");
					txtTitle5.setLayoutParams(new TableRow.LayoutParams(
							intWithData, LayoutParams.WRAP_CONTENT));
					txtTitle5.setTextAppearance(getApplicationContext(),
							R.style.shadowSmal);
					trTitle.addView(txtTitle5);
				}

				// klart med rubriken
				tl.addView(trTitle, new TableLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				// Cleared so that the next header is added only when the next new section type
				// appears.
				boolTitle = false;
			}

			// räkna tomma värden för parametern; raden hoppas över om alla
			// sorter saknar värde
			Boolean boolEmpty = false;
			// Counts how many variety lists have an empty string at position x. The row is hidden
			// only when that count equals the number of lists. For example, three varieties with
			// "", "5", "" give 2, and the row is shown. A null value is not counted as empty, and
			// only the first five lists are checked, so with more than five lists no row is
			// hidden.
			int intEmptyCount = 0;

			// If a list is shorter than the first one, get(x) throws. The error is logged,
			// boolEmpty stays false and the row is built anyway.
			try {
				if (arrParaAll.size() >= 1) {
					if (arrParaAll.get(0).size() != 0) {
						if (arrParaAll.get(0).get(x).getStrValue() != null) {
							if (arrParaAll.get(0).get(x).getStrValue()
									.equals("")) {
								intEmptyCount += 1;
							}
						}
					}
				}
				if (arrParaAll.size() >= 2) {
					if (arrParaAll.get(1).size() != 0) {
						if (arrParaAll.get(1).get(x).getStrValue() != null) {
							if (arrParaAll.get(1).get(x).getStrValue()
									.equals("")) {
								intEmptyCount += 1;
							}
						}
					}
				}
				if (arrParaAll.size() >= 3) {
					if (arrParaAll.get(2).size() != 0) {
						if (arrParaAll.get(2).get(x).getStrValue() != null) {
							if (arrParaAll.get(2).get(x).getStrValue()
									.equals("")) {
								intEmptyCount += 1;
							}
						}
					}
				}
				if (arrParaAll.size() >= 4) {
					if (arrParaAll.get(3).size() != 0) {
						if (arrParaAll.get(3).get(x).getStrValue() != null) {
							if (arrParaAll.get(3).get(x).getStrValue()
									.equals("")) {
								intEmptyCount += 1;
							}
						}
					}
				}
				if (arrParaAll.size() == 5) {
					if (arrParaAll.get(4).size() != 0) {
						if (arrParaAll.get(4).get(x).getStrValue() != null) {
							if (arrParaAll.get(4).get(x).getStrValue()
									.equals("")) {
								intEmptyCount += 1;
							}
						}
					}
				}

				if (intEmptyCount == arrParaAll.size())
					boolEmpty = true;

			} catch (Exception e) {
				Log.d(TAG, "fel vid kontroll om parameter är tom");
			}

			if (boolEmpty == false) {

				TableRow tr = new TableRow(this);
				// Ids are offset by x for each kind of cell: 100+x for the row, 200+x for the
				// name, 300+x for the first value and 400+x for the other values.
				tr.setId(100 + x);

				// parameterns namn utan behandlingsmarkering
				TextView txtPara = new TextView(this);
				txtPara.setId(200 + x);
				// Removes the untreated markers, since the section header already says it. "Yield
				// (unt)" becomes "Yield". "(unbehandelt)" is removed without its leading space, so
				// that case keeps a trailing space.
				String strParaName = arrParaAll.get(0).get(x).getStrName()
						.replace(" (untreated)", "")
						.replace("(untreated)", "").replace(" (unt)", "")
						.replace("(unt)", "").replace(" (obh)", "")
						.replace("(obh)", "").replace("(unbehandelt)", "")
						.replace(" (unb)", "").replace("(unb)", "");
				txtPara.setText(strParaName);
				txtPara.setTextAppearance(getApplicationContext(),
						R.style.SmalBlack);
				txtPara.setLayoutParams(new TableRow.LayoutParams(
						intWithNamn, LayoutParams.FILL_PARENT));
				txtPara.setBackgroundResource(R.drawable.list_compare_para);
				txtPara.setPadding(0, 0, 0, 0);
				tr.addView(txtPara);

				// 1:a sortens värde
				TextView txtValue1 = new TextView(this);
				txtValue1.setId(300 + x);

				// A reference value is added in parentheses when there is one. For example, value
				// "105" and reference value "98" show as "105 (98)".
				if (arrParaAll.get(0).get(x).getStrRefValue().equals("")) {
					txtValue1.setText(arrParaAll.get(0).get(x).getStrValue());
				} else {
					txtValue1.setText(arrParaAll.get(0).get(x).getStrValue()
							+ " (" + arrParaAll.get(0).get(x).getStrRefValue()
							+ ")");
				}
				txtValue1.setTextAppearance(getApplicationContext(),
						R.style.SmalBlack);
				// Bold marks the reference variety's column, as chosen while the headers were
				// built.
				if (strRef.equals("1")) {
					txtValue1.setTypeface(null, Typeface.BOLD);
				}
				txtValue1.setLayoutParams(new TableRow.LayoutParams(
						intWithData, LayoutParams.FILL_PARENT));
				txtValue1
						.setBackgroundResource(R.drawable.list_compare_value_xml);
				txtValue1.setPadding(5, 3, 0, 3);
				tr.addView(txtValue1);

				// övriga valda sorters värden
				try {
					// A failure in columns 2 to 5 is logged and the remaining cells of the row are
					// skipped. The row is still added below with the cells built so far.
					if (arrParaAll.size() >= 2) {
						TextView txtValue2 = new TextView(this);
						txtValue2.setId(400 + x);
						if (arrParaAll.get(1).get(x).getStrRefValue()
								.equals("")) {
							txtValue2
									.setText(arrParaAll.get(1).get(x).getStrValue());
						} else {
							txtValue2.setText(arrParaAll.get(1).get(x)
									.getStrValue()
									+ " ("
									+ arrParaAll.get(1).get(x).getStrRefValue()
									+ ")");
						}
						txtValue2.setTextAppearance(getApplicationContext(),
								R.style.SmalBlack);
						if (strRef.equals("2")) {
							txtValue2.setTypeface(null, Typeface.BOLD);
						}
						txtValue2.setLayoutParams(new TableRow.LayoutParams(
								intWithData, LayoutParams.FILL_PARENT));
						txtValue2
								.setBackgroundResource(R.drawable.list_compare_value_xml);
						txtValue2.setPadding(5, 3, 0, 3);
						tr.addView(txtValue2);
					}
					if ((arrParaAll.size() >= 3 && (getResources()
							.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE))) {
						TextView txtValue3 = new TextView(this);
						txtValue3.setId(400 + x);
						if (arrParaAll.get(2).get(x).getStrRefValue()
								.equals("")) {
							txtValue3
									.setText(arrParaAll.get(2).get(x).getStrValue());
						} else {
							txtValue3.setText(arrParaAll.get(2).get(x)
									.getStrValue()
									+ " ("
									+ arrParaAll.get(2).get(x).getStrRefValue()
									+ ")");
						}
						txtValue3.setTextAppearance(getApplicationContext(),
								R.style.SmalBlack);
						if (strRef.equals("3")) {
							txtValue3.setTypeface(null, Typeface.BOLD);
						}
						txtValue3.setLayoutParams(new TableRow.LayoutParams(
								intWithData, LayoutParams.FILL_PARENT));
						txtValue3
								.setBackgroundResource(R.drawable.list_compare_value_xml);
						txtValue3.setPadding(5, 3, 0, 3);
						tr.addView(txtValue3);
					}
					if (arrParaAll.size() >= 4
							&& (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
						TextView txtValue4 = new TextView(this);
						txtValue4.setId(400 + x);
						if (arrParaAll.get(3).get(x).getStrRefValue()
								.equals("")) {
							txtValue4
									.setText(arrParaAll.get(3).get(x).getStrValue());
						} else {
							txtValue4.setText(arrParaAll.get(3).get(x)
									.getStrValue()
									+ " ("
									+ arrParaAll.get(3).get(x).getStrRefValue()
									+ ")");
						}
						txtValue4.setTextAppearance(getApplicationContext(),
								R.style.SmalBlack);
						if (strRef.equals("4")) {
							txtValue4.setTypeface(null, Typeface.BOLD);
						}
						txtValue4.setLayoutParams(new TableRow.LayoutParams(
								intWithData, LayoutParams.FILL_PARENT));
						txtValue4
								.setBackgroundResource(R.drawable.list_compare_value_xml);
						txtValue4.setPadding(5, 3, 0, 3);
						tr.addView(txtValue4);

					}
					if (arrParaAll.size() == 5
							&& (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
						TextView txtValue5 = new TextView(this);
						txtValue5.setId(400 + x);
						if (arrParaAll.get(4).get(x).getStrRefValue()
								.equals("")) {
							txtValue5
									.setText(arrParaAll.get(4).get(x).getStrValue());
						} else {
							txtValue5.setText(arrParaAll.get(4).get(x)
									.getStrValue()
									+ " ("
									+ arrParaAll.get(4).get(x).getStrRefValue()
									+ ")");
						}
						txtValue5.setTextAppearance(getApplicationContext(),
								R.style.SmalBlack);
						if (strRef.equals("5")) {
							txtValue5.setTypeface(null, Typeface.BOLD);
						}
						txtValue5.setLayoutParams(new TableRow.LayoutParams(
								intWithData, LayoutParams.FILL_PARENT));
						txtValue5
								.setBackgroundResource(R.drawable.list_compare_value_xml);
						txtValue5.setPadding(5, 3, 0, 3);
						tr.addView(txtValue5);
					}
				} catch (Exception err) {
					Log.e(TAG, "Fel vid listning av data " + err.toString());
				}

				// The row is added even when its value cells stopped early, so the name and first
				// value always appear.
				tl.addView(tr, new TableLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

				boolFirst = false;
				boolLast = false;
			}
		}
		dbAdapter.close();

	}

	/**
	 * An AsyncTask: onPreExecute and onPostExecute run on the UI thread and doInBackground on a
	 * worker thread. That keeps the database and network work off the UI thread while the views
	 * are built afterwards.
	 */
	private class GetData extends AsyncTask<String, String, Void> {

		@Override
		protected void onPreExecute() {
			// Fixes the current orientation while loading. onPostExecute sets it back to
			// sensor-driven.
			setRequestedOrientation(getResources().getConfiguration().orientation
					== Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
					: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			// The spinner is visible only for the duration of the task and is hidden again in
			// onPostExecute.
			imgLoading.setVisibility(View.VISIBLE);
			imgLoading.startAnimation(spinnerAnimation);

		}

		protected Void doInBackground(String... urls) {
			// The crop and variety rows for this language, area and year (a favourite's may differ
			// from the preferences) are cached first, because loadDataToTable reads names from
			// them.
			readCorps();
			readVarieties(strLoadCorpsGUID);
			// Must run after both caches are filled and must finish before onPostExecute, because
			// loadDataToTable indexes arrParaAll.get(0) at once.
			loadData();
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

			imgLoading.clearAnimation();
			imgLoading.setVisibility(View.GONE);

			// The area label and the area/year block are made visible only once loading has
			// finished.
			TextView tvsa = (TextView) findViewById(R.id.textCompareSortArea);
			tvsa.setVisibility(View.VISIBLE);
			rlAreaYear.setVisibility(View.VISIBLE);

			// Runs on the UI thread because it creates views. It reads arrParaAll, which
			// doInBackground filled.
			loadDataToTable();
		}

	}

	// +--------------------------------------------------------+
	// | Metod för att hämta data antingen från servern
	// | eller lokala databasen
	// +--------------------------------------------------------+
	private void loadData() {

		// The adapter is opened and closed many times inside the loop. Each later step reopens it
		// before use.
		dbAdapter.open();

		JSONArray jArrParameters = null;
		JSONArray jArrParamvalues = null;
		JSONArray jArrParamVar = null;

		// loopa igenom alla varieties
		Cursor c = null;
		// One pass per selected variety, in arrChecked order, so the lists in arrParaAll keep that
		// order.
		for (int x = 0; arrChecked.size() > x; x++) {

			Log.d(TAG, "Prova att hämta data fär dessa värden: lang:"
					+ strLoadLangGUID + " area:" + strLoadAreaGUID + " year:"
					+ strLoadYearGUID + " var" + arrChecked.get(x));

			// Added to arrParaAll even when it stays empty after a failed fetch, so that list k
			// still belongs to arrChecked.get(k).
			ArrayList<parameters> arrPara = new ArrayList<parameters>();

			// If the query throws, the adapter is reopened and the query repeated once.
			try {
				c = dbAdapter.fetchParamForVarieties(strLoadLangGUID,
						strLoadAreaGUID, strLoadYearGUID, arrChecked.get(x));
			} catch (Exception err) {
				dbAdapter.open();
				c = dbAdapter.fetchParamForVarieties(strLoadLangGUID,
						strLoadAreaGUID, strLoadYearGUID, arrChecked.get(x));
			}

			// No cached parameters for this variety, language, area and year, so they are fetched
			// from the web service, stored, and then read back.
			if (c.getCount() == 0) {

				c.close();
				// Closed before the network request and reopened for each insert.
				dbAdapter.close();

				Log.d(TAG, "Data finns ej hämtar från server");

				// läsa in data från nätet
				objJson = JSONfunctions.getJSONfromURL(this,
						"http://varieties.example/AppProxy/Default.aspx?crop="
								+ strLoadCorpsGUID + "&variety="
								+ arrChecked.get(x) + "&area="
								+ strLoadAreaGUID + "&year=" + strLoadYearGUID
								+ "&lang=" + strLoadLangGUID);

				// null = språket finns ej
				if (objJson == null) {
					// Language fallback: "de" tries "en" first. Both "de" and "en" then try "sv".
					// "sv" and any other code are requested only once.
					if (strLoadLangGUID.equals("de")) {
						// hämta hem data på engelska
						objJson = JSONfunctions.getJSONfromURL(this,
								"http://varieties.example/AppProxy/Default.aspx?crop="
										+ strLoadCorpsGUID + "&variety="
										+ arrChecked.get(x) + "&area="
										+ strLoadAreaGUID + "&year="
										+ strLoadYearGUID + "&lang=en");
					}
				}

				// null = språket finns ej
				if (objJson == null) {
					if (strLoadLangGUID.equals("de")
							|| strLoadLangGUID.equals("en")) {
						// hämta hem data på svenska
						objJson = JSONfunctions.getJSONfromURL(this,
								"http://varieties.example/AppProxy/Default.aspx?crop="
										+ strLoadCorpsGUID + "&variety="
										+ arrChecked.get(x) + "&area="
										+ strLoadAreaGUID + "&year="
										+ strLoadYearGUID + "&lang=sv");
					}
				}

				// If every request returned nothing, nothing is stored and arrPara stays empty for
				// this variety.
				if (objJson != null) {

					try {
						// The response holds a "varieties" array, each item with a "guid" and a
						// "paramvalues" array, plus a top-level "parameters" array. paramvalues[i]
						// is paired with parameters[i] by position, so the third value gets the
						// third parameter's name and guid.
						jArrParamVar = objJson.getJSONArray("varieties");
						jArrParameters = objJson.getJSONArray("parameters");

						// för antal varieties
						for (int j = 0; j < jArrParamVar.length(); j++) {
							JSONObject eVarValues;

							jArrParamvalues = jArrParamVar.getJSONObject(j)
									.getJSONArray("paramvalues");

							eVarValues = jArrParamVar.getJSONObject(j);

							// kontrollera att parametrarna hör till sorten
							if (arrChecked.get(x).equals(
									eVarValues.getString("guid"))) {

								// Only the item whose guid matches the requested variety is
								// stored. Items for other varieties in the response are skipped.
								for (int i = 0; i < jArrParamvalues.length(); i++) {
									JSONObject eParamvalues;
									JSONObject eParameters;

									eParamvalues = jArrParamvalues
											.getJSONObject(i);
									eParameters = jArrParameters
											.getJSONObject(i);

									// Opened and closed for each insert, so a failed insert leaves
									// the adapter in a known state for the next one.
									dbAdapter.open();

									if (arrChecked.get(x).equals(
											eVarValues.getString("guid"))) {
										// spara data till db
										try {
											// Stores the row under the current language, area,
											// year and crop. If the insert throws, the adapter is
											// reopened and the insert tried once more.
											dbAdapter.createParam(
													strLoadLangGUID,
													strLoadAreaGUID,
													strLoadYearGUID,
													strLoadCorpsGUID,
													eVarValues.getString("guid"),
													eParamvalues.getString("type"),
													eParamvalues.getString("value"),
													eParamvalues.getString("refvalue"),
													eParameters.getString("guid"),
													eParameters.getString("name"));
										} catch (Exception err) {
											dbAdapter.open();
											dbAdapter
													.createParam(
															strLoadLangGUID,
															strLoadAreaGUID,
															strLoadYearGUID,
															strLoadCorpsGUID,
															eVarValues
																	.getString("guid"),
															eParamvalues
																	.getString("type"),
															eParamvalues
																	.getString("value"),
															eParamvalues
																	.getString("refvalue"),
															eParameters
																	.getString("guid"),
															eParameters
																	.getString("name"));
										}
									}
									dbAdapter.close();

								}
							}
						}

						// hämta datan från db
						dbAdapter.open();
						// Reads back what was just stored, so that both paths build the parameter
						// objects from the same database columns.
						c = dbAdapter.fetchParamForVarieties(strLoadLangGUID,
								strLoadAreaGUID, strLoadYearGUID,
								arrChecked.get(x));
						startManagingCursor(c);

						// loopa igenom och lägg data till objektet
						do {
							try {
								parameters p = new parameters();
								p.setStrType(c.getString(c
										.getColumnIndexOrThrow("paramType")));
								p.setStrValue(c.getString(c
										.getColumnIndexOrThrow("paramValue")));
								p.setStrRefValue(c
										.getString(c
												.getColumnIndexOrThrow("paramRefvalue")));
								p.setStrName(c.getString(c
										.getColumnIndexOrThrow("paramName")));
								p.setGuidParameters(c.getString(c
										.getColumnIndexOrThrow("paramGUID")));
								arrPara.add(p);
							} catch (Exception e) {
								// A row that fails to read is logged and the cursor is closed.
								c.close();
								Log.e(TAG, "fel vi db > class: ", e);
							}

						} while (c.moveToNext());

						try {
							stopManagingCursor(c);
							c.close();
						} catch (Exception er) {
						}

						dbAdapter.close();

					} catch (JSONException e) {
						c.close();
						Log.e(TAG, "Error parsing data " + e.toString());
					}
					Log.d(TAG, "Klar med hämtning av data frän nätet (och db)");
				}
			} else {
				// The cache already has rows. The cursor is read from its current row onward, as
				// in the fetch path.
				Log.d(TAG, "Data finns redan ladda från lokaldb");

				// cursorn har redan data, loopa igenom den
				startManagingCursor(c);
				do {

					try {
						parameters p = new parameters();
						p.setStrType(c.getString(c
								.getColumnIndexOrThrow("paramType")));
						p.setStrValue(c.getString(c
								.getColumnIndexOrThrow("paramValue")));
						p.setStrRefValue(c.getString(c
								.getColumnIndexOrThrow("paramRefvalue")));
						p.setStrName(c.getString(c
								.getColumnIndexOrThrow("paramName")));
						p.setGuidParameters(c.getString(c
								.getColumnIndexOrThrow("paramGUID")));
						arrPara.add(p);

					} catch (Exception e) {
						c.close();
						Log.e(TAG, "fel vi db > class: ", e);
					}
				} while (c.moveToNext());

				Log.d(TAG, "Klar med hämtning av data från lokal db");
			}

			// lägg sortens parametrar i arrayen
			arrParaAll.add(arrPara);
		}

		// Closes the cursor from the last pass. The cursors from earlier passes were closed inside
		// the loop.
		stopManagingCursor(c);
		c.close();
		dbAdapter.close();
	}

	/**
	 * A variant of loadData that builds the parameter objects straight from the JSON while also
	 * storing each one. It uses no language fallback and does not read the rows back from the
	 * database. No call to it appears in this class.
	 */
	private void loadData_BYGG_OM_DENNA_SA_DEN_FUNGERAR() {

		setRequestedOrientation(getResources().getConfiguration().orientation);

		dbAdapter.open();

		JSONArray jArrParameters = null;
		JSONArray jArrParamvalues = null;
		JSONArray jArrParamVar = null;

		// loopa igenom alla varieties
		Cursor c = null;
		for (int x = 0; arrChecked.size() > x; x++) {

			Log.d(TAG, "Prova att hämta data fär dessa värden: lang:"
					+ strLoadLangGUID + " area:" + strLoadAreaGUID + " year:"
					+ strLoadYearGUID + " var" + arrChecked.get(x));

			ArrayList<parameters> arrPara = new ArrayList<parameters>();

			try {
				c = dbAdapter.fetchParamForVarieties(strLoadLangGUID,
						strLoadAreaGUID, strLoadYearGUID, arrChecked.get(x));
			} catch (Exception err) {
				dbAdapter.open();
				c = dbAdapter.fetchParamForVarieties(strLoadLangGUID,
						strLoadAreaGUID, strLoadYearGUID, arrChecked.get(x));
			}
			if (c.getCount() == 0) {

				Log.d(TAG, "Data finns ej hämtar frän server");

				// läsa in data från nätet
				objJson = JSONfunctions.getJSONfromURL(this,
						"http://varieties.example/AppProxy/Default.aspx?crop="
								+ strLoadCorpsGUID
								+ "&variety="
								+ arrChecked.get(x)
								+ "&area="
								+ strLoadAreaGUID
								+ "&year="
								+ strLoadYearGUID
								+ "&lang="
								+ strLoadLangGUID);

				dbAdapter.close();

				try {

					// Unlike loadData, there is no null check before reading the response.
					jArrParamVar = objJson.getJSONArray("varieties");
					jArrParameters = objJson.getJSONArray("parameters");

					// för antal varieties
					for (int j = 0; j < jArrParamVar.length(); j++) {
						JSONObject eVarValues;

						jArrParamvalues = jArrParamVar.getJSONObject(j)
								.getJSONArray("paramvalues");

						eVarValues = jArrParamVar.getJSONObject(j);

						// kontrollera att parametrarna hör till sorten
						if (arrChecked.get(x).equals(
								eVarValues.getString("guid"))) {

							for (int i = 0; i < jArrParamvalues.length(); i++) {
								JSONObject eParamvalues;
								JSONObject eParameters;

								eParamvalues = jArrParamvalues.getJSONObject(i);
								eParameters = jArrParameters.getJSONObject(i);

								// lägg till objektet i arrayen
								parameters p = new parameters();
								p.setStrType(eParamvalues.getString("type"));
								p.setStrValue(eParamvalues.getString("value"));
								p.setStrRefValue(eParamvalues
										.getString("refvalue"));
								p.setStrName(eParameters.getString("name"));
								p.setGuidParameters(eParameters
										.getString("guid"));
								arrPara.add(p);

								// och spara datan till db
								dbAdapter.open();
								// Used only in the log line below. Inside the enclosing guid check
								// it is set to "lika".
								String strSamma = "inte lika";
								if (arrChecked.get(x).equals(
										eVarValues.getString("guid"))) {
									strSamma = "lika";
								}
								Log.d(TAG, strSamma + " Hämtar: "
										+ arrChecked.get(x) + " Men fick: "
										+ eVarValues.getString("guid"));
								if (arrChecked.get(x).equals(
										eVarValues.getString("guid"))) {
									dbAdapter.createParam(strLoadLangGUID,
											strLoadAreaGUID, strLoadYearGUID,
											strLoadCorpsGUID, eVarValues
													.getString("guid"),
											eParamvalues.getString("type"),
											eParamvalues.getString("value"),
											eParamvalues.getString("refvalue"),
											eParameters.getString("guid"),
											eParameters.getString("name"));
								}
								dbAdapter.close();

							}
						}
					}

				} catch (JSONException e) {
					c.close();
					Log.e(TAG, "Error parsing data " + e.toString());
				}

				Log.d(TAG, "Klar med hämtning av data frän server");
			} else {
				Log.d(TAG, "Data finns redan ladda frän lokaldb");

				// cursorn har redan data, loopa igenom den
				startManagingCursor(c);
				do {

					try {
						parameters p = new parameters();
						p.setStrType(c.getString(c
								.getColumnIndexOrThrow("paramType")));
						p.setStrValue(c.getString(c
								.getColumnIndexOrThrow("paramValue")));
						p.setStrRefValue(c
								.getString(c
										.getColumnIndexOrThrow("paramRefvalue")));
						p.setStrName(c.getString(c
								.getColumnIndexOrThrow("paramName")));
						p.setGuidParameters(c.getString(c
								.getColumnIndexOrThrow("paramGUID")));
						arrPara.add(p);

					} catch (Exception e) {
						c.close();
						Log.e(TAG, "fel vi db > class: ", e);
					}
				} while (c.moveToNext());

				Log.d(TAG, "Klar med hämtning av data från lokal db");
			}

			// lägg sortens parametrar i arrayen
			arrParaAll.add(arrPara);
		}

		stopManagingCursor(c);
		c.close();
		dbAdapter.close();
	}

	/**
	 * Fills the variety cache for the given crop in the current language, area and year when it
	 * has no rows. loadDataToTable reads variety names and flags from this cache.
	 */
	private void readVarieties(String strCorpGUID) {
		JSONArray jArrVariety = null;

		dbAdapter.open();

		Cursor c = null;
		try {
			c = dbAdapter.fetchVarietiesForCrop(strLoadLangGUID,
					strLoadAreaGUID, strLoadYearGUID, strCorpGUID);
		} catch (Exception err) {
			dbAdapter.open();
			c = dbAdapter.fetchVarietiesForCrop(strLoadLangGUID,
					strLoadAreaGUID, strLoadYearGUID, strCorpGUID);
		}

		// Cached rows are reused as they are. The service is asked only when the query returns
		// nothing.
		if (c.getCount() == 0) {

			// noparameters=y asks for the variety list of the crop without parameter values, which
			// loadData fetches per variety.
			objJson = JSONfunctions.getJSONfromURL(this,
					"http://varieties.example/AppProxy/Default.aspx?crop="
							+ strCorpGUID
							+ "&lang="
							+ strLoadLangGUID
							+ "&area="
							+ strLoadAreaGUID
							+ "&year="
							+ strLoadYearGUID + "&noparameters=y");
			// Same fallback as loadData: "de" to "en", then "en" to "sv".
			if (objJson == null && strLoadLangGUID.equals("de"))
				objJson = JSONfunctions.getJSONfromURL(this,
						"http://varieties.example/AppProxy/Default.aspx?crop="
								+ strCorpGUID + "&lang=en&area=" + strLoadAreaGUID
								+ "&year=" + strLoadYearGUID + "&noparameters=y");
			// Any language except "sv" ends up trying "sv", so with "de" the order is de, en, sv.
			if (objJson == null && !strLoadLangGUID.equals("sv"))
				objJson = JSONfunctions.getJSONfromURL(this,
						"http://varieties.example/AppProxy/Default.aspx?crop="
								+ strCorpGUID + "&lang=sv&area=" + strLoadAreaGUID
								+ "&year=" + strLoadYearGUID + "&noparameters=y");

			// A failed request leaves the cache empty.
			if (objJson != null) {
				try {
					jArrVariety = objJson.getJSONArray("varieties");

					for (int i = 0; i < jArrVariety.length(); i++) {
						JSONObject e = jArrVariety.getJSONObject(i);
						// Stored under strLoadCorpsGUID rather than the strCorpGUID argument. The
						// only call in this class passes strLoadCorpsGUID, so both are the same
						// crop.
						dbAdapter.createVarieties(strLoadLangGUID, strLoadAreaGUID,
								strLoadYearGUID, strLoadCorpsGUID,
								e.getString("guid"),
								e.getString("name"),
								e.getString("issc"),
								e.getString("description"),
								e.getString("isreference"));
					}
				} catch (JSONException e) {
					// A parse error stops the loop. Varieties stored before the error stay in the
					// cache.
					Log.e("log_tag", "Error parsing data " + e.toString());
				}
			}

		}
		c.close();
		dbAdapter.close();
	}

	/**
	 * Fills the crop cache for the current language, area and year when it has no rows.
	 * loadDataToTable and toggleFav read crop names and sources from it.
	 */
	private void readCorps() {
		JSONArray jArrCrops = null;

		Cursor c = null;
		try {
			// The adapter is not opened before this query. It is opened only in the catch, which
			// then retries the query.
			c = dbAdapter.fetchCropFor(strLoadLangGUID, strLoadAreaGUID,
					strLoadYearGUID);
		} catch (Exception err) {
			dbAdapter.open();
			c = dbAdapter.fetchCropFor(strLoadLangGUID, strLoadAreaGUID,
					strLoadYearGUID);
		}

		if (c.getCount() == 0) {

			// The crop list request carries only the language, but each crop is stored under the
			// current area and year. A new area or year therefore makes the same request again.
			objJson = JSONfunctions.getJSONfromURL(this,
					"http://varieties.example/AppProxy/?crops=y&lang="
							+ strLoadLangGUID);
			// Same fallback as loadData: "de" to "en", then "en" to "sv".
			if (objJson == null && strLoadLangGUID.equals("de"))
				objJson = JSONfunctions.getJSONfromURL(this,
						"http://varieties.example/AppProxy/?crops=y&lang=en");
			if (objJson == null && !strLoadLangGUID.equals("sv"))
				objJson = JSONfunctions.getJSONfromURL(this,
						"http://varieties.example/AppProxy/?crops=y&lang=sv");

			// A failed request leaves the cache empty.
			if (objJson != null) {
				try {
					jArrCrops = objJson.getJSONArray("crops");

					for (int i = 0; i < jArrCrops.length(); i++) {
						JSONObject e = jArrCrops.getJSONObject(i);
						// Opened and closed around each insert.
						dbAdapter.open();
						dbAdapter.createCrops(strLoadLangGUID, strLoadAreaGUID,
								strLoadYearGUID,
								e.getString("guid"),
								e.getString("name"),
								e.getString("source"));
						dbAdapter.close();
					}
				} catch (JSONException e) {
					Log.e("log_tag", "Error parsing data " + e.toString());
				}
			}
		}
		// Reached with the adapter open or closed. The final close covers both the cached and the
		// fetched path.
		c.close();
		dbAdapter.close();
	}
}
