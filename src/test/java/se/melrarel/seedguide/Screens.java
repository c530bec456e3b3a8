/*
 * Test helpers that drive activities the way the app starts them. open takes the intent the
 * previous activity started and builds the next activity from it, and every step ends by idling
 * the main looper so that posted work has run. setUp must be called first, because it starts the
 * server and makes AsyncTasks run synchronously. runAll serves tests that swap in a queueing
 * executor instead.
 */
package se.melrarel.seedguide;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Opens the app's screens the way the app itself does, against the stand-in server. AsyncTasks
 * run on the calling thread, so each load has finished when its call returns.
 */
final class Screens {

	static void setUp() throws Exception {
		StubServer.start();
		// Using Runnable::run as the executor makes each AsyncTask's background work run inline,
		// and whatever it posts to the main looper runs on the next idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Launches Splash, lets its 1.5 s pass and starts the TabSort it asks for. */
	static ActivityController<TabSort> openTabSort() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// Advances the paused main looper's clock by 1500 ms so Splash's delayed start fires.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		return open(TabSort.class, splash);
	}

	/** Starts the activity that from asked for last, with its intent. */
	static <T extends Activity> ActivityController<T> open(Class<T> type, Activity from) {
		// Takes the oldest started intent not yet consumed. If screens are opened out of order,
		// the class check below throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (!type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("started " + intent.getComponent().getClassName());
		}
		// setup() takes the activity through create, start, resume and visible before it is
		// returned.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		idle();
		return controller;
	}

	/** Leaves the activity for another and comes back to it. */
	static void leaveAndReturn(ActivityController<?> controller) {
		// The full pause, stop, restart, start and resume cycle, so code in onRestart and onResume
		// runs as it would on a real return.
		controller.pause().stop().restart().start().resume();
		idle();
	}

	/** The texts in a list's rows, as its adapter shows them. */
	static List<String> rowTexts(ListView list, int textId) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are built fresh from the adapter rather than read from the list's children, so
			// rows off screen are included.
			View row = list.getAdapter().getView(i, null, list);
			texts.add(((TextView) row.findViewById(textId)).getText().toString());
		}
		return texts;
	}

	/** Runs the tasks that a queueing executor holds, and those they queue, in order. */
	static void runAll(List<Runnable> queued) {
		// Tasks queued while running are appended to the same list and run in turn, until the list
		// is empty.
		while (!queued.isEmpty()) {
			queued.remove(0).run();
			idle();
		}
	}

	static void clickRow(ListView list, int position) {
		// A null view is passed, and the id is taken from the adapter for that position.
		list.performItemClick(null, position, list.getAdapter().getItemId(position));
		idle();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
