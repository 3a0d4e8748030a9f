/*
 * Base class for the screen tests. Before each test it points the app at a shop server kept across
 * tests, empties the cache folder, and routes AsyncTask work to a paused executor. Tests then
 * launch screens, settle, and inspect the views. settle has to follow anything that starts a task,
 * because paused tasks never run on their own.
 */
package com.lordeza.scoop;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import shop.ShopServer;

/** Runs the app against the stand-in shop server, with an empty cache. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScoopTestCase {

	/**
	 * The app's cache folder as an absolute path; tests read, write and age Connexion's files
	 * here.
	 */
	static final File CACHE = new File("/data/data/com.lordeza.scoop/cache/");
	/**
	 * Static, so one server serves every test; a test that stops it sets this to null, and
	 * startServer then builds a new one.
	 */
	static ShopServer server;
	PausedExecutorService background;

	@Before
	public void startServer() throws Exception {
		if (server == null)
			server = new ShopServer(0, new File("stubs/shop/catalogue.json"));
		// Resetting the path undoes any change a previous test made to it.
		ScoopActivity.path = server.url();
		CACHE.mkdirs();
		// Only files are removed; File.delete fails on a subfolder that is not empty, and that
		// subfolder stays.
		for (File f : CACHE.listFiles())
			f.delete();
		background = new PausedExecutorService();
		// A new paused executor per test, so no task from an earlier test runs here.
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	/** Runs the background tasks and the main looper until neither has work left. */
	void settle() {
		// Loops because a finished task's onPostExecute can queue another task on the executor.
		do {
			background.runAll();
			shadowOf(getMainLooper()).idle();
		} while (background.hasQueuedTasks());
	}

	<T extends Activity> T launch(Class<T> screen, String... extras) {
		Intent intent = new Intent();
		// Extras come in name, value pairs; an odd count throws ArrayIndexOutOfBoundsException on
		// the last name.
		for (int i = 0; i < extras.length; i += 2)
			intent.putExtra(extras[i], extras[i + 1]);
		// setup drives the activity to resumed; settle then runs the tasks that onCreate started.
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		settle();
		return activity;
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Types text in the search field and presses Enter, down then up. */
	static EditText pressEnter(Activity activity, String text) {
		EditText field = (EditText) activity.findViewById(R.id.edit_recherche);
		field.setText(text);
		// Down then up, so a listener that acts on only one of them still runs once.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		return field;
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static int drawable(View view, int id) {
		// Gives the resource id the drawable was created from, so tests compare against R.drawable
		// ids.
		return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
