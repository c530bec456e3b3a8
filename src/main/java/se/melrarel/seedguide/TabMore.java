/*
 * Settings tab with area and year spinners filled from the local database, plus buttons to clear
 * and redownload data, show an area map, open help pages and share the app by text. onResume opens
 * a new DbAdapter, resets the first-load flags and reads the stored GUIDs and language. It then
 * fills both spinners and preselects the stored values. onPause and onStop close the cursors and
 * the adapter. A spinner change maps the chosen name back to its GUID and calls saveSettings,
 * which writes area, year and language to the default preferences only once both spinners have
 * passed their load-time callback.
 */
package se.melrarel.seedguide;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.Locale;

public class TabMore extends Activity {
	
	/**
	 * Created and opened anew in each onResume and closed in onPause, so it is usable only while
	 * the activity is in front.
	 */
	DbAdapter dbAdapter;
	
	//Cursors
	Cursor cursorArea;
	/**
	 * cursorArea and cursorYear back the two spinner adapters and are also read directly by the
	 * selection listeners, so they have to stay open until onPause.
	 */
	Cursor cursorYear;
	Cursor cursorLang;	
	
	Button btnClearData;
	Button btnMoreMap;
	
	Button btnAbout;
	Button btnMoreHelp;
	Button btnMoreTip;
	Button btnMoreQuestion;
	
	Button btnSwitchLang;
		
	//Inställningar
	SharedPreferences preferences;
	
	//Spara inställningar GUID osv. Hämtas innan.
	String strLoadAreaGUID, strLoadYearGUID, strLoadLangGUID;
	
	String TAG = "SeedGuide";
	
	int intitSpinner = 0;
	
	/**
	 * These stay true until each spinner's first selection callback after resume, which comes from
	 * loading rather than from the user; saveSettings writes nothing while either is still true.
	 */
	public boolean FirstLoadS1 = true, FirstLoadS2 = true;


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d("labb", "laddar plus"); 		
		
		setContentView(R.layout.tab_more);
						
		// Buttons are wired once, but the spinners are refilled on every resume because the
		// cursors behind them are closed on pause.
		setButton();
		
	}
	
	protected void onResume() {		
		dbAdapter = new DbAdapter(this);
		dbAdapter.open();
		
		// The new spinner adapters report their first selection again, and it is skipped again.
		FirstLoadS1 = true;
		FirstLoadS2 = true;
		loadSettings();
		
		// Both loaders need the adapter opened above and the GUIDs read by loadSettings, which is
		// why they come after both.
		loadDataSpinnerArea();
		loadDataSpinnerYear();
				
		super.onResume();
	}
	
	@Override
	protected void onPause() {		
		
		// Closed by hand, so no longer managed: a restart would requery them and throw.
		stopManagingCursor(cursorArea);
		cursorArea.close();
		stopManagingCursor(cursorYear);
		cursorYear.close();
		cursorYear.close();
		
		dbAdapter.close();
		
		super.onPause();		
	}
	
	@Override
	protected void onStop() {		
		
		cursorArea.close();
		cursorYear.close();
		cursorYear.close();
		
		dbAdapter.close();
		
		super.onStop();		
	}
		
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	
	private void setButton() {		
		
		//Rensa databasen
		btnClearData = (Button) findViewById(R.id.btnClearData);
		btnClearData.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Yes wipes the database, downloads the data again in the stored language and
				// saves the spinner choices if both have been set since resume. It then shows a
				// toast, closes the adapter and finishes the activity. No only dismisses the
				// dialog.
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				        switch (which){
				        case DialogInterface.BUTTON_POSITIVE:
				        	//Radera all data
							dbAdapter.clearAllData();
							
							//Ladda ner all data
							DownloadSettings.downloadSetting(TabMore.this, strLoadLangGUID);
							
							//Spara inställningar och visa toast
							saveSettings();
							Toast.makeText(TabMore.this, R.string.data_cleared, Toast.LENGTH_SHORT).show();
							
							dbAdapter.close();							
							
							finish();
				            
				            break;
				        case DialogInterface.BUTTON_NEGATIVE:
				            break;
				        }
				    }
				};
				
				// Both buttons share one listener, which tells them apart by the which code.
				AlertDialog.Builder builder = new AlertDialog.Builder(TabMore.this);
				builder.setTitle(R.string.clear_database)
					.setMessage(R.string.are_you_sure_)
				    .setIcon(R.drawable.ic_dialog_alert)
				    .setPositiveButton(R.string.yes, dialogClickListener)
				    .setNegativeButton(R.string.no, dialogClickListener).show();

			}
		});
		
		
		//Visa kartan
		btnMoreMap = (Button) findViewById(R.id.btnMoreMap);
		btnMoreMap.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View view) {				
				
				//Ladda dialogen
				final Dialog dialog = new Dialog(TabMore.this);
				dialog.setContentView(R.layout.dialog_more_map);
				dialog.setTitle(R.string.map_over_areas);
				dialog.setCancelable(true);

				//Visa bilden
				ImageView imgLayersMap = (ImageView) dialog.findViewById(R.id.imgDialogMoreMap);
				imgLayersMap.setImageResource(R.drawable.map);

				//Stäng dialogen
				Button button = (Button) dialog.findViewById(R.id.btnDialogMoreMapClose);
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.cancel();
					}
				});

				dialog.show();				
			}
		});
		
		
		//Om Seedguide
		btnAbout = (Button) findViewById(R.id.btnAbout);
		btnAbout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				//Välj språk			
					if (Locale.getDefault().getDisplayLanguage(Locale.ENGLISH).toLowerCase().equals("english")){
						startWebViewer("http://www.vendor.example/?p=1192");
					}else if (Locale.getDefault().getDisplayLanguage(Locale.ENGLISH).toLowerCase().equals("swedish")){
						startWebViewer("http://www.vendor.example/?p=1188");
					}else if (Locale.getDefault().getDisplayLanguage(Locale.ENGLISH).toLowerCase().equals("german")){
						startWebViewer("http://www.vendor.example/?p=1196");
					}else{
						startWebViewer("www.vendor.example/?p=1192");
					}				
			}			
		});
		
		//Frågor?
		btnMoreQuestion = (Button) findViewById(R.id.btnMoreQuestion);
		btnMoreQuestion.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {			
				//Visar frågor...
				if (Locale.getDefault().getDisplayLanguage(Locale.ENGLISH).toLowerCase().equals("english")){
					startWebViewer("http://www.vendor.example/?p=1194");
				}else if (Locale.getDefault().getDisplayLanguage(Locale.ENGLISH).toLowerCase().equals("swedish")){
					startWebViewer("http://www.vendor.example/?p=1190");
				}else if (Locale.getDefault().getDisplayLanguage(Locale.ENGLISH).toLowerCase().equals("german")){
					startWebViewer("http://www.vendor.example/?p=1198");
				}else{
					startWebViewer("www.vendor.example/?p=1194");
				}	
				
			}	
		});
		
		//Om hjälp
		btnMoreHelp = (Button) findViewById(R.id.btnMoreHelp);
		btnMoreHelp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {			
				//Visar hjälp...
								
				if (Locale.getDefault().getDisplayLanguage(Locale.ENGLISH).toLowerCase().equals("english")){
					startWebViewer("http://www.vendor.example/?p=1193");
				}else if (Locale.getDefault().getDisplayLanguage(Locale.ENGLISH).toLowerCase().equals("swedish")){
					startWebViewer("http://www.vendor.example/?p=1189");
				}else if (Locale.getDefault().getDisplayLanguage(Locale.ENGLISH).toLowerCase().equals("german")){
					startWebViewer("http://www.vendor.example/?p=1197");
				}else{
					startWebViewer("www.vendor.example/?p=1193");
				}	

				
			}	
		});
		
		//Tipsa
		btnMoreTip = (Button) findViewById(R.id.btnMoreTip);
		btnMoreTip.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				String strSub = "Seedguide";
				String strMess = "Hej! \nTa en titt på Exempelbolagets utsädesguide för smartphones – Seedguide. \nEtt hjälpmedel för lantbrukare, rådgivare och säljare.\nDu laddar ner den gratis på www.product.example/app/ \nHar du ingen smartphone kan du gå till www.product.example med din dator.\n";
				
				//Samma text för alla språk
				if (!Locale.getDefault().getDisplayLanguage(Locale.ENGLISH).toLowerCase().equals("english") && !Locale.getDefault().getDisplayLanguage(Locale.ENGLISH).toLowerCase().equals("swedish")){
					Locale.getDefault().getDisplayLanguage(Locale.ENGLISH).toLowerCase().equals("german");
				}
				
				// Shares a fixed subject and body as plain text through a chooser, so the user
				// picks the app; nothing in the message depends on stored settings.
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
		        String[] recipients = {""};
		        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
		        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, strSub);
		        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, strMess);
		        emailIntent.setType("text/plain");
		        startActivity(Intent.createChooser(emailIntent, "Send mail..."));  
		        
			}
		});		
		
	}
	
	
	
	//Starta webbvisaren
	private void startWebViewer(String URL) {
		Intent i = new Intent(this, WebViwer.class);		
        //Skapa en bundle
		Bundle b = new Bundle();
      
		// WebViwer receives the page address in the bundle under the key "URL".
		b.putString("URL", URL);
        
		//Skicka med
		i.putExtras(b);
        
		startActivityForResult(i, 0);
	}
	
	private void loadSettings() {

		// Same reading as TabFav's loadSettings, except that the "changed" flag is left as it is.
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		//Hämta location
		strLoadAreaGUID = preferences.getString("area", "24997a73-80f8-41ff-acfe-d830570b7269");
		
		//Hämta seedyear
		strLoadYearGUID = preferences.getString("year", "308e55a6-00f2-4147-96cc-b9449a445b4c");

		//Hämta språk
		if (preferences.getString("language", "") == "") {        	
        	// Only when no language is stored: English, Swedish or German as the device language
        	// gives "en", "sv" or "de", and anything else gives "en".
        	SharedPreferences.Editor editor = preferences.edit();   
			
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
		
		strLoadLangGUID = preferences.getString("language", "");
		
	}
	
	
	private void saveSettings() {
		
		//Spara bara om vi bytt
		
		if (!FirstLoadS2 && !FirstLoadS1) {
		
			// All three settings are written together even when only one spinner changed, and then
			// "changed" is set to "true"; TabFav's loadSettings sets it back to "false".
			final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
			
			//Spara seedyear
			SharedPreferences.Editor editor = preferences.edit();		
			editor.putString("year", strLoadYearGUID);
		    editor.commit();
		        
		    //Spara språk    
		    editor.putString("language", strLoadLangGUID);
		    editor.commit();
		     
		    //Spara area
		    editor.putString("area", strLoadAreaGUID);
		    editor.commit();
		    
		    editor.putString("changed", "true");
		    editor.commit();
		}
	}
	    
	
	private void loadDataSpinnerArea() {			
		try {			
			Spinner spinnerArea = (Spinner) findViewById(R.id.spinnerArea);
			
			// Managed so it follows the activity lifecycle; onPause stops managing it before
			// closing it by hand.
			cursorArea = dbAdapter.fetchArea();
			startManagingCursor(cursorArea);
			
			String[] from = new String[] {"areaName"};
			int[] to = new int[] {R.id.textSpinnerRow};
			 
			SimpleCursorAdapter areaAdapter = new SimpleCursorAdapter(this, R.layout.spinner_row, cursorArea, from, to);
			
			spinnerArea.setAdapter(areaAdapter);	
			
			//Nu när vi lagt in alla innehåll i spinnern
			//Hämta namnet på vald area
			Cursor cursorSelected = dbAdapter.fetchAreaNameFromGuid(strLoadAreaGUID);
			startManagingCursor(cursorSelected);	
			// If the stored GUID has no row, this read throws and the catch below shows the toast,
			// so the selection listener is never attached.
			String strSelected = cursorSelected.getString(cursorSelected.getColumnIndexOrThrow("areaName"));
			stopManagingCursor(cursorSelected);
			cursorSelected.close();					
						
			//Sätt vilket val som skall vara i spinnern som standard
			//Hämta alla värden
			//Den gå igenom varje värde
			for (int i = 0; i < spinnerArea.getCount(); i++) {
				// Preselects the stored area by matching names row by row. If the stored name sits
				// at position 3, setSelection(3) is called and the loop stops; with no match the
				// spinner keeps position 0.
				Cursor value = (Cursor) spinnerArea.getItemAtPosition(i);
				String str = value.getString(value.getColumnIndex("areaName"));
				if (strSelected.equals(str)) {
					spinnerArea.setSelection(i);
					break;
				}
			}
			spinnerArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> adapterView, View selectedItemView, int position,	long id) {
					// The first callback after resume comes from setting the adapter and
					// selection, so it only clears the flag instead of saving.
					if (FirstLoadS1) {
						FirstLoadS1 = false;
					} else {
						// The area name is read from column 2 of cursorArea's current row and
						// mapped back to its GUID. The settings are saved only when that lookup
						// returns a row, and the lookup cursor is closed either way.
						String AreaName = cursorArea.getString(2);
						Cursor selectedAreaGuid = dbAdapter.fetchGuidFromAreaName(AreaName);
						
						if (selectedAreaGuid.getCount() != 0) { //Kontrollera resultat					
							startManagingCursor(selectedAreaGuid);
							strLoadAreaGUID = selectedAreaGuid.getString(selectedAreaGuid.getColumnIndexOrThrow("areaGUID"));
							
							saveSettings();
						}
						stopManagingCursor(selectedAreaGuid);
						selectedAreaGuid.close();							
					}				
				}				
				public void onNothingSelected(AdapterView<?> parentView) {}				
			});			
		} catch (Exception e) {
			// Any failure while filling the spinner, such as empty area data, ends here with a
			// hint to clear data; the spinner keeps whatever was set before the failure.
			Toast.makeText(this, "Fel vid laddning. Prova att rensa data", Toast.LENGTH_LONG).show();
		}		
	}//loadDataSpinnerArea

	
	private void loadDataSpinnerYear() {			
		// Like the area spinner: the years are missing until TabSort's first download has run.
		try {
			Spinner spinnerYear = (Spinner) findViewById(R.id.spinnerYear);
						
			// Same scheme as the area spinner, on the year table and the yearValue column.
			cursorYear = dbAdapter.fetchYear();
			startManagingCursor(cursorYear);
			
			String[] from = new String[] {"yearValue"};
			int[] to = new int[] {R.id.textSpinnerRow};
			 
			SimpleCursorAdapter YearAdapter = new SimpleCursorAdapter(this, R.layout.spinner_row, cursorYear, from, to);
			
			spinnerYear.setAdapter(YearAdapter);	
			
			//Nu när vi lagt in alla innehåll i spinnern
			//Hämta värdet på valt år
			Cursor cursorSelected = dbAdapter.fetchYearFromGuid(strLoadYearGUID);
			startManagingCursor(cursorSelected);	
			String strSelected = cursorSelected.getString(cursorSelected.getColumnIndexOrThrow("yearValue"));
			stopManagingCursor(cursorSelected);
			cursorSelected.close();					
						
			//Sätt vilket val som skall vara i spinnern som standard
			//Hämta alla värden
			//Den gå igenom varje värde
			for (int i = 0; i < spinnerYear.getCount(); i++) {
				// Selects the row whose year value equals the stored one; with no match, position
				// 0 stays selected.
				Cursor value = (Cursor) spinnerYear.getItemAtPosition(i);
				String str = value.getString(value.getColumnIndex("yearValue"));
				if (strSelected.equals(str)) {
					spinnerYear.setSelection(i);
					break;
				}
			}
			spinnerYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> adapterView, View selectedItemView, int position,	long id) {
					// Same first-callback skip as the area spinner, using the second flag.
					if (FirstLoadS2) {
						FirstLoadS2 = false;
					} else {
						// The year value is read from column 1 of cursorYear's current row and
						// mapped back to its GUID, which is saved only when the lookup finds it.
						String YearName = cursorYear.getString(1);
						Cursor selectedYearGuid = dbAdapter.fetchGuidFromYear(YearName);
						
						if (selectedYearGuid.getCount() != 0) { //Kontrollera resultat					
							startManagingCursor(selectedYearGuid);
							strLoadYearGUID= selectedYearGuid.getString(selectedYearGuid.getColumnIndexOrThrow("yearGUID"));
								
							saveSettings();
						}
						stopManagingCursor(selectedYearGuid);
						selectedYearGuid.close();							
					}				
				}				
				public void onNothingSelected(AdapterView<?> parentView) {}
				
			});
		} catch (Exception e) {
			// Failures here also leave the listener unattached, so year changes are not saved
			// until a later resume loads cleanly.
			Toast.makeText(this, "Fel vid laddning. Prova att rensa data", Toast.LENGTH_LONG).show();
		}
	}//loadDataSpinnerYear
	
	

}
