/*
 * Checks Splash's timing by moving the main looper's clock. After 1400 ms nothing has been
 * started; at 1500 ms TabSort has been started and Splash is finishing. No server is started here,
 * so only the splash screen itself is exercised.
 */
package se.melrarel.seedguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	/** J1: the version line, then TabSort after 1.5 s. */
	@Test
	public void showsVersionThenStartsTabSort() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		TextView text = splash.findViewById(R.id.splashText);
		assertEquals("version:1.0", text.getText().toString());

		ShadowLooper.idleMainLooper(1400, TimeUnit.MILLISECONDS);
		// peek leaves the queue unchanged; at 1400 ms it is still empty.
		assertEquals(null, shadowOf(splash).peekNextStartedActivity());

		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(TabSort.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
