/*
 * Stores and queries a seed-variety catalogue in a local SQLite database: crops, varieties, their
 * parameters, years, areas, languages and GPS points, all linked by text GUID columns, plus user
 * favourites kept in two further tables. A nested SQLiteOpenHelper creates nine tables and
 * upgrades older schemas. open() builds that helper and keeps one writable SQLiteDatabase in mDb,
 * which every method shares. Most methods call open() lazily when mDb is null; the others expect
 * open() to have run already. Inserts go through ContentValues keyed by the KEY_ constants, and
 * most reads return a cursor already moved to its first row.
 */
package se.melrarel.seedguide;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbAdapter {
	/**
	 * Log tag used by close() when closing the helper fails; the parameter queries log under a
	 * separate tag.
	 */
	final String TAG = "scandinavianSeed";
	private DatabaseHelper mDbHelper;
	/**
	 * Null until open() runs and null again after close(); the lazily-opening methods test this
	 * field to decide whether to call open() first.
	 */
	private SQLiteDatabase mDb;

	/**
	 * File name handed to SQLiteOpenHelper; it is the same text as TAG but is a separate constant.
	 */
	private static final String DATABASE_NAME = "scandinavianSeed";
	private static final String DATABASE_TABLE_CROPS = "tblCrops";
	private static final String DATABASE_TABLE_PARAM = "tblParam";
	private static final String DATABASE_TABLE_VARIETIES = "tblVarieties";
	private static final String DATABASE_TABLE_YEARS = "tblYears";
	private static final String DATABASE_TABLE_AREA = "tblArea";
	private static final String DATABASE_TABLE_LANG = "tblLanguage";
	private static final String DATABASE_TABLE_GPS = "tblGPS";
	private static final String DATABASE_TABLE_FAV = "tblFav";
	private static final String DATABASE_TABLE_FAV_VAR = "tblFavVar";

	/**
	 * Passed to the helper, which runs onUpgrade when the stored database has a lower version;
	 * onUpgrade has branches for versions 1 and 2, so raising this value needs a matching branch
	 * there.
	 */
	private static final int DATABASE_VERSION = 3;

	/**
	 * Every table's row id column is named _id, the name Android's cursor adapters expect for a
	 * row id.
	 */
	public static final String KEY_CROPS_ROWID = "_id";
	public static final String KEY_CROPS_LANG_GUID = "cropLangGUID";
	public static final String KEY_CROPS_AREA_GUID = "cropAreaGUID";
	public static final String KEY_CROPS_YEAR_GUID = "cropYearGUID";
	public static final String KEY_CROPS_GUID = "cropGUID";
	public static final String KEY_CROPS_NAME = "cropName";
	public static final String KEY_CROPS_SOURCE = "cropSource";

	public static final String KEY_VARIETIES_ROWID = "_id";
	public static final String KEY_VARIETIES_LANG_GUID = "varietiesLangGUID";
	public static final String KEY_VARIETIES_AREA_GUID = "varietiesAreaGUID";
	public static final String KEY_VARIETIES_YEAR_GUID = "varietiesYearGUID";
	public static final String KEY_VARIETIES_CROP_GUID = "varietiesCropGUID";
	public static final String KEY_VARIETIES_GUID = "varietiesGUID";
	public static final String KEY_VARIETIES_NAME = "varietiesName";
	public static final String KEY_VARIETIES_ISSC = "varietiesIsSC";
	public static final String KEY_VARIETIES_DESCRIPTION = "varietiesDescription";
	public static final String KEY_VARIETIES_ISREFERENCE = "varietiesiIsReference";

	public static final String KEY_PARAM_ROWID = "_id";
	public static final String KEY_PARAM_LANG_GUID = "paramLangGUID";
	public static final String KEY_PARAM_AREA_GUID = "paramAreaGUID";
	public static final String KEY_PARAM_YEAR_GUID = "paramYearGUID";
	public static final String KEY_PARAM_CROP_GUID = "paramCropGUID";
	public static final String KEY_PARAM_VARIETIES_GUID = "paramVarietiesGUID";
	public static final String KEY_PARAM_TYPE = "paramType";
	public static final String KEY_PARAM_VALUE = "paramValue";
	public static final String KEY_PARAM_REFALUE = "paramRefvalue";
	public static final String KEY_PARAM_GUID = "paramGUID";
	public static final String KEY_PARAM_NAME = "paramName";

	public static final String KEY_YEARS_ROWID = "_id";
	public static final String KEY_YEARS_VALUE = "yearValue";
	public static final String KEY_YEARS_GUID = "yearGUID";

	public static final String KEY_AREA_ROWID = "_id";
	public static final String KEY_AREA_GUID = "areaGUID";
	public static final String KEY_AREA_NAME = "areaName";
	public static final String KEY_AREA_DESCRIPTION = "areaDescriprion";
	public static final String KEY_AREA_LAT = "areaLat";
	public static final String KEY_AREA_LNG = "areaLng";

	public static final String KEY_LANG_ROWID = "_id";
	public static final String KEY_LANG_VALUE = "langValue";
	public static final String KEY_LANG_GUID = "landGUID";

	public static final String KEY_GPS_ROWID = "_id";
	/**
	 * These keys hold the same column names as the area keys, so cursors from tblGPS and tblArea
	 * expose identical areaGUID, areaLat and areaLng columns.
	 */
	public static final String KEY_GPS_GUID = "areaGUID";
	public static final String KEY_GPS_LAT = "areaLat";
	public static final String KEY_GPS_LNG = "areaLng";

	public static final String KEY_FAV_ROWID = "_id";
	/**
	 * KEY_FAV_CROP_NAME names the same cropName column that tblCrops uses, so code reading a crop
	 * name works on either table's cursor.
	 */
	public static final String KEY_FAV_LANG_GUID = "LangGUID";
	public static final String KEY_FAV_AREA_GUID = "AreaGUID";
	public static final String KEY_FAV_YEAR_GUID = "YearGUID";
	public static final String KEY_FAV_CROP_GUID = "CropGUID";
	public static final String KEY_FAV_BOOL_COMPARE = "BoolCompare";
	public static final String KEY_FAV_CROP_NAME = "cropName";

	public static final String KEY_FAV_VAR_ROWID = "_id";
	/**
	 * FavId holds the _id of a tblFav row and ties variety favourites to their favourite; it is
	 * the only column besides _id declared integer, and every other data column is text.
	 */
	public static final String KEY_FAV_VAR_FAV_ID = "FavId";
	public static final String KEY_FAV_VAR_LANG_GUID = "LangGUID";
	public static final String KEY_FAV_VAR_AREA_GUID = "AreaGUID";
	public static final String KEY_FAV_VAR_YEAR_GUID = "YearGUID";
	public static final String KEY_FAV_VAR_VARIETIES_GUID = "VarietiesGUID";
	public static final String KEY_FAV_VAR_VARIETIES_NAME = "varietiesName";

	/**
	 * Because every data column in the schema is text, including coordinates and year values,
	 * every ORDER BY and comparison on these columns is textual.
	 */
	private static final String CREATE_TABLE_CROPS = "create table tblCrops ("
			+ "_id integer primary key autoincrement, " + "cropLangGUID text, "
			+ "cropAreaGUID text, " + "cropYearGUID text, "
			+ "cropGUID text, " + "cropName text, " + "cropSource text"
			+ ");";

	private static final String CREATE_TABLE_VARIETIES = "create table tblVarieties ("
			+ "_id integer primary key autoincrement, "
			+ "varietiesLangGUID text, "
			+ "varietiesAreaGUID text, "
			+ "varietiesYearGUID text, "
			+ "varietiesCropGUID text, "
			+ "varietiesGUID text, "
			+ "varietiesName text, "
			+ "varietiesIsSC text, "
			+ "varietiesDescription text, "
			+ "varietiesiIsReference text" + ");";

	private static final String CREATE_TABLE_PARAM = "create table tblParam ("
			+ "_id integer primary key autoincrement, "
			+ "paramLangGUID text, "
			+ "paramAreaGUID text, "
			+ "paramYearGUID text, "
			+ "paramCropGUID text, "
			+ "paramVarietiesGUID text, "
			+ "paramType text, "
			+ "paramValue text, "
			+ "paramRefvalue text, "
			+ "paramGUID text, "
			+ "paramName text" + ");";

	private static final String CREATE_TABLE_YEARS = "create table tblYears ("
			+ "_id integer primary key autoincrement, " + "yearValue text, "
			+ "yearGUID text" + ");";

	private static final String CREATE_TABLE_AREA = "create table tblArea ("
			+ "_id integer primary key autoincrement, " + "areaGUID text, "
			+ "areaName text, " + "areaDescriprion text, " + "areaLat text, "
			+ "areaLng text" + ");";

	private static final String CREATE_TABLE_GPS = "create table tblGPS ("
			+ "_id integer primary key autoincrement, " + "areaGUID text, "
			+ "areaLat text, " + "areaLng text" + ");";

	private static final String CREATE_TABLE_LANG = "create table tblLanguage ("
			+ "_id integer primary key autoincrement, "
			+ "langValue text, "
			+ "landGUID text" + ");";

	/**
	 * Both onCreate and onUpgrade execute this definition and CREATE_TABLE_FAV_VAR, so a change to
	 * either string takes effect on fresh installs and on upgraded databases alike.
	 */
	private static final String CREATE_TABLE_FAV = "create table tblFav ("
			+ "_id integer primary key autoincrement, "
			+ "LangGUID text, "
			+ "AreaGUID text, "
			+ "YearGUID text, "
			+ "CropGUID text, "
			+ "BoolCompare text, " + "cropName text" + ");";

	private static final String CREATE_TABLE_FAV_VAR = "create table tblFavVar ("
			+ "_id integer primary key autoincrement, "
			+ "FavId integer, "
			+ "LangGUID text, "
			+ "AreaGUID text, "
			+ "YearGUID text, "
			+ "VarietiesGUID text, " + "varietiesName text" + ");";

	/**
	 * SQLiteOpenHelper calls onCreate when no database file exists and onUpgrade when the stored
	 * version is below DATABASE_VERSION, both from within getWritableDatabase in open().
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// A fresh install creates all nine tables here and is stamped with version 3 directly,
			// so it never passes through onUpgrade.
			db.execSQL(CREATE_TABLE_CROPS);
			db.execSQL(CREATE_TABLE_VARIETIES);
			db.execSQL(CREATE_TABLE_PARAM);
			db.execSQL(CREATE_TABLE_YEARS);
			db.execSQL(CREATE_TABLE_AREA);
			db.execSQL(CREATE_TABLE_GPS);
			db.execSQL(CREATE_TABLE_LANG);
			db.execSQL(CREATE_TABLE_FAV);
			db.execSQL(CREATE_TABLE_FAV_VAR);
		}

		// add gps table
		// recreate favorit tables
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Trace: upgrading from version 1 runs both blocks, first adding tblGPS and then
			// rebuilding the favourite tables; upgrading from version 2 runs only the second
			// block. The inline GPS definition has the same columns as CREATE_TABLE_GPS.
			if (oldVersion == 1) {
				db.execSQL("create table tblGPS ("
						+ "_id integer primary key autoincrement, "
						+ "areaGUID text, " + "areaLat text, " + "areaLng text"
						+ ");");
			}
			if (oldVersion <= 2) {
				// Dropping discards every stored favourite and favourite variety row; IF EXISTS
				// keeps the drop from failing when a table is absent.
				db.execSQL("DROP TABLE IF EXISTS tblFav");
				db.execSQL("DROP TABLE IF EXISTS tblFavVar");
				db.execSQL(CREATE_TABLE_FAV);
				db.execSQL(CREATE_TABLE_FAV_VAR);
			}
		}
	}

	/**
	 * Only keeps the context; no database work happens until open() or a lazily-opening method
	 * runs.
	 */
	public DbAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Builds a fresh helper on each call and asks it for a writable database, which may run
	 * onCreate or onUpgrade first; a failure to open propagates to the caller. Returning this
	 * allows new DbAdapter(ctx).open() in one expression.
	 */
	public DbAdapter open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Closes the helper and its database. A failure is only logged, never rethrown. mDb is
	 * cleared, so the methods that open lazily open the database again.
	 */
	public void close() {
		// mDbHelper is set only by open(), so calling close() before any open throws a
		// NullPointerException here, which the catch turns into a log line.
		try {
			mDbHelper.close();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		mDb = null;
	}

	/**
	 * Deletes every row of tblCrops, because the where clause is null. Returns true when at least
	 * one row was removed and false when the table was already empty; mDb must already be open.
	 */
	public boolean deleteCrops(long placeId) {
		int result = 0;

		result = mDb.delete(DATABASE_TABLE_CROPS, null, null);
		if (result > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Opens lazily, inserts one row and returns its new _id, or -1 when the insert fails. Nothing
	 * checks for an existing row, so inserting the same GUIDs twice stores two rows.
	 */
	public long createCrops(String cropLang, String cropArea, String cropYear,
			String cropGUID, String cropName, String cropSource) {
		if (mDb == null) {
			open();
		}
		ContentValues initialValues = new ContentValues();

		initialValues.put(KEY_CROPS_LANG_GUID, cropLang);
		initialValues.put(KEY_CROPS_AREA_GUID, cropArea);
		initialValues.put(KEY_CROPS_YEAR_GUID, cropYear);
		initialValues.put(KEY_CROPS_GUID, cropGUID);
		initialValues.put(KEY_CROPS_NAME, cropName);
		initialValues.put(KEY_CROPS_SOURCE, cropSource);

		return mDb.insert(DATABASE_TABLE_CROPS, null, initialValues);
	}

	/**
	 * Returns every crop row sorted by name, without DISTINCT and without moving to the first row;
	 * it has no lazy open, so open() must have run.
	 */
	public Cursor fetchAllCrops() {
		return mDb.query(DATABASE_TABLE_CROPS, new String[] { KEY_CROPS_LANG_GUID,
				KEY_CROPS_AREA_GUID, KEY_CROPS_YEAR_GUID,
				KEY_CROPS_GUID, KEY_CROPS_NAME, KEY_CROPS_SOURCE }, null, null, null, null,
				KEY_CROPS_NAME + " ASC", null);
	}

	/**
	 * Returns the distinct crops for one language, area and year, sorted by name. _id is not
	 * selected, so two identical inserted rows collapse into one result row. String.valueOf turns
	 * a null argument into the text "null", which matches only rows storing that text, never SQL
	 * NULL.
	 */
	public Cursor fetchCropFor(String lang, String area, String year) {

		if (mDb == null) {
			open();
		}

		Cursor mCursor = mDb.query(true, DATABASE_TABLE_CROPS, new String[] {
				KEY_CROPS_LANG_GUID, KEY_CROPS_AREA_GUID, KEY_CROPS_YEAR_GUID,
				KEY_CROPS_GUID, KEY_CROPS_NAME, KEY_CROPS_SOURCE },
				KEY_CROPS_LANG_GUID + "=? AND "
						+ KEY_CROPS_AREA_GUID + "= ? AND "
						+ KEY_CROPS_YEAR_GUID + " = ?",
				new String[] { String.valueOf(lang), String.valueOf(area),
						String.valueOf(year) },
				null, null, KEY_CROPS_NAME + " ASC", null);
		// moveToFirst lets callers read the first row at once; on an empty result it returns false
		// and the cursor stays before the first row, so callers must check getCount() before
		// reading columns.
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * Narrows the crop filter to one crop GUID and returns only cropSource; with DISTINCT, several
	 * rows sharing one source yield a single row.
	 */
	public Cursor fetchSourceForCrop(String strLangGUID, String strAreaGUID, String strYearGUID, String strCropGUID) {

		if (mDb == null) {
			open();
		}

		Cursor mCursor = mDb.query(true, DATABASE_TABLE_CROPS, new String[] { KEY_CROPS_SOURCE },
				KEY_CROPS_LANG_GUID + "=? AND "
						+ KEY_CROPS_AREA_GUID + "= ? AND "
						+ KEY_CROPS_YEAR_GUID + " = ? AND "
						+ KEY_CROPS_GUID + "=?",
				new String[] { String.valueOf(strLangGUID),
						String.valueOf(strAreaGUID),
						String.valueOf(strYearGUID),
						String.valueOf(strCropGUID) },
				null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Same filter as fetchSourceForCrop but returns all crop columns; it has no lazy open, so mDb
	 * must already be set.
	 */
	public Cursor fetchCropFromGUID(String lang, String area, String year,
			String CropGUID) {

		Cursor mCursor = mDb.query(true, DATABASE_TABLE_CROPS, new String[] {
				KEY_CROPS_LANG_GUID, KEY_CROPS_AREA_GUID, KEY_CROPS_YEAR_GUID,
				KEY_CROPS_GUID, KEY_CROPS_NAME, KEY_CROPS_SOURCE },
				KEY_CROPS_LANG_GUID + "=? AND "
						+ KEY_CROPS_AREA_GUID + "= ? AND "
						+ KEY_CROPS_YEAR_GUID + " = ? AND "
						+ KEY_CROPS_GUID + " = ?",
				new String[] { String.valueOf(lang), String.valueOf(area),
						String.valueOf(year), String.valueOf(CropGUID) },
				null, null, KEY_CROPS_NAME + " ASC", null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Deletes every row of tblVarieties; returns true only when at least one row was removed, and
	 * needs mDb already open.
	 */
	public boolean deleteVarieties(long placeId) {
		int result = 0;

		result = mDb.delete(DATABASE_TABLE_VARIETIES, null, null);
		if (result > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * varietiesIsSC and varietiesIsReference are stored as text; fetchRefForVarieties later
	 * matches the reference flag against the exact lowercase text true, so only that spelling
	 * marks a reference variety.
	 */
	public long createVarieties(String varietiesLangGuid,
			String varietiesAreaGuid, String varietiesYearGuid,
			String varietiesCropGuid, String varietiesGUID,
			String varietiesName, String varietiesIsSC,
			String varietiesDescription, String varietiesIsReference) {
		if (mDb == null) {
			open();
		}

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_VARIETIES_LANG_GUID, varietiesLangGuid);
		initialValues.put(KEY_VARIETIES_AREA_GUID, varietiesAreaGuid);
		initialValues.put(KEY_VARIETIES_YEAR_GUID, varietiesYearGuid);
		initialValues.put(KEY_VARIETIES_CROP_GUID, varietiesCropGuid);
		initialValues.put(KEY_VARIETIES_GUID, varietiesGUID);
		initialValues.put(KEY_VARIETIES_NAME, varietiesName);
		initialValues.put(KEY_VARIETIES_ISSC, varietiesIsSC);
		initialValues.put(KEY_VARIETIES_DESCRIPTION, varietiesDescription);
		initialValues.put(KEY_VARIETIES_ISREFERENCE, varietiesIsReference);

		return mDb.insert(DATABASE_TABLE_VARIETIES, null, initialValues);
	}

	/**
	 * Selects _id along with the variety columns, so DISTINCT never merges two inserted rows and
	 * each result carries a row id. Results are sorted by name, and mDb must already be open.
	 */
	public Cursor fetchVarietiesForCrop(String lang, String area, String year,
			String crop) {

		Cursor mCursor = mDb.query(true, DATABASE_TABLE_VARIETIES, new String[] {
				KEY_VARIETIES_ROWID, KEY_VARIETIES_LANG_GUID,
				KEY_VARIETIES_AREA_GUID, KEY_VARIETIES_YEAR_GUID,
				KEY_VARIETIES_CROP_GUID, KEY_VARIETIES_GUID, KEY_VARIETIES_NAME,
				KEY_VARIETIES_ISSC, KEY_VARIETIES_DESCRIPTION,
				KEY_VARIETIES_ISREFERENCE },
				KEY_VARIETIES_LANG_GUID + "=? AND "
						+ KEY_VARIETIES_AREA_GUID + "= ? AND "
						+ KEY_VARIETIES_YEAR_GUID + " = ? AND "
						+ KEY_VARIETIES_CROP_GUID + " = ?",
				new String[] { String.valueOf(lang), String.valueOf(area),
						String.valueOf(year), String.valueOf(crop) },
				null, null, KEY_VARIETIES_NAME + " ASC", null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Looks up one variety by its own GUID within a language, area and year; since _id is not
	 * selected, identical duplicate rows collapse into one. The name ordering only matters when
	 * one GUID matches differing rows.
	 */
	public Cursor fetchVarieties(String lang, String area, String year,
			String varietie) {

		Cursor mCursor = mDb.query(true, DATABASE_TABLE_VARIETIES, new String[] {
				KEY_VARIETIES_LANG_GUID, KEY_VARIETIES_AREA_GUID,
				KEY_VARIETIES_YEAR_GUID, KEY_VARIETIES_CROP_GUID,
				KEY_VARIETIES_GUID, KEY_VARIETIES_NAME, KEY_VARIETIES_ISSC,
				KEY_VARIETIES_DESCRIPTION, KEY_VARIETIES_ISREFERENCE },
				KEY_VARIETIES_LANG_GUID + "=? AND "
						+ KEY_VARIETIES_AREA_GUID + "= ? AND "
						+ KEY_VARIETIES_YEAR_GUID + " = ? AND "
						+ KEY_VARIETIES_GUID + " = ?",
				new String[] { String.valueOf(lang), String.valueOf(area),
						String.valueOf(year), String.valueOf(varietie) },
				null, null, KEY_VARIETIES_NAME + " ASC", null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Returns the names of a crop's reference varieties within one language, area and year.
	 * SQLite's = on text is case-sensitive, so only a flag stored exactly as lowercase true
	 * qualifies.
	 */
	public Cursor fetchRefForVarieties(String strLangGUID, String strAreaGUID,
			String strYearGUID, String strCropGUID) {

		if (mDb == null) {
			open();
		}

		Cursor mCursor = mDb.query(true, DATABASE_TABLE_VARIETIES, new String[] {
				KEY_VARIETIES_LANG_GUID, KEY_VARIETIES_AREA_GUID,
				KEY_VARIETIES_YEAR_GUID,
				KEY_VARIETIES_NAME
				}, KEY_VARIETIES_LANG_GUID + "=? AND "
						+ KEY_VARIETIES_AREA_GUID + "= ?"
						+ " AND " + KEY_VARIETIES_YEAR_GUID + " = ?"
						+ " AND " + KEY_VARIETIES_CROP_GUID
						+ "=? AND "
						+ KEY_VARIETIES_ISREFERENCE + "='true'",
				new String[] { String.valueOf(strLangGUID),
						String.valueOf(strAreaGUID),
						String.valueOf(strYearGUID),
						String.valueOf(strCropGUID) }, null,
				null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	// This is for parameter table
	public boolean deleteParam(long placeId) {
		int result = 0;

		result = mDb.delete(DATABASE_TABLE_PARAM, null, null);
		if (result > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Stores one parameter of one variety as text. The crop GUID is stored too, but both parameter
	 * queries filter by variety GUID and never by crop.
	 */
	public long createParam(String paramLangGuid, String paramAreaGuid,
			String paramYearGuid, String paramCropGuid,
			String paramVarietiesGuid, String paramvaluesType,
			String paramvaluesValue, String paramvaluesRefvalue,
			String paramvaluesGUID, String paramvaluesName) {
		if (mDb == null) {
			open();
		}

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_PARAM_LANG_GUID, paramLangGuid);
		initialValues.put(KEY_PARAM_AREA_GUID, paramAreaGuid);
		initialValues.put(KEY_PARAM_YEAR_GUID, paramYearGuid);
		initialValues.put(KEY_PARAM_CROP_GUID, paramCropGuid);
		initialValues.put(KEY_PARAM_VARIETIES_GUID, paramVarietiesGuid);
		initialValues.put(KEY_PARAM_TYPE, paramvaluesType);
		initialValues.put(KEY_PARAM_VALUE, paramvaluesValue);
		initialValues.put(KEY_PARAM_REFALUE, paramvaluesRefvalue);
		initialValues.put(KEY_PARAM_GUID, paramvaluesGUID);
		initialValues.put(KEY_PARAM_NAME, paramvaluesName);
		return mDb.insert(DATABASE_TABLE_PARAM, null, initialValues);
	}

	/**
	 * Sorting by _id returns the parameters in the order they were inserted, because AUTOINCREMENT
	 * ids only grow. The debug log rebuilds the query text with the argument values inlined;
	 * getCount() runs the query to count rows. mDb must already be open.
	 */
	public Cursor fetchParamForVarieties(String lang, String area, String year,
			String varieties) {
		Cursor mCursor = mDb.query(true, DATABASE_TABLE_PARAM, new String[] {
				KEY_PARAM_LANG_GUID, KEY_PARAM_AREA_GUID, KEY_PARAM_YEAR_GUID,
				KEY_PARAM_CROP_GUID, KEY_PARAM_VARIETIES_GUID, KEY_PARAM_TYPE,
				KEY_PARAM_VALUE, KEY_PARAM_REFALUE, KEY_PARAM_GUID,
				KEY_PARAM_NAME }, KEY_PARAM_LANG_GUID + "=? AND "
				+ KEY_PARAM_AREA_GUID + "= ? AND "
				+ KEY_PARAM_YEAR_GUID + " = ? AND "
				+ KEY_PARAM_VARIETIES_GUID + " = ?",
				new String[] { String.valueOf(lang), String.valueOf(area),
						String.valueOf(year), String.valueOf(varieties) },
				null, null, KEY_PARAM_ROWID + " ASC", null);
		if (mCursor != null) {
			mCursor.moveToFirst();

		}
		Log.d("dbadapter",
				"rows returned:"
						+ mCursor.getCount()
						+ "query: select * from "
						+ DATABASE_TABLE_PARAM
						+ " where "
						+ KEY_PARAM_LANG_GUID
						+ "='"
						+ lang
						+ "'"
						+ " AND "
						+ KEY_PARAM_AREA_GUID
						+ "= '"
						+ area
						+ "'"
						+ " AND "
						+ KEY_PARAM_YEAR_GUID
						+ " = '"
						+ year
						+ "'"
						+ " AND "
						+ KEY_PARAM_VARIETIES_GUID + " = '" + varieties + "'");
		return mCursor;
	}

	// each param for variety
	public Cursor fetchParamForVarietiesByType(String lang, String area,
			String year, String varieties, String type) {
		Cursor mCursor = mDb.query(true, DATABASE_TABLE_PARAM, new String[] {
				KEY_PARAM_LANG_GUID, KEY_PARAM_AREA_GUID, KEY_PARAM_YEAR_GUID,
				KEY_PARAM_CROP_GUID, KEY_PARAM_VARIETIES_GUID, KEY_PARAM_TYPE,
				KEY_PARAM_VALUE, KEY_PARAM_REFALUE, KEY_PARAM_GUID,
				KEY_PARAM_NAME }, KEY_PARAM_LANG_GUID + "=? AND "
				+ KEY_PARAM_AREA_GUID + "= ? AND "
				+ KEY_PARAM_YEAR_GUID + " = ? AND "
				+ KEY_PARAM_VARIETIES_GUID + " = ?"
				+ " AND " + KEY_PARAM_TYPE + " = ?",
				new String[] { String.valueOf(lang), String.valueOf(area),
						String.valueOf(year), String.valueOf(varieties),
						String.valueOf(type) }, null,
				null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();

		}
		Log.d("dbadapter",
				"rows returned:"
						+ mCursor.getCount()
						+ "query: select * from "
						+ DATABASE_TABLE_PARAM
						+ " where "
						+ KEY_PARAM_LANG_GUID
						+ "='"
						+ lang
						+ "'"
						+ " AND "
						+ KEY_PARAM_AREA_GUID
						+ "= '"
						+ area
						+ "'"
						+ " AND "
						+ KEY_PARAM_YEAR_GUID
						+ " = '"
						+ year
						+ "'"
						+ " AND "
						+ KEY_PARAM_VARIETIES_GUID + " = '" + varieties + "'");
		return mCursor;
	}

	// This is for year table
	public long createYear(String yearNumber, String yearGuid) {
		if (mDb == null) {
			open();
		}

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_YEARS_VALUE, yearNumber);
		initialValues.put(KEY_YEARS_GUID, yearGuid);

		return mDb.insert(DATABASE_TABLE_YEARS, null, initialValues);
	}

	/**
	 * Sorting is textual; for year strings of equal length this matches numeric order, for example
	 * "2012" before "2013".
	 */
	public Cursor fetchYear() {

		if (mDb == null) {
			open();
		}

		Cursor mCursor = mDb.query(true, DATABASE_TABLE_YEARS, new String[] {
				KEY_YEARS_ROWID, KEY_YEARS_VALUE, KEY_YEARS_GUID }, null, null,
				null, null, KEY_YEARS_VALUE + " ASC", null);
		if (mCursor != null) {
			mCursor.moveToFirst();

		}
		return mCursor;
	}

	/**
	 * The orderBy text is appended after ORDER BY, so the SQL ends in ORDER BY yearValue DESC
	 * LIMIT 1 while the separate limit argument stays null. With "2012" and "2013" stored, the
	 * cursor holds only "2013"; an empty table gives an empty cursor.
	 */
	public Cursor fetchLatestYear() {

		if (mDb == null) {
			open();
		}

		Cursor mCursor = mDb.query(true, DATABASE_TABLE_YEARS, new String[] {
				KEY_YEARS_ROWID, KEY_YEARS_VALUE, KEY_YEARS_GUID }, null, null,
				null, null, KEY_YEARS_VALUE + " DESC LIMIT 1", null);
		if (mCursor != null) {
			mCursor.moveToFirst();

		}
		return mCursor;
	}

	/**
	 * Looks a year row up by GUID; fetchGuidFromYear below does the reverse by value. Because _id
	 * is selected, rows sharing a value are all returned and the cursor sits on whichever SQLite
	 * yields first.
	 */
	public Cursor fetchYearFromGuid(String strGuid) {

		if (mDb == null) {
			open();
		}

		Cursor mCursor = mDb.query(true, DATABASE_TABLE_YEARS, new String[] {
				KEY_YEARS_ROWID, KEY_YEARS_VALUE, KEY_YEARS_GUID },
				KEY_YEARS_GUID + "=?",
				new String[] { String.valueOf(strGuid) }, null, null, null,
				null);
		if (mCursor != null) {
			mCursor.moveToFirst();

		}

		return mCursor;
	}

	public Cursor fetchGuidFromYear(String strName) {

		if (mDb == null) {
			open();
		}

		Cursor mCursor = mDb.query(true, DATABASE_TABLE_YEARS, new String[] {
				KEY_YEARS_ROWID, KEY_YEARS_VALUE, KEY_YEARS_GUID },
				KEY_YEARS_VALUE + "=?",
				new String[] { String.valueOf(strName) }, null, null, null,
				null);
		if (mCursor != null) {
			mCursor.moveToFirst();

		}
		return mCursor;
	}

	// This is for area table
	public long createArea(String areaGuid, String areaName,
			String areaDesc, String areaLat, String areaLng) {
		if (mDb == null) {
			open();
		}

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_AREA_GUID, areaGuid);
		initialValues.put(KEY_AREA_NAME, areaName);
		initialValues.put(KEY_AREA_DESCRIPTION, areaDesc);
		initialValues.put(KEY_AREA_LAT, areaLat);
		initialValues.put(KEY_AREA_LNG, areaLng);

		return mDb.insert(DATABASE_TABLE_AREA, null, initialValues);
	}

	/**
	 * Returns all areas sorted alphabetically by name.
	 */
	public Cursor fetchArea() {

		if (mDb == null) {
			open();
		}

		Cursor mCursor = mDb.query(true, DATABASE_TABLE_AREA, new String[] {
				KEY_AREA_ROWID, KEY_AREA_GUID, KEY_AREA_NAME,
				KEY_AREA_DESCRIPTION, KEY_AREA_LAT, KEY_AREA_LNG }, null, null,
				null, null, KEY_AREA_NAME + " ASC", null);
		if (mCursor != null) {
			mCursor.moveToFirst();

		}
		return mCursor;
	}

	/**
	 * Picks the area whose name sorts last alphabetically, not the most recently inserted one,
	 * using the same ORDER BY … LIMIT 1 text; with areas "North" and "South" it returns "South".
	 */
	public Cursor fetchLastArea() {

		if (mDb == null) {
			open();
		}

		Cursor mCursor = mDb.query(true, DATABASE_TABLE_AREA, new String[] {
				KEY_AREA_ROWID, KEY_AREA_GUID, KEY_AREA_NAME,
				KEY_AREA_DESCRIPTION, KEY_AREA_LAT, KEY_AREA_LNG }, null, null,
				null, null, KEY_AREA_NAME + " DESC LIMIT 1", null);
		if (mCursor != null) {
			mCursor.moveToFirst();

		}
		return mCursor;
	}

	/**
	 * Despite returning every area column, the match is on GUID; fetchGuidFromAreaName below
	 * matches on the exact name text instead.
	 */
	public Cursor fetchAreaNameFromGuid(String strGuid) {

		if (mDb == null) {
			open();
		}

		Cursor mCursor = mDb.query(true, DATABASE_TABLE_AREA, new String[] {
				KEY_AREA_ROWID, KEY_AREA_GUID, KEY_AREA_NAME,
				KEY_AREA_DESCRIPTION, KEY_AREA_LAT, KEY_AREA_LNG },
				KEY_AREA_GUID + "=?",
				new String[] { String.valueOf(strGuid) }, null, null, null,
				null);
		if (mCursor != null) {
			mCursor.moveToFirst();

		}
		return mCursor;
	}

	public Cursor fetchGuidFromAreaName(String strName) {

		if (mDb == null) {
			open();
		}

		Cursor mCursor = mDb.query(true, DATABASE_TABLE_AREA, new String[] {
				KEY_AREA_ROWID, KEY_AREA_GUID, KEY_AREA_NAME,
				KEY_AREA_DESCRIPTION, KEY_AREA_LAT, KEY_AREA_LNG },
				KEY_AREA_NAME + "=?",
				new String[] { String.valueOf(strName) }, null, null, null,
				null);
		if (mCursor != null) {
			mCursor.moveToFirst();

		}
		return mCursor;
	}

	// This is for all data
	public void clearAllData() {
		if (mDb == null) {
			open();
		}
		mDb.delete(DATABASE_TABLE_CROPS, null, null);
		mDb.delete(DATABASE_TABLE_VARIETIES, null, null);
		mDb.delete(DATABASE_TABLE_PARAM, null, null);
		mDb.delete(DATABASE_TABLE_YEARS, null, null);
		mDb.delete(DATABASE_TABLE_AREA, null, null);
		mDb.delete(DATABASE_TABLE_GPS, null, null);
		mDb.delete(DATABASE_TABLE_LANG, null, null);
	}

	// This is for language table
	public long createLanguage(String strLang, String strLangShort) {
		if (mDb == null) {
			open();
		}

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_LANG_VALUE, strLang);
		initialValues.put(KEY_LANG_GUID, strLangShort);
		return mDb.insert(DATABASE_TABLE_LANG, null, initialValues);
	}

	public Cursor fetchLanguage() {

		if (mDb == null) {
			open();
		}

		Cursor mCursor = mDb.query(true, DATABASE_TABLE_LANG, new String[] {
				KEY_LANG_ROWID, KEY_LANG_VALUE, KEY_LANG_GUID }, null, null,
				null, null, KEY_LANG_VALUE + " ASC", null);
		if (mCursor != null) {
			mCursor.moveToFirst();

		}
		return mCursor;
	}

	/**
	 * Finds a language row by its GUID; fetchGuidFromLanguage below finds it by the full language
	 * value.
	 */
	public Cursor fetchLanguageFromGuid(String strLangShort) {

		if (mDb == null) {
			open();
		}

		Cursor mCursor = mDb.query(true, DATABASE_TABLE_LANG, new String[] {
				KEY_LANG_ROWID, KEY_LANG_VALUE, KEY_LANG_GUID },
				KEY_LANG_GUID + "=?",
				new String[] { String.valueOf(strLangShort) }, null, null,
				null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();

		}
		return mCursor;
	}

	public Cursor fetchGuidFromLanguage(String strLang) {

		if (mDb == null) {
			open();
		}

		Cursor mCursor = mDb.query(true, DATABASE_TABLE_LANG, new String[] {
				KEY_LANG_ROWID, KEY_LANG_VALUE, KEY_LANG_GUID },
				KEY_LANG_VALUE + "=?",
				new String[] { String.valueOf(strLang) }, null, null, null,
				null);
		if (mCursor != null) {
			mCursor.moveToFirst();

		}
		return mCursor;
	}

	// This is for favorit table
	public long createFav(String strAreaGUID, String strYearGUID,
			String strCropGUID, String strBoolCompare, String strCropName) {
		if (mDb == null) {
			open();
		}

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_FAV_LANG_GUID, "");
		initialValues.put(KEY_FAV_AREA_GUID, strAreaGUID);
		initialValues.put(KEY_FAV_YEAR_GUID, strYearGUID);
		initialValues.put(KEY_FAV_CROP_GUID, strCropGUID);
		initialValues.put(KEY_FAV_BOOL_COMPARE, strBoolCompare);
		initialValues.put(KEY_FAV_CROP_NAME, strCropName);
		return mDb.insert(DATABASE_TABLE_FAV, null, initialValues);
	}

	/**
	 * Sorted by the BoolCompare text, so with FALSE and TRUE stored, single favourites come before
	 * compare favourites because F sorts before T.
	 */
	public Cursor fetchFav() {

		if (mDb == null) {
			open();
		}

		Cursor mCursor = mDb.query(true, DATABASE_TABLE_FAV, new String[] {
				KEY_FAV_ROWID, KEY_FAV_AREA_GUID, KEY_FAV_LANG_GUID,
				KEY_FAV_YEAR_GUID, KEY_FAV_CROP_GUID, KEY_FAV_BOOL_COMPARE,
				KEY_FAV_CROP_NAME }, null, null, null, null,
				KEY_FAV_BOOL_COMPARE + " ASC", null);
		if (mCursor != null) {
			mCursor.moveToFirst();

		}
		return mCursor;
	}

	/**
	 * The id is placed in the where clause as a quoted literal; SQLite gives it the integer
	 * affinity of _id, so '7' matches row 7. Since _id is the primary key, at most one row matches
	 * and the ordering has no effect.
	 */
	public Cursor fetchFavFromId(long longFavId) {

		if (mDb == null) {
			open();
		}

		Cursor mCursor = mDb.query(true, DATABASE_TABLE_FAV, new String[] {
				KEY_FAV_ROWID, KEY_FAV_AREA_GUID, KEY_FAV_YEAR_GUID,
				KEY_FAV_CROP_GUID, KEY_FAV_BOOL_COMPARE, KEY_FAV_CROP_NAME },
				KEY_FAV_ROWID + " = '" + longFavId + "'", null, null, null,
				KEY_FAV_BOOL_COMPARE + " ASC", null);
		if (mCursor != null) {
			mCursor.moveToFirst();

		}
		return mCursor;
	}

	/**
	 * Returns favourites whose BoolCompare is exactly the text TRUE; other spellings or cases are
	 * excluded by SQLite's case-sensitive text comparison.
	 */
	public Cursor fetchFavCompare() {

		if (mDb == null) {
			open();
		}

		Cursor mCursor = mDb.query(true, DATABASE_TABLE_FAV, new String[] {
				KEY_FAV_ROWID, KEY_FAV_AREA_GUID, KEY_FAV_YEAR_GUID,
				KEY_FAV_CROP_GUID, KEY_FAV_BOOL_COMPARE },
				KEY_FAV_BOOL_COMPARE + "='TRUE'", null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();

		}
		return mCursor;
	}

	/**
	 * Counterpart of fetchFavCompare for rows whose BoolCompare is exactly FALSE.
	 */
	public Cursor fetchFavSingle() {

		if (mDb == null) {
			open();
		}

		Cursor mCursor = mDb.query(true, DATABASE_TABLE_FAV, new String[] {
				KEY_FAV_ROWID, KEY_FAV_AREA_GUID, KEY_FAV_YEAR_GUID,
				KEY_FAV_CROP_GUID, KEY_FAV_BOOL_COMPARE },
				KEY_FAV_BOOL_COMPARE + "='FALSE'", null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();

		}
		return mCursor;
	}

	/**
	 * Removes the favourite row, then every tblFavVar row whose FavId equals the same id, as two
	 * separate statements; mDb must already be open.
	 */
	public void deleteFavorit(long favId) {

		mDb.delete(DATABASE_TABLE_FAV, KEY_FAV_ROWID + "='" + favId + "'", null);
		mDb.delete(DATABASE_TABLE_FAV_VAR, KEY_FAV_VAR_FAV_ID + "='" + favId
				+ "'", null);
	}

	// This is for favorit varieties table
	public long createFavVar(long intFavId, String strAreaGUID,
			String strYearGUID, String strVarietiesGUID, String strVarName) {
		if (mDb == null) {
			open();
		}

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_FAV_VAR_FAV_ID, intFavId);
		initialValues.put(KEY_FAV_VAR_LANG_GUID, "");
		initialValues.put(KEY_FAV_VAR_AREA_GUID, strAreaGUID);
		initialValues.put(KEY_FAV_VAR_YEAR_GUID, strYearGUID);
		initialValues.put(KEY_FAV_VAR_VARIETIES_GUID, strVarietiesGUID);
		initialValues.put(KEY_FAV_VAR_VARIETIES_NAME, strVarName);
		return mDb.insert(DATABASE_TABLE_FAV_VAR, null, initialValues);
	}

	/**
	 * The id is appended unquoted, so it compares as an integer against the integer FavId column;
	 * with no ORDER BY, row order is whatever SQLite produces.
	 */
	public Cursor fetchFavVar(long favId) {

		if (mDb == null) {
			open();
		}

		Cursor mCursor = mDb.query(true, DATABASE_TABLE_FAV_VAR, new String[] {
				KEY_FAV_VAR_ROWID, KEY_FAV_VAR_AREA_GUID,
				KEY_FAV_VAR_YEAR_GUID, KEY_FAV_VAR_VARIETIES_GUID,
				KEY_FAV_VAR_FAV_ID, KEY_FAV_VAR_VARIETIES_NAME },
				KEY_FAV_VAR_FAV_ID + "=" + favId, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();

		}
		return mCursor;
	}

	// This is for gps table
	public long createGPS(String areaGuid, String areaLat,
			String areaLng) {
		if (mDb == null) {
			open();
		}

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_GPS_GUID, areaGuid);
		initialValues.put(KEY_GPS_LAT, areaLat);
		initialValues.put(KEY_GPS_LNG, areaLng);
		return mDb.insert(DATABASE_TABLE_GPS, null, initialValues);
	}

	/**
	 * Sorting by area GUID keeps all points of one area adjacent in the cursor.
	 */
	public Cursor fetchGPS() {

		if (mDb == null) {
			open();
		}

		Cursor mCursor = mDb.query(true, DATABASE_TABLE_GPS, new String[] {
				KEY_GPS_ROWID, KEY_GPS_GUID, KEY_GPS_LAT, KEY_GPS_LNG }, null,
				null, null, null, KEY_GPS_GUID + " ASC", null);
		if (mCursor != null) {
			mCursor.moveToFirst();

		}
		return mCursor;
	}

	/**
	 * Set only by the constructor and passed to every new helper that open() creates.
	 */
	private final Context mCtx;
}
