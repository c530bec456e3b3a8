/*
 * Lists the saved favourites and opens Compare for the one tapped. onCreate opens the database and
 * registers the list for long-press menus, and onResume reloads the preferences and rebuilds the
 * list. onPause closes the database. loadFav turns each favourites row into a fav object, looking
 * up the names behind its area and year GUIDs and building its title and info text from the row's
 * varieties. It stores these objects in arrFav, which both the tap handler and the delete menu
 * index by the row id.
 */
package se.melrarel.seedguide;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

public class TabFav extends ListActivity {
	
	/**
	 * Opened in onCreate and closed in onPause; loadFav opens it again when its first fetch
	 * throws, which is what happens on the way back to the tab after a pause.
	 */
	DbAdapter dbAdapter;
	
	SharedPreferences preferences;
	/**
	 * Filled from preferences by loadSettings; loadFav then overwrites the area and year GUIDs
	 * with those of each favourite it reads, so after a load they hold the last favourite's
	 * values.
	 */
	private String strLoadAreaGUID = "", strLoadYearGUID = "", strLoadLangGUID = "";
	
	String TAG = "TabFav";
	
	/**
	 * Cleared and refilled by every loadFav; the tap handler and the delete menu both use the row
	 * id as an index into it.
	 */
	ArrayList<fav> arrFav = new ArrayList<fav>();
	
	private AdapterFav adapterFav;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("labb", "laddar plus"); 
				
		//Starta databas
		dbAdapter = new DbAdapter(this);
		dbAdapter.open();
				
		setContentView(R.layout.tab_fav);
		// Registering the list lets a long press open the fav_longpress menu, whose choice is
		// handled in onContextItemSelected.
		registerForContextMenu(getListView());
				
	}
	
	protected void onResume() {
		super.onResume();
		
		//Ladda inställningar
		loadSettings();
		// Settings are read before the list is rebuilt, and the rebuild happens on every resume,
		// so the list follows the database each time the tab comes back.
		loadFav();
	}
	
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	@Override
	protected void onPause() {		
		// The adapter is closed on every pause and reopened only by loadFav's retry, not by
		// onResume.
		dbAdapter.close();
		super.onPause();		
	}
	
	
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {    	
		super.onCreateContextMenu(menu, v, menuInfo);							
		MenuInflater inflater = getMenuInflater();
		
		//R.menu.fav_longpress = meny xml
		inflater.inflate(R.menu.fav_longpress, menu);			
		
	}
	
	
	@Override
    public boolean onContextItemSelected(MenuItem item) {
        
		boolean boolReturn = false; 
		
		
        switch (item.getItemId()) {
        // Deletes the long-pressed favourite. The menu info's id indexes arrFav, the favourite's
        // database id is deleted, and the list is reloaded so that arrFav and the view match
        // again.
        case R.id.menu_delete_yes:      	
        	//Ladda detaljer
        	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    		 		
            //Hämta värdena på sorten
            fav f = arrFav.get((int)info.id);
    		
    		//ta bort favoriten
    		dbAdapter.deleteFavorit(f.getLongFavID());    		
    		
    		//ladda om
    		loadFav();
            
    		//Returnera true
    		boolReturn = true;
            
            break;
        default:
            //Skicka vidare
        	boolReturn = super.onContextItemSelected(item);
            break;
        }
        
        return boolReturn;
    }
	
	
	//Läser in alla inställningar.
	private void loadSettings() {

		// The area and year GUIDs fall back to fixed defaults when none are stored.
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		//Hämta area
		strLoadAreaGUID = preferences.getString("area", "24997a73-80f8-41ff-acfe-d830570b7269");
		
		//Hämta år
		strLoadYearGUID = preferences.getString("year", "308e55a6-00f2-4147-96cc-b9449a445b4c");

		//Hämta språk
		SharedPreferences.Editor editor;
		
		// When no language is stored, one is derived from the device language's English name and
		// committed. English gives "en", Swedish "sv" and German "de", and any other language, say
		// French, falls back to "en".
		if (preferences.getString("language", "") == "") {        	
        	editor = preferences.edit();   
			
			if  (Locale.getDefault().getDisplayLanguage(Locale.ENGLISH).equals("English")) {    			
				editor.putString("language", "en");
  		  	} else if (Locale.getDefault().getDisplayLanguage(Locale.ENGLISH).equals("Swedish")) {
  		  		editor.putString("language", "sv");
  		  	} else if (Locale.getDefault().getDisplayLanguage(Locale.ENGLISH).equals("German")) {
  		  		editor.putString("language", "de");
  		  	} else {
   		  		editor.putString("language", "en");
		  	}
			
			editor.commit();
        }
		
		// Read back after the possible commit, so a first run gets the derived code.
		strLoadLangGUID = preferences.getString("language", "");
		
		//Sätt sparat till false
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Resets the shared "changed" flag, which TabMore's saveSettings sets to "true" whenever
		// it stores new choices.
		SharedPreferences.Editor editor2 = preferences.edit();		
		editor2.putString("changed", "false");
    	editor2.commit();
	}
	
	
	private void loadFav() {
		
		Cursor cursorFav;
		fav f;
		
		Boolean boolCompare;
		String strName, strArea, strYear;
		
		Cursor cursorDetail;
		
		arrFav.clear(); //Töm listan
		
		//Ladda alla favoriter
		try {
			// If this fetch throws, the adapter is opened and the fetch retried once; a second
			// failure propagates out of loadFav.
			cursorFav = dbAdapter.fetchFav();
		} catch (Exception e) {
			dbAdapter.open();
			cursorFav = dbAdapter.fetchFav();
		}			
		
		// With no favourites, a toast is shown and arrFav stays empty; the list adapter below is
		// still set, just with no rows.
		if (cursorFav.getCount() == 0) { //Kontrollera resultat
			//Inga favoriter sparade.
			Toast.makeText(this, R.string.favorits_missing, Toast.LENGTH_SHORT).show();
			cursorFav.close();
			
		} else { 
			
			//Managa cursorn
			startManagingCursor(cursorFav);
		
			// The do-while reads the current row before moving on, so the cursor from fetchFav is
			// expected to start on its first row. A favourite whose reading throws is logged and
			// left out, and the loop goes on with the next row.
			do {
				try {
					f = new fav();		
				
					//Nollställ
					strName = ""; strArea = ""; strYear= ""; //Namn på sorterna
					String strInfo = ""; //Information som cropname osv. Jämför en del.				
				
					long favID = cursorFav.getLong(cursorFav.getColumnIndexOrThrow("_id"));
				
					//Om jämnförande sort eller inte
					boolCompare = Boolean.valueOf(cursorFav.getString(cursorFav.getColumnIndexOrThrow("BoolCompare")));
				
					//Hämta area					
					cursorDetail = dbAdapter.fetchAreaNameFromGuid(cursorFav.getString(cursorFav.getColumnIndexOrThrow("AreaGUID")));
					startManagingCursor(cursorDetail);
					// Each detail cursor is a one-row lookup that is unmanaged and closed right
					// after use, so only the favourites cursor stays managed across the loop.
					strArea = cursorDetail.getString(cursorDetail.getColumnIndexOrThrow("areaName")); //valt areas namn
					strLoadAreaGUID = cursorDetail.getString(cursorDetail.getColumnIndexOrThrow("areaGUID")); //valt areas GUID
					stopManagingCursor(cursorDetail);
					cursorDetail.close();
				
					//Hämta år								
					cursorDetail = dbAdapter.fetchYearFromGuid(cursorFav.getString(cursorFav.getColumnIndexOrThrow("YearGUID")));
					startManagingCursor(cursorDetail);
					strYear = cursorDetail.getString(cursorDetail.getColumnIndexOrThrow("yearValue")); //valt års namn
					strLoadYearGUID = cursorDetail.getString(cursorDetail.getColumnIndexOrThrow("yearGUID")); //valt års GUID
					stopManagingCursor(cursorDetail);
					cursorDetail.close();
				
					//Kontrollera om det är en jämförande favorit eller inte...
					if (boolCompare) { //Bara jämnför sorter
						// A comparing favourite joins its variety names as info, adding ", " after
						// every name but the last. With three rows A, B and C, x runs from 0 to 2
						// and gives "A, B, C". The crop name becomes the title.
						cursorDetail = dbAdapter.fetchFavVar(favID);
						startManagingCursor(cursorDetail);
					
						int x = 0;
						
						//Hämta sorterna
						do {				
							try {					
								strInfo = strInfo + cursorDetail.getString(cursorDetail.getColumnIndexOrThrow("varietiesName"));
								if (x < cursorDetail.getCount() - 1) {
									strInfo = strInfo + ", ";
								}
								x++;
							} catch (Exception e) {
								Log.e(TAG, "fel vi db > class: ", e);
							}
							
						} while(cursorDetail.moveToNext());
					
						stopManagingCursor(cursorDetail);
						cursorDetail.close();
						
						//Grödans namn som namn
						strName = cursorFav.getString(cursorFav.getColumnIndexOrThrow("cropName"));
						
					} else { //Jämnför sorter in en viss gröda
						// Otherwise the roles swap: the crop name is the info, and the variety
						// names, concatenated with no separator, form the title.
						strInfo = cursorFav.getString(cursorFav.getColumnIndexOrThrow("cropName"));
											
						Cursor cursorNames = dbAdapter.fetchFavVar(favID);
						startManagingCursor(cursorNames);
						
						//Hämta sorterna
						do {				
							try {		
								strName = strName + cursorNames.getString(cursorNames.getColumnIndexOrThrow("varietiesName"));
							} catch (Exception e) {
								Log.e(TAG, "fel vi db > class: ", e);
							}
						
						//Loopa	
						} while(cursorNames.moveToNext());
					
						stopManagingCursor(cursorNames);
						cursorNames.close(); //Stäng...
					}
				
					//Sätt värderna 
					f.setLongFavID(favID);
					f.setStrName(strName);
					f.setStrInfo(strInfo);
					f.setStrArea(strArea);
					f.setStrYear(strYear);			
					f.setBoolCompare(boolCompare);
					
					// Added only after every field is set, so a favourite that threw earlier is
					// missing from the list.
					arrFav.add(f);			
				} catch (Exception e) {
					Log.e(TAG, "fel vi db > class: ", e);
				}			
			} while(cursorFav.moveToNext());	
			stopManagingCursor(cursorFav);
			cursorFav.close();
		}
					
		// A new adapter over arrFav is set on every load, and the tap listener is attached even
		// when there are no favourites.
		adapterFav = new AdapterFav(this, R.layout.row_fav, arrFav);
		setListAdapter(adapterFav);
		
		ListView lv = getListView();
		lv.setTextFilterEnabled(true);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				//Hämta värdena på sorten
				fav f = arrFav.get((int)id);			
				
				//Skicka vidare till Compare
				Intent i = new Intent(TabFav.this, Compare.class);
		        
				//Skapa en bundle
				Bundle b = new Bundle();
		      
				// Compare receives only the favourite's database id, under the "Favorit" key.
				b.putLong("Favorit", f.getLongFavID());
		        
				//Skicka med
				i.putExtras(b);
		        
				startActivityForResult(i, 0);		       
			}				
		});		
	}
}
