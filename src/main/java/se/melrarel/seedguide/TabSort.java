/*
 * Shows a list of crops and then the varieties of a chosen crop, reading them from a local
 * database that is filled from a remote JSON proxy whenever a query comes back empty. onCreate
 * queues a background task that wipes the cache when the server's publish stamp changes, loads
 * area, year and language preferences, downloads settings and then queues GetCrops. GetCrops and
 * GetVarieties run readCorps and readVarieties off the UI thread; each builds an adapter that its
 * onPostExecute installs. strCurrentView ("stop", "crops", "varieties") records which list is
 * current and steers onResume and the back key. A GPS button picks the nearest stored area and,
 * once the user confirms, saves it and reloads the crops.
 */
package se.melrarel.seedguide;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabSort extends ListActivity {
	
	/**
	 * Opened in onCreate and closed in onPause and onDestroy. Most methods here catch a failed
	 * query or insert, call open() and retry once, so a closed adapter is recovered on demand.
	 */
	DbAdapter dbAdapter;
	ImageView imgLoading;
	SlidingDrawer slidingDrawer;
	Button slideHandleButton;
	private ImageButton imgbtnGps, imgbtnFav, drawerBtnFav, drawerBtnMore;
	Animation spinnerAnimation;
	/**
	 * Empty until onCreate sets "stop". The first onResume turns "stop" into "crops" instead of
	 * re-checking the database, because onCreate's task already did that check; readCorps sets
	 * "crops" and readVarieties sets "varieties".
	 */
	private String strCurrentView = "";
	/**
	 * Replaced as a whole by readCorps; the crop click handler indexes it by row id, so it must
	 * match the installed adapter.
	 */
	private ArrayList<crops> arrCrops = new ArrayList<crops>();
	/**
	 * Replaced as a whole by readVarieties and indexed by row id in the variety click handler.
	 */
	private ArrayList<varieties> arrVarieties = new ArrayList<varieties>();
	/**
	 * Assigned by clearDBCheck and loadSettings. onResume's task and the crop click handler read
	 * it without assigning it, so they rely on one of those methods having run first.
	 */
	SharedPreferences preferences;
	private AdapterVarieties adapterVarieties;
	private AdapterCrops adapterCrops;
	JSONObject objJson;
	JSONObject objJson2;
	private JSONArray jArrCrops;
	private JSONArray jArrVariety;
	private Button btnCompare;
	/**
	 * Set when a crop row is clicked; readVarieties stores fetched varieties under this GUID.
	 */
	private String strLoadCropGUID = "";
	/**
	 * Area, year and language keys used by every database query and server request; loadSettings
	 * fills them from preferences.
	 */
	private String strLoadAreaGUID = "";
	private String strLoadYearGUID = "";
	private String strLoadLangGUID = "";
	ViewStub stub;
	String TAG = "TabSort"; 
	String strViewingCropName = "";
	/**
	 * Variety count from the last readVarieties. Zero makes GetVarieties show the error text and
	 * open the drawer, and makes the back key close the drawer again.
	 */
	int intNewVarieties = 0;
	UserLocation userLocation = new UserLocation();
	/**
	 * Set to true when the location callback gets no fix, and to false when it gets one.
	 */
	Boolean boolTimeout = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_sort);
        
        //Skapa database-klassen helt fräsch
        dbAdapter = new DbAdapter(this);
	    // Opened before the background task below, so that task's database calls find the adapter
	    // open.
	    dbAdapter.open();

	    // Drawer och buttons
        setButton();
        // The requests below run on AsyncTask's serial executor, in this order, ahead of the
        // loads that onResume and GetCrops queue after them.
        new AsyncTask<Void, Void, Void>() {
        	protected Void doInBackground(Void... params) {
        		//Kolla om databasen behöver uppdateras
        		clearDBCheck();
        		// Läs in settings
        		loadSettings();
        		//Ladda ner inställningar och visa grödor
        		startUp();
        		return null;
        	}
        }.execute();
        // Set on the UI thread right after the task is queued; onResume runs after onCreate and
        // sees "stop", so it skips a second clearDBCheck.
        strCurrentView = "stop";
	}

	/**
	 * Runs on the background thread after loadSettings, so strLoadLangGUID already holds the
	 * chosen language. The settings download blocks this thread. GetCrops is posted to the UI
	 * thread because an AsyncTask has to be started from there.
	 */
	private void startUp(){
		// Ladda ner inställningarna för valt språk
		DownloadSettings.downloadSetting(this, strLoadLangGUID);
        //Visa grödor
	    runOnUiThread(new Runnable() { public void run() { new GetCrops().execute(); } });
	    
	    // Spara appens version
		SharedPreferences preferences  = PreferenceManager.getDefaultSharedPreferences(TabSort.this); 
		SharedPreferences.Editor editor = preferences.edit();

		try {
			// Records name and code together, for example versionName "1.2" with versionCode 5
			// gives "vn1.2vc5"; if the package lookup fails the stored value is "0".
			editor.putString("appVer", "vn" + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName + "vc" + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) { 
			editor.putString("appVer", "0");
		}
		// Marks the settings as loaded, so the onResume task queued after this one does not reload
		// them unless something sets "changed" again.
		editor.putString("changed", "false");
		editor.commit();
	}
	
	// ********************************   START Vid förflyttning till och från appen
	@Override
	protected void onResume() {
		// The task below is queued behind onCreate's task on the same serial executor, so on the
		// first resume preferences has already been assigned.
		super.onResume();
		// Runs in the background after the loads already queued, like onCreate's requests.
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... params) {
				//Uppdatera db / fråga efter ny senaste datum om det inte är första gången 
				if(!strCurrentView.equals("stop")){			
					// On later resumes the server is asked again for its publish stamp; a new
					// stamp wipes the cache and sets "changed" to "true", which the check below
					// then acts on.
					clearDBCheck();
				}
				else{
					strCurrentView = "crops";
				}
				
				
				//Ladda in settings om de har ändrats
				if(preferences.getString("changed", "true").equals("true")){
					//Läs in alla inställningar
					loadSettings();
					//Hämta filerna
					DownloadSettings.downloadSetting(TabSort.this, strLoadLangGUID);
					//Visa grödor; GetCrops runs after this task, so its load does not overlap the one below
					runOnUiThread(new Runnable() { public void run() { new GetCrops().execute(); } });
					//Skriv ut resultaten till skärmen
					readCorps();
				}
				return null;
			}
		}.execute();
	}
 
	@Override
	protected void onPause() {
		// Closed on every pause; methods reached later reopen it through their catch-and-retry
		// blocks.
		dbAdapter.close();
		super.onPause();
	}
	// ******************************   END Vid förflyttning till och från appen
	
	//	********************************   START Vid löpande läsning och genererande av ListView

	
	/**
	 * Kolla om databasen behöver uppdateras och tömmas ut
	 */
	private void clearDBCheck(){ 

    	//Hämta senaste uppdateringsdatum 
		preferences  = PreferenceManager.getDefaultSharedPreferences(this); 
		// The fallback is used only when no download has been recorded yet, and it is compared
		// with the server answer like any stored stamp.
		String strLastDownload = preferences.getString("lastDownload", "1979-07-13 02:17:00");
		//Hämta senaste datum arket publicerades
		String strNow = JSONfunctions.getStringfromURL(this, "http://db.example/AppProxy/Default.aspx?dbupdate=Y");
		//Om de skiljer sig åt och svaret inte är tomt, då vill vi rensa
		if(!strLastDownload.equals(strNow) && !strNow.equals("")){
	    	//Ta bort alla filer från databasen
	    	dbAdapter.open();
	    	// After the wipe every cached query comes back empty, so readCorps and readVarieties
	    	// fetch fresh data on their next run.
	    	dbAdapter.clearAllData();
	    	dbAdapter.close();
	    	
	    	//Reset settings
			SharedPreferences.Editor editor = preferences.edit();
			// Tells onResume to reload settings and crops, and stores the new stamp so the same
			// answer does not wipe the cache again.
			editor.putString("changed", "true");
			editor.putString("lastDownload", strNow );
			editor.commit();
		}
	}
	/**
	 * Läs in inställningar
	 */
	private void loadSettings(){
		// Läs in inställningarna
		preferences  = PreferenceManager.getDefaultSharedPreferences(this); 
	    /**
	     * Det senaste valda området
	     */
		strLoadAreaGUID = preferences.getString("area", "24997a73-80f8-41ff-acfe-d830570b7269");
	    strLoadYearGUID =  preferences.getString("year", "308e55a6-00f2-4147-96cc-b9449a445b4c");
	     
	    /**
	     * Bestäm vilket språk android använder - om det finns som val i appen - sätt det
	    */
		String sysLang = Locale.getDefault().getDisplayLanguage(Locale.ENGLISH);    
		SharedPreferences.Editor editor = preferences.edit();
    	if(sysLang.toLowerCase().equals("english")){
    		editor.putString("language", "en");
    	}else if (sysLang.toLowerCase().equals("swedish")){
    		editor.putString("language", "sv");
    	}else if (sysLang.toLowerCase().equals("german")){
    		editor.putString("language", "de");
    	}else{
    		editor.putString("language", "en");
    	}
    	editor.commit();
	    // Reads back the value committed just above; the empty default cannot be reached after
	    // that commit.
	    strLoadLangGUID = preferences.getString("language", "");
	    
	    //Espara att vi har laddat in alla preferences
		editor.putString("changed", "false");
		editor.commit();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dbAdapter.close();
	}
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean result = true;
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	// Back on any view other than the crop list, including "stop", reloads the crops
	    	// instead of leaving. The drawer is closed only when the last variety load found
	    	// nothing, the case in which GetVarieties opened it.
	    	if(!strCurrentView.equals("crops")){ 
	    		if(intNewVarieties == 0){ slidingDrawer.close(); }
	    		new GetCrops().execute();
	    	}else {
		        result = super.onKeyDown(keyCode, event);
	    	}
	    }
	    else {
	        result = super.onKeyDown(keyCode, event);
	    }
	    return result;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	    boolean result = true;
	    // The menu key toggles the drawer and the key-up event is reported as handled; every other
	    // key goes to the default handling.
	    if (keyCode == KeyEvent.KEYCODE_MENU) {
	        slidingDrawer.animateToggle();
	    }
	    else {
	        result = super.onKeyUp(keyCode, event);
	    }
	    return result;
	}

	/**
	 * Menu
	 */
	@Override  
    public boolean onCreateOptionsMenu(Menu menu){  
        super.onCreateOptionsMenu(menu);  
        
        MenuInflater inflater = getMenuInflater();  
        inflater.inflate(R.menu.menu, menu);   
        return true;  
    }
	@Override 
    public boolean onMenuItemSelected(int featureId, MenuItem item){
		boolean result = true;  
        // The favourites item shares startFav with the two buttons; the settings item opens
        // TabMore directly, without closing the drawer as startMore does.
        switch(item.getItemId()){    
        	case R.id.menu_fav:
        		startFav();
        		break;
        	case R.id.menu_inst:
				//Gå till inställningar
            	Intent intMore = new Intent(this, TabMore.class);  
            	startActivity(intMore);  
		        break;    
        	default:  
	   		     result = super.onMenuItemSelected(featureId, item);  
   	    }
   	    return result;  
	}
	/**
	 * Drawer med menyval
	 */
	private void setButton(){
		// The spinner starts hidden; GetCrops, GetVarieties and the GPS button show it, and it is
		// hidden again in their finishing steps or in the location failure paths.
		spinnerAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
		imgLoading =(ImageView) findViewById(R.id.sortImgLoading);
		imgLoading.setVisibility(View.GONE);
		
		imgbtnGps = (ImageButton) findViewById(R.id.sortBtnGPS);
        imgbtnGps.setOnClickListener(new View.OnClickListener() {  
            
            @Override
            public void onClick(View v) { 
            	// Shown before the location request because the answer comes back later through
            	// locationResult; it is hidden by GetCrops once the user answers the area dialog.
            	imgLoading.setVisibility(View.VISIBLE);
            	imgLoading.startAnimation(spinnerAnimation);
            	
            	Toast.makeText(TabSort.this, "Hämtar din position", Toast.LENGTH_SHORT).show();

            	getPos();
            	
           }
        });
		
        imgbtnFav = (ImageButton) findViewById(R.id.buttonFav);
        imgbtnFav.setOnClickListener(new View.OnClickListener() {  
            
            @Override
            public void onClick(View v) { 
        		startFav();
           }
        });
        
        
        drawerBtnFav = (ImageButton) findViewById(R.id.drawerBtnFav);
        drawerBtnFav.setOnClickListener(new View.OnClickListener() {  
            
            @Override
            public void onClick(View v) { 
        		startFav();
           }
        });
        
        drawerBtnMore = (ImageButton) findViewById(R.id.drawerBtnMore);
        drawerBtnMore.setOnClickListener(new View.OnClickListener() {  
            
            @Override
            public void onClick(View v) { 
        		startMore();
           }
        });
		
		slideHandleButton = (Button) findViewById(R.id.drawerHandle);
              
        // Läs in drawern
		slidingDrawer = (SlidingDrawer) findViewById(R.id.slidingDrawer);        
		
    	// Bestäm vad som ska hända när drawern öppnas och stängs
        slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            // The handle image follows the drawer state: an up arrow while open, a down arrow once
            // closed.
            public void onDrawerOpened() {
                slideHandleButton.setBackgroundResource(R.drawable.foldup_top_up);
            }
        });
        slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            public void onDrawerClosed() {
                slideHandleButton.setBackgroundResource(R.drawable.foldup_top_down);
            }
        });
	}
	
	/**
	 * gå till favoriter
	 */
	private void startFav(){
    	// The drawer is animated closed after the new activity starts, so it is shut on return.
    	Intent intFav = new Intent(this, TabFav.class);  
    	startActivity(intFav);
    	slidingDrawer.animateClose();
		
	}
	/**
	 * gå till mer
	 */
	private void startMore(){
    	Intent intMore = new Intent(this, TabMore.class);  
    	startActivity(intMore);
    	slidingDrawer.animateClose();
	}
	//	**************************************************************************
	//	*						START HANTERA SKÄRMEN SORTERING					 *
	//	**************************************************************************
	/**
	 * skriv ut grödor
	 */
	private void readCorps(){
		// Set before loading, so the back key treats the crop list as current even while the load
		// is still running.
		strCurrentView = "crops";
		ArrayList<crops> arrNewCrops = new ArrayList<crops>();
		//Hämta cursorn med datan
		Cursor cursorCrop;
		// Any exception from the first query is taken as a closed adapter: the adapter is opened
		// and the query retried once.
		try {
			cursorCrop = dbAdapter.fetchCropFor(strLoadLangGUID, strLoadAreaGUID, strLoadYearGUID);
		}
		catch (Exception ex){
			dbAdapter.open();
			cursorCrop = dbAdapter.fetchCropFor(strLoadLangGUID, strLoadAreaGUID, strLoadYearGUID);
		}
		// An empty cursor means nothing is cached for this language, area and year, so the crops
		// are fetched from the server.
		if(cursorCrop.getCount() == 0){

        	//Hämta json strängen med alla grödor
        	objJson = JSONfunctions.getJSONfromURL(this,"http://db.example/AppProxy/?crops=y&lang=" + strLoadLangGUID);
        	//Om vi inte får ett svar på tyska, försök med engelska; på engelska, försök med svenska
        	if(objJson == null && strLoadLangGUID.equals("de")){objJson = JSONfunctions.getJSONfromURL(this,"http://db.example/AppProxy/?crops=y&lang=en"); }
        	// Each language has one fallback: "de" retries with "en", "en" retries with "sv", and
        	// "sv" has none. A German request that fails in English is not tried in Swedish,
        	// because this line checks the stored language, not the last one requested.
        	if(objJson == null && strLoadLangGUID.equals("en")){objJson = JSONfunctions.getJSONfromURL(this,"http://db.example/AppProxy/?crops=y&lang=sv"); }
        	if(objJson != null){	
        		try{
        			//Läs in grödorna från json strängen
        			jArrCrops = objJson.getJSONArray("crops");
        			//Loopa varje gröda
		            for(int i=0;i<jArrCrops.length();i++){
		            	JSONObject json_data = jArrCrops.getJSONObject(i);
		            	// Each crop is stored under the current language, area and year. A
		            	// JSONException in any row ends the loop, and rows stored before it stay
		            	// in the database.
		            	try{
		            		//Skicka ner det i databasen
		            		dbAdapter.createCrops(strLoadLangGUID, strLoadAreaGUID, strLoadYearGUID,
		            				json_data.getString("guid"), 
		            				json_data.getString("name"), 
		            				json_data.getString("source")
		            		); 
		            	}catch (Exception ex) {
		            		dbAdapter.open();
		            		dbAdapter.createCrops(strLoadLangGUID, strLoadAreaGUID, strLoadYearGUID,
		            				json_data.getString("guid"), 
		            				json_data.getString("name"), 
		            				json_data.getString("source")
		            		); 
		            	}
		            }
		        }catch(JSONException e){
		            Log.e("log_tag", "Error parsing data "+e.toString());
		        }
        	}
		}
		// The first cursor may predate the inserts, so it is closed and the query run again to
		// read the rows just stored.
		cursorCrop.close();
		try{
			cursorCrop = dbAdapter.fetchCropFor(strLoadLangGUID, strLoadAreaGUID, strLoadYearGUID);
		} catch (Exception e){
			dbAdapter.open();
			cursorCrop = dbAdapter.fetchCropFor(strLoadLangGUID, strLoadAreaGUID, strLoadYearGUID);
		}
		//Adoptera resultaten till listan
		startManagingCursor(cursorCrop);
		// Errors on a single row are logged and that row skipped, so one bad row does not stop the
		// list from being built.
		do{
			try{
				crops c = new crops();
				
				c.setStrName(cursorCrop.getString(cursorCrop.getColumnIndexOrThrow("cropName")));				
				c.setGuidCrops(cursorCrop.getString(cursorCrop.getColumnIndexOrThrow("cropGUID")));

				arrNewCrops.add(c);	
	
			}catch (Exception ex){
				Log.e(TAG, "fel vi db > class: ",ex);
			}
		} while (cursorCrop.moveToNext());
		stopManagingCursor(cursorCrop);
		cursorCrop.close();
		// The adapter is closed once the rows are copied into arrNewCrops; later calls reopen it
		// through their retry blocks.
		dbAdapter.close();
		
		//Ladda in in det i klassvariabeln
		arrCrops = arrNewCrops;
		//Mata ut innehållet i listan
		adapterCrops = new AdapterCrops(this, R.layout.row_crops, arrCrops);

		// Skicka in listan i adaptern
		ListView lv =getListView();
		lv.setTextFilterEnabled(true);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		        //detta händer när man klickar på ett Corp!
				// The row id is used as the index into arrCrops.
				crops c = arrCrops.get((int)id);
		       	Log.d("blaha", "_klickade p\u00ef\u00bf\u00bd " + String.valueOf(id) + " " + c.getStrName()+" "+c.getGuidCrops());
		       	// The clicked GUID becomes the key that readVarieties stores fetched varieties
		       	// under, and is saved as "crops" for other screens.
		       	strLoadCropGUID = c.getGuidCrops();
		       	// Spara undan i settings senast klickade till varieties
		    	SharedPreferences.Editor editor = preferences.edit();
		    	editor.putString("crops", c.getGuidCrops());
		    	editor.commit();
		       	// Kept for GetVarieties, which puts the name in the header and error text.
		       	strViewingCropName = c.getStrName();
		       	//Hämta sorterna
		       	new GetVarieties().execute(new String[]{c.getGuidCrops(), c.getStrName()});  
		    }
		});
	}
	//	**************************************************************************
	//	*						SLUT HANTERA SKÄRMEN SORTERING					 *
	//	**************************************************************************
	/**
	 * Hämta positionen
	 */
	private void getPos(){
		// A false result shows the alert below, whose button also hides the spinner; a true result
		// delivers the position later through locationResult.gotLocation.
		Boolean boolStatus = userLocation.getLocation(this, locationResult);
		if (!boolStatus)
		{
			final AlertDialog alertDialog = new AlertDialog.Builder(TabSort.this).create();
			alertDialog.setTitle("Postionering");
	        alertDialog.setMessage("Positionering ej p\u00ef\u00bf\u00bdslaget i inst\u00ef\u00bf\u00bdllningarna f\u00ef\u00bf\u00bdr telefonen!");  
	        alertDialog.setButton("St\u00ef\u00bf\u00bdng", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	imgLoading.setVisibility(View.GONE);
	                	alertDialog.cancel();
	                }
	        });
	        alertDialog.show();
			
		} 
	}
	
	/**
	 * Vad ska ske med positioneringen
	 */
	public UserLocation.LocationResult locationResult = new UserLocation.LocationResult() {

        @Override
        public void gotLocation(Location location) {
        	// A null location means no fix arrived; that branch only hides the spinner and sets
        	// the timeout flag.
        	if(location!=null){
        	try{
        		boolTimeout = false;
    	        Log.d(TAG,"Pos: lat" + location.getLatitude() + " Long=" + location.getLongitude());
    	        
    	        // Holds the closest area seen so far, its distance and its GUID.
    	        station stnNearest = new station();
	
    	        //Hämta gps - koordinaterna
    	        Boolean boolFirst = true;
    			dbAdapter.open();
    			Cursor cursorStation = dbAdapter.fetchGPS();
    			startManagingCursor(cursorStation);
  	     		do{
					try{
			            Location locationStation = new Location("reverseGeocoded");
			            locationStation.setLatitude(cursorStation.getDouble(cursorStation.getColumnIndexOrThrow("areaLat")));
			            locationStation.setLongitude(cursorStation.getDouble(cursorStation.getColumnIndexOrThrow("areaLng")));

		            	// distanceTo gives meters as a float, cut down to an int here.
		            	int intDist = 	(int)locationStation.distanceTo(location);
		            	// boolFirst makes the first station the starting value; later stations
		            	// replace it only when strictly closer. For distances 1200, 800 and 800
		            	// the second station is kept.
		            	if (stnNearest.getLngDistance()>intDist || boolFirst)
		            	{
		            		boolFirst = false;
		            		stnNearest.setLngDistance(intDist);
		            		stnNearest.setStrAreaGuid(cursorStation.getString(cursorStation.getColumnIndexOrThrow("areaGUID")));
		            		Log.d(TAG, "Plockar undan avst\u00c3\u00a5nd: " + String.valueOf(intDist) + " meters GUID:"+ stnNearest.getStrAreaGuid());
		            	}

    				}catch (Exception e) {
    					Log.e(TAG, "fel vid utr\u00c3\u00a4kning av avst\u00c3\u00a5nd till m\u00c3\u00a4tstation: ", e);
    				}
	  	     	}while (cursorStation.moveToNext());
  	     		stopManagingCursor(cursorStation);
  	     		cursorStation.close();
  	     		dbAdapter.close();
  	     		
  	     		//Fråga om närmaste område ska användas
  			    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
  			        @Override
  			        public void onClick(DialogInterface dialog, int which) {
  			            switch (which){
  			            case DialogInterface.BUTTON_POSITIVE:
  			            	//Spara de nya värdena
  			            	SharedPreferences preferences  = PreferenceManager.getDefaultSharedPreferences(TabSort.this); 
  			        		SharedPreferences.Editor editor = preferences.edit();

  			    		    editor.putString("area", stnNearest.getStrAreaGuid());
  			    		    editor.commit();
  			                Log.d(TAG, "GUID:"+ stnNearest.getStrAreaGuid());
  			                
  			                //Ladda in inställningarna & ladda ner filer baserade på dessa inställningar
  			                loadSettings();
  			                DownloadSettings.downloadSetting(TabSort.this, strLoadLangGUID);

  			                //Visa grödor igen
  							new GetCrops().execute();
  			                break;

  			            case DialogInterface.BUTTON_NEGATIVE:
  			            	//Visa grödor igen
							new GetCrops().execute();
  			                break;
  			            }
  			        }
  			    };
  			    
  			    // Looks up the display name of the chosen area for the confirmation text.
  			    dbAdapter.open();		
  			    Cursor cursorName = dbAdapter.fetchAreaNameFromGuid(stnNearest.getStrAreaGuid());	
  			    startManagingCursor(cursorName);
  			    String strArea = cursorName.getString(cursorName.getColumnIndexOrThrow("areaName"));
  			    stopManagingCursor(cursorName);
  			    cursorName.close();
  			    dbAdapter.close();
  			    
	  			new AlertDialog.Builder(TabSort.this).setTitle("Bekr\u00c3\u00a4fta")
	  			.setMessage("Ditt n\u00c3\u00a4rmaste omr\u00c3\u00a5de har fastst\u00c3\u00a4llts till " + strArea + ". Vill du anv\u00c3\u00a4nda det omr\u00c3\u00a5det?")
	  			.setIcon(R.drawable.ic_dialog_alert)
	  			.setPositiveButton(R.string.yes, dialogClickListener)
	  		    .setNegativeButton(R.string.no, dialogClickListener).show();
    		} catch (Exception e) {
    	  		// Any exception in the distance search or the name lookup lands here, and no
    	  		// dialog is shown.
    	  		Toast.makeText(getBaseContext(), "Lyckades ej finna giltiga kordinater", Toast.LENGTH_LONG).show();
    			Log.e(TAG, "Fel vid h\u00ef\u00bf\u00bdmtning av gps:"+e);
    		}
        }else{
        	boolTimeout = true;
    		imgLoading.setVisibility(View.GONE);
    		Log.d(TAG, "Kunde ej fastst\u00ef\u00bf\u00bdlla position inom tisdgr\u00ef\u00bf\u00bdns");
        }}
    };
	
	//	******************************************************************************
	//	*						START HANTERA SKÄRMEN SORT VARIETIES				   *
	//	******************************************************************************
	/**
	 * skriv ut sorter	   
	 */
	private void readVarieties(String strCorpGUID, String strName){
		// Set before loading, so the back key returns to the crop list even while varieties are
		// still loading.
		strCurrentView = "varieties";
		//Ta bort filtren
    	SharedPreferences preferences  = PreferenceManager.getDefaultSharedPreferences(this); 
		SharedPreferences.Editor editor = preferences.edit();
		// Clears the saved selection, so the compare button below rejects a compare until
		// varieties are picked again.
		editor.putString("checked",""); 
		editor.commit();
		
		ArrayList<varieties> arrNewVarieties = new ArrayList<varieties>();
		//Hämta cursorn med datan
		Cursor cursorCrop;
		// Same retry pattern as readCorps: any exception reopens the adapter and runs the query
		// once more.
		try  {
			cursorCrop = dbAdapter.fetchVarietiesForCrop(strLoadLangGUID, strLoadAreaGUID, strLoadYearGUID, strCorpGUID);
		}
		catch (Exception ex){
			dbAdapter.open();
			cursorCrop = dbAdapter.fetchVarietiesForCrop(strLoadLangGUID, strLoadAreaGUID, strLoadYearGUID, strCorpGUID);
		}
		//Om vi inte har allt sparat i databasen, hämta det
		if(cursorCrop.getCount() == 0){

        	//Hämta json strängen med alla varieties
    		objJson = JSONfunctions.getJSONfromURL(this,"http://db.example/AppProxy/Default.aspx?crop=" + 
    				strCorpGUID + "&lang=" + strLoadLangGUID+ "&area=" + strLoadAreaGUID+ "&year=" + strLoadYearGUID + "&noparameters=y");
    		// The same one-step fallback as in readCorps: "de" to "en", "en" to "sv", and none for
    		// "sv".
    		if(objJson == null && strLoadLangGUID.equals("de")){objJson = JSONfunctions.getJSONfromURL(this,"http://db.example/AppProxy/Default.aspx?crop=" + 
    				strCorpGUID + "&lang=en&area=" + strLoadAreaGUID+ "&year=" + strLoadYearGUID + "&noparameters=y"); }
    		if(objJson == null && strLoadLangGUID.equals("en")){objJson = JSONfunctions.getJSONfromURL(this,"http://db.example/AppProxy/Default.aspx?crop=" + 
    				strCorpGUID + "&lang=sv&area=" + strLoadAreaGUID+ "&year=" + strLoadYearGUID + "&noparameters=y"); }
        	if(objJson != null){	
        		try{
        			//Läs in sorterna från json strängen
        			jArrVariety = objJson.getJSONArray("varieties");
            		
        			//Loopa varje sort
		            for(int i=0;i<jArrVariety.length();i++){
		            	JSONObject json_data = jArrVariety.getJSONObject(i);
		            	try{
		            		//Skicka ner det i databasen
		            		dbAdapter.createVarieties(strLoadLangGUID, strLoadAreaGUID, strLoadYearGUID, strLoadCropGUID,
		            				json_data.getString("guid"), 
		            				json_data.getString("name"), 
		            				json_data.getString("issc"), 
		            				json_data.getString("description"),
		            				json_data.getString("isreference")
		            		); 
		            	}catch (Exception ex){
		            		dbAdapter.open();
		            		dbAdapter.createVarieties(strLoadLangGUID, strLoadAreaGUID, strLoadYearGUID, strLoadCropGUID,
		            				json_data.getString("guid"), 
		            				json_data.getString("name"), 
		            				json_data.getString("issc"), 
		            				json_data.getString("description"),
		            				json_data.getString("isreference")
		            		); 
		            	}
		            }
		        }
		        	catch(JSONException e){
		            Log.e("log_tag", "Error parsing data "+e.toString());
		        }
        	}
		}
		//Läs in sorterna från databasen
		cursorCrop.close();
		// Run again so that rows inserted above are read.
		cursorCrop = dbAdapter.fetchVarietiesForCrop(strLoadLangGUID, strLoadAreaGUID, strLoadYearGUID, strCorpGUID);
		// With no rows the list stays empty and intNewVarieties ends up 0, which GetVarieties and
		// the back key act on.
		if(cursorCrop.getCount() != 0 ){
			//Adoptera resultaten till listan
			startManagingCursor(cursorCrop);
			do{
				try{
					varieties var = new varieties();
					
					var.setStrName(cursorCrop.getString(cursorCrop.getColumnIndexOrThrow("varietiesName")));				
					var.setGuidVarieties(cursorCrop.getString(cursorCrop.getColumnIndexOrThrow("varietiesGUID")));
					var.setStrDescription(cursorCrop.getString(cursorCrop.getColumnIndexOrThrow("varietiesDescription")));
					var.setStrIsReference(cursorCrop.getString(cursorCrop.getColumnIndexOrThrow("varietiesiIsReference")));
					var.setStrLang(strLoadLangGUID);
					var.setGuidYear(strLoadYearGUID);
					var.setGuidArea(strLoadAreaGUID);
					
					arrNewVarieties.add(var);	
					
				}catch (Exception ex){
					Log.e(TAG, "fel vi db > class: ",ex);
				}
			} while (cursorCrop.moveToNext());
			stopManagingCursor(cursorCrop);
			cursorCrop.close();
		} else {
			cursorCrop.close();
		}
		//Ladda in in det i vekotrvariabeln
		arrVarieties = arrNewVarieties;
		// Read by GetVarieties.onPostExecute and onKeyDown to tell an empty result from a filled
		// one.
		intNewVarieties = arrNewVarieties.size();
		//Mata ut innehållet i listan
		adapterVarieties = new AdapterVarieties(this, R.layout.row_varieties, arrNewVarieties);

		// Skicka in listan i adaptern
		ListView lvv =getListView();
		// The compare button starts a compare only when "checked" holds a value; otherwise it
		// shows a toast.
		btnCompare = (Button) findViewById(R.id.btnCompare);
		btnCompare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		    	SharedPreferences preferences  = PreferenceManager.getDefaultSharedPreferences(TabSort.this); 	
				//Bestäm om vi ska jämföra något
		    	String strChecked = preferences.getString("checked", "");
		    	if(!strChecked.equals("")){
					//önska jämförelse
					StartCompare();	
		    	}else{
		    		Toast.makeText(TabSort.this, R.string.you_must_select_at_least_one_variety, Toast.LENGTH_SHORT).show();
		    	}
			}
		});
		lvv.setTextFilterEnabled(true);
		lvv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		        //detta händer när man klickar på ett Varieties!
		    	varieties v = arrVarieties.get((int)id);
		       	Log.d(TAG, "klickade p\u00ef\u00bf\u00bd Varieties" + String.valueOf(id) + " "  +v.getStrName()+" "+v.getGuidVarieties());

				//detta händer vid ett klick på en sort
				Intent i = new Intent(TabSort.this, Compare.class);
				Bundle b = new Bundle();
				b.putString("Varieties", v.getGuidVarieties());
				i.putExtras(b);
		    	startActivityForResult(i, 0);
		    }
		});
	}
	
	//	**************************************************************************
	//	*						SLUT HANTERA SKÄRMEN SORT VARIETIES				 *
	//	**************************************************************************
	
	private void StartCompare(){
    	//detta händer vid en jämförelsestart i sorter
    	Intent intentCompare = new Intent(this, Compare.class);  
    	startActivity(intentCompare); 
	}
					
	/**
	 * Switches the screen to the crop list: the UI is reset before the load, readCorps runs in the
	 * background, and the crop adapter is installed afterwards.
	 */
	private class GetCrops extends AsyncTask<String, String, Void> {
		
		@Override
		protected void onPreExecute() {
			//Visa laddningsikonen
			imgLoading.setVisibility(View.VISIBLE);
			imgLoading.startAnimation(spinnerAnimation);
			//Info
			TextView txtInfo = (TextView) findViewById(R.id.textInfo);
			// Header, reference text and compare button are reset here, before the load, so the
			// variety view's controls disappear at once.
			txtInfo.setText(R.string.chooseCrop);
			//Ref-info
			TextView txtRefInfo = (TextView) findViewById(R.id.textRefinfo);
			txtRefInfo.setVisibility(View.GONE);
			//Kapa jämgför-knappen
			Button btnStartCompare = (Button) findViewById(R.id.btnCompare);
			btnStartCompare.setVisibility(View.GONE);
		}

		/**
		 * readCorps may block on network requests and database writes, so it runs here rather than
		 * on the UI thread.
		 */
		protected Void doInBackground(String... params) {
		    readCorps();
			return null;
		}

		protected void onPostExecute(Void unused) {
			imgLoading.clearAnimation();
			imgLoading.setVisibility(View.GONE);
			// The position button, hidden on the variety view, is back with the crops.
			imgbtnGps.setVisibility(View.VISIBLE);
			//Visa INGEN fel
			TextView tvE = (TextView) findViewById(R.id.textSortError);
			// Clears any "nothing found" text left from an empty variety load.
			tvE.setText("");
            tvE.setVisibility(View.GONE);
            //Sätt adaptern
			setListAdapter(adapterCrops);
		}
	}
		
	/**
	 * Expects params[0] to be the crop GUID and params[1] its name, as the crop click handler
	 * passes them.
	 */
	private class GetVarieties extends AsyncTask<String, String, Void> {
		
		@Override
		protected void onPreExecute() {
			//Visa laddningsikonen
			imgLoading.setVisibility(View.VISIBLE);
			imgLoading.startAnimation(spinnerAnimation);
		}

		protected Void doInBackground(String... params) {
		    readVarieties(params[0], params[1]);
			return null;
		}

		protected void onPostExecute(Void unused) {
			imgLoading.clearAnimation();
			imgLoading.setVisibility(View.GONE);
			// The position button is hidden on the variety list; GetCrops shows it again.
			imgbtnGps.setVisibility(View.GONE);
			//Info
            TextView tv = (TextView) findViewById(R.id.textInfo);
            tv.setText(getString(R.string.choosevar)+ " " + strViewingCropName);
            tv.setSelected(true);	
			//Ref-info
			TextView txtRefInfo = (TextView) findViewById(R.id.textRefinfo);
	        txtRefInfo.setVisibility(View.VISIBLE);
			//Visa jämför-knappen
			Button btnStartCompare = (Button) findViewById(R.id.btnCompare);
			btnStartCompare.setVisibility(View.VISIBLE);
			//Inga sorter hittades
			if(intNewVarieties == 0){
				 //Visa fel
				TextView tvE = (TextView) findViewById(R.id.textSortError);
				tvE.setText(getString(R.string.found_nothing_for_) + strViewingCropName + getString(R.string._with_the_selected_settings_try_changing_the_year_and_or_area_select_more_in_the_gray_box_below_));
	            tvE.setVisibility(View.VISIBLE);
	            slidingDrawer.open();
	            
			}
            //Sätt adaptern
			setListAdapter(adapterVarieties);
		}
	}

}
