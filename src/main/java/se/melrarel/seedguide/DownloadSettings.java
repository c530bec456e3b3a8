package se.melrarel.seedguide;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills local tables on first run. Years, areas and languages are each fetched only while their
 * table is empty.
 */
public class DownloadSettings {
    static JSONObject objJson;
    static DbAdapter dbAdapter;
    static SharedPreferences preferences;
    static String strVersion;    
    static String TAG = "DownloadSettings";
	
    /**
     * strLoadLangGUID is used only for the area request.
     */
    public static void downloadSetting(Context ctx, String strLoadLangGUID) {
    	
    	dbAdapter = new DbAdapter(ctx);
    	dbAdapter.open();
   	
    	//LOAD YEARS  
    		//Kolla om det är något i databasen, om inte gör.
    		Cursor cursor = dbAdapter.fetchYear(); 
    	
    		if(cursor.getCount() == 0)
    		{
    		   	//Hämta år före area för annars så plockas inte rätt
    			objJson = JSONfunctions.getJSONfromURL(ctx, "http://seeddb.example/appproxy/default.aspx?years=y");
    			Log.d(TAG, "http://seeddb.example/appproxy/default.aspx?years=y");
    			
    			// A parse error stops at the failing entry. Years saved before it stay, and
    			// because the table is then no longer empty they are not fetched again.
    			try  
    		        {
    					//hämta objekt
    		        JSONArray jArrYear = objJson.getJSONArray("years");
    		        JSONObject e;
    		        //Hämta innehållet ur objekten och spara till db.
    		        for(int i=0;i < jArrYear.length();i++) 
    		        {
    		        	e = jArrYear.getJSONObject(i);
    		        	dbAdapter.createYear(e.getString("value"), e.getString("guid"));
    		        }
    		        
    		        }
    		        catch(JSONException e)
    		        {
    		        Log.e("log_tag", "Error parsing data "+ e.toString());
    		        }
    			//Hämta och spara senaste användandet i inställningar. 
    		
    			
    			Cursor c = dbAdapter.fetchLatestYear();
    			// Only the first row that reads cleanly is stored under "year". The break ends the
    			// loop after that one write.
    			if (c.getCount() == 0){
    			}else{
    				do {
    					try {
    						String strYear = c.getString(c.getColumnIndexOrThrow("yearGUID"));
    						
    						preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
							SharedPreferences.Editor editor = preferences.edit();
							
							editor.putString("year", strYear);
							
							editor.commit();
							break;
    					} catch (Exception e) {
    						Log.e(TAG, "fel i db > class: ", e);
    					}
    				} while (c.moveToNext());
    			}
    			c.close();
    			}  
    		
    		
    	cursor.close();   
    	
    	
   //Load Areas
    	//kolla om det är nåt i db
    	 cursor = dbAdapter.fetchArea();
    	if(cursor.getCount() == 0){  
    		
    		//Hämta areor 
    		objJson = JSONfunctions.getJSONfromURL(ctx, "http://seeddb.example/appproxy/default.aspx?areas=y&lang=" + strLoadLangGUID);
    		Log.d(TAG, "http://seeddb.example/appproxy/default.aspx?areas=y&lang" + strLoadLangGUID);
    		
    		try  
    	        {
    	        // Each area and its GPS points are saved in one pass, linked by the area guid. A
    	        // failure partway keeps the areas already written.
    	        JSONArray jArrArea = objJson.getJSONArray("areas");
    	        JSONObject e;
    	       	JSONObject f;
    	        
    	        //Hämta innehållet ur objekten
    	        for(int i=0;i < jArrArea.length();i++) 
    	        {
    	        	e = jArrArea.getJSONObject(i);

    	        	//SPara till databasen Areor
    	        	//KEY_GUID,KEY_AreaGUID,,GMapGPSArrayGUID
    	        	dbAdapter.createArea(e.getString("guid"), e.getString("name"), e.getString("description"), "", "");
    	        	
    	        	//låda array locatison in i guid add på varje, platser för att rita kartan
    	        	//GMapGPSArrayGUID, GPSLatGPS,GPSLngGPS
    	        	
    	        	JSONArray jArrGPS = e.getJSONArray("location");
    	        	
    	        	 // One GPS row per location entry. An empty "location" array leaves the area
    	        	 // without points.
    	        	 for(int j=0;j < jArrGPS.length();j++) 
    	        	   {
    	        	 	f = jArrGPS.getJSONObject(j);
    	        	 	
    	        	 	//spara till areafilen
    	        		dbAdapter.createGPS( e.getString("guid"), f.getString("lat"), f.getString("lng"));
    	        	   }
    	        }
    	        
    	        }
    	        catch(JSONException e)
    	        {
    	        	Log.e("log_tag", "Error parsing data "+ e.toString());
    	        }
    		} 
    	cursor.close();


    	
    //TA BORT SATSEN NEDAN KOD OCH LÄGG LANGUAGE KOD
    //Load Languages
    	//kolla om det är nåt i db
    	cursor = dbAdapter.fetchLanguage();
    	// Languages are fixed and inserted once. The second value is the language code.
    	if(cursor.getCount() == 0)
    		{       
    			dbAdapter.createLanguage("Svenska", "sv");//GUID
    			dbAdapter.createLanguage("English", "en");//guid
    			dbAdapter.createLanguage("Deutsch", "de");//guid
    		}
    	cursor.close();
    	
    	
    	// Opened at the start of this call; every cursor is closed before this.
    	dbAdapter.close();   	
    }	
}
