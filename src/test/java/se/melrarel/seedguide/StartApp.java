/*
 * Prints what a user sees on first launch: the splash text, then TabSort's info line and the crop
 * names as its adapter draws them. There are no assertions, so it fails only if a screen cannot be
 * opened.
 */
package se.melrarel.seedguide;

import android.widget.ListView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as its users would, in Robolectric, against the stand-in data server, and prints
 * what its screens show. Not part of the test suite: run it with mvn -B -q test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Screens.setUp();
		System.out.println("== Splash");
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		System.out.println(Screens.text(splash, R.id.splashText));
		// Lets the splash delay pass, so TabSort has been started and can be opened from its
		// intent.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		TabSort tabSort = Screens.open(TabSort.class, splash).get();
		System.out.println("== TabSort");
		System.out.println(Screens.text(tabSort, R.id.textInfo));
		ListView list = tabSort.getListView();
		for (String crop : Screens.rowTexts(list, R.id.cropTextName)) {
			System.out.println("  " + crop);
		}
	}
}
