package com.tutorial.blenderimporter;

import android.os.Environment;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, with Robolectric as the host: launches MainActivity, lets its
 * copy task finish, and prints what the start screen shows and the files in objImporter.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(activity.getMainLooper()).idle();

		for (int id : new int[] { R.id.single, R.id.gravity, R.id.simple }) {
			System.out.println("[" + ((Button) activity.findViewById(id)).getText() + "]");
		}
		System.out.println(((TextView) activity.findViewById(R.id.text)).getText());
		System.out.println();
		File dir = new File(Environment.getExternalStorageDirectory(), "objImporter");
		for (String name : new java.util.TreeSet<>(java.util.Arrays.asList(dir.list()))) {
			System.out.println(name + "  " + new File(dir, name).length() + " bytes");
		}
	}
}
