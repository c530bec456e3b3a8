package se.melrarel.seedguide;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

public class Splash extends Activity {
	// Set the display time, in milliseconds (or extract it out as a
	// configurable parameter)
	private final int SPLASH_DISPLAY_LENGHT = 1500;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.splash);
		TextView textVer = null;
		String ver;
		try {
           
			
			textVer = (TextView) findViewById(R.id.splashText);
			
			// If the package is not found, the text keeps its layout default and only a stack
			// trace is printed.
			ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			
			textVer.setText("version:" + ver);
			 
           
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
		
		
		/* New Handler to start the TabSort activity and close the Splash screen */
		new Handler().postDelayed(new Runnable() {

			// Runs on the UI thread after 1500 ms. finish removes the splash so Back does not
			// return to it.
			public void run() {
				/* Create an Intent that will start the TabSort activity. */
				Intent mainIntent = new Intent(Splash.this, TabSort.class);
				Splash.this.startActivity(mainIntent);
				Splash.this.finish();
			}
		}, SPLASH_DISPLAY_LENGHT);
	}
}
