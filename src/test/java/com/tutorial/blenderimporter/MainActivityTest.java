/*
 * Checks MainActivity's first start: the copy task fills the objImporter folder on external
 * storage and keeps a file that is already there. It also shows the folder and a file count in the
 * text view and finishes its progress dialog. Further cases cover missing storage and the viewer
 * that each button opens. TestSupport.start() runs AsyncTask work inline and idles the main
 * looper, so every result can be checked as soon as it returns.
 */
package com.tutorial.blenderimporter;

import android.app.ProgressDialog;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startCopiesModelsAndDrawablesAndKeepsFilesAlreadyThere() throws Exception {
		// cube.obj is written with the content "mine" before the start, so the test can tell
		// whether the copy overwrote it.
		File folder = TestSupport.folder();
		folder.mkdirs();
		try (FileWriter w = new FileWriter(new File(folder, "cube.obj"))) {
			w.write("mine");
		}

		MainActivity activity = TestSupport.start();

		// Exactly these six names are expected, with no extra files.
		assertEquals(new TreeSet<>(Arrays.asList("cube.mtl", "cube.obj", "cube.png", "platform.obj",
				"platform.png", "sphere.obj")), new TreeSet<>(Arrays.asList(folder.list())));
		assertEquals("mine", new String(Files.readAllBytes(new File(folder, "cube.obj").toPath())));
		assertTrue(new File(folder, "platform.png").length() > 0);
		String text = ((TextView) activity.findViewById(R.id.text)).getText().toString();
		// The expected count is 1, not the six files listed above.
		assertTrue(text, text.contains(folder.getAbsolutePath() + "\n\nCurrent Total Valid File Count:\n1"));

		// The latest dialog is taken to be the progress dialog. Progress equal to a max above 1
		// shows every step ran before it closed.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertFalse(progress.isShowing());
		assertTrue(progress.getMax() > 1);
		assertEquals(progress.getMax(), progress.getProgress());
	}

	@Test
	public void withoutStorageForTheFolderTheStartShowsNoFiles() {
		// Deleting the storage root stops the folder from being made, and the count then reads 0.
		assertTrue(Environment.getExternalStorageDirectory().delete());
		MainActivity activity = TestSupport.start();
		String text = ((TextView) activity.findViewById(R.id.text)).getText().toString();
		assertTrue(text, text.endsWith("Current Total Valid File Count:\n0"));
	}

	@Test
	public void eachButtonOpensItsViewer() {
		MainActivity activity = TestSupport.start();
		// Each button id is paired with the activity it should start. getNextStartedActivity takes
		// intents in order, so each click is checked against its own intent.
		List<Object[]> buttons = Arrays.asList(new Object[] { R.id.single, SingleImporter.class },
				new Object[] { R.id.gravity, GravitySimulator.class },
				new Object[] { R.id.simple, SimpleSimulator.class });
		for (Object[] button : buttons) {
			activity.findViewById((Integer) button[0]).performClick();
			assertEquals(((Class<?>) button[1]).getName(),
					shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
