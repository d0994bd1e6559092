/*
 * Robolectric tests that run the gravity scene by hand. Each test opens GravitySimulator after a
 * first app start, finds its GL view, and plays the GL thread's part by calling the renderer's
 * callbacks directly, so the scene moves only when a test calls onDrawFrame. The tests read and
 * set renderer fields such as objectValues, distance, shift and bottomShelf to check falling and
 * bouncing, touch moves and taps, a model change, and the pause while a file chooser is open.
 */
package com.tutorial.blenderimporter;

import android.preference.PreferenceManager;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GravitySimulatorTest {

	private GravitySimulator activity;
	private MyGLSurfaceView view;
	private GLRenderer renderer;

	@Before
	public void openScene() {
		// Order matters: ES 2.0 must be reported before the activity is built so its view gets a
		// renderer, and start() fills the folder that the renderer reads when the surface is
		// created.
		TestSupport.supportEs2();
		TestSupport.start();
		activity = Robolectric.buildActivity(GravitySimulator.class).setup().get();
		view = TestSupport.glView(activity, MyGLSurfaceView.class);
		renderer = view.mRenderer;
		TestSupport.createSurface(renderer);
	}

	@Test
	public void fiveModelsFallOntoThePlatformAndBounceLowerEachTime() {
		// Every model gets the same value at index 2, so all five start alike and, as the check
		// after the loop asserts, stay level.
		for (float[] values : renderer.objectValues) {
			values[2] = -8;
		}
		// A peak is a frame where model 0 was rising and then drops. Each peak must sit lower than
		// the one before, starting from 30, and the loop stops after two peaks or 600 frames.
		float last = renderer.objectValues[0][0];
		float peak = 30;
		boolean rising = false;
		int peaks = 0;
		for (int frame = 0; frame < 600 && peaks < 2; frame++) {
			renderer.onDrawFrame(null);
			float y = renderer.objectValues[0][0];
			// The model may dip at most 5 below bottomShelf on any frame.
			assertTrue("fell through at " + y, y > renderer.bottomShelf - 5);
			if (rising && y < last) {
				assertTrue(last + " is not below " + peak, last < peak);
				peak = last;
				peaks++;
			}
			rising = y > last;
			last = y;
		}
		assertEquals(2, peaks);
		for (float[] values : renderer.objectValues) {
			assertEquals(renderer.objectValues[0][0], values[0], 0f);
		}

		// A rebound faster than 2 is held to 2 on the next frame.
		renderer.objectValues[0][1] = renderer.bottomShelf;
		renderer.objectValues[0][2] = -8;
		renderer.objectValues[0][3] = -2;
		// The first frame after this setup still shows 4.5; the hold to 2 appears only on the
		// frame after it.
		renderer.onDrawFrame(null);
		assertEquals(4.5f, renderer.objectValues[0][3], 0f);
		renderer.onDrawFrame(null);
		assertEquals(2f, renderer.objectValues[0][3], 0f);
	}

	@Test
	public void touchesMoveTheModelsAndTheCameraAndATapResetsThem() {
		Display display = activity.getWindowManager().getDefaultDisplay();
		// Touch points at 10% and 90% of the screen's width and height.
		float right = display.getWidth() * 0.9f, left = display.getWidth() * 0.1f;
		float below = display.getHeight() * 0.9f, above = display.getHeight() * 0.1f;

		TestSupport.touch(view, MotionEvent.ACTION_MOVE, right, below);
		TestSupport.touch(view, MotionEvent.ACTION_MOVE, right, below);
		TestSupport.touch(view, MotionEvent.ACTION_MOVE, right, above);
		// The expected values come only from these three moves in this order: twice to the lower
		// right, then once to the upper right.
		assertEquals(35.5f, renderer.distance, 1e-4f);
		TestSupport.touch(view, MotionEvent.ACTION_MOVE, left, below);
		assertEquals(0.1f, renderer.shift, 1e-4f);
		TestSupport.touch(view, MotionEvent.ACTION_MOVE, left, above);
		TestSupport.touch(view, MotionEvent.ACTION_MOVE, left, above);
		assertEquals(-0.1f, renderer.shift, 1e-4f);

		// Twenty frames move the models away from their start, so the tap below has something to
		// reset.
		for (int frame = 0; frame < 20; frame++) {
			renderer.onDrawFrame(null);
		}
		// A tap at the bottom centre leaves the camera distance as the moves set it, puts every
		// model back at 30, 30 and gives index 2 a new whole number from -14 to 0.
		TestSupport.touch(view, MotionEvent.ACTION_DOWN, display.getWidth() / 2f, below);
		assertEquals(35.5f, renderer.distance, 1e-4f);
		for (float[] values : renderer.objectValues) {
			assertEquals(30f, values[0], 0f);
			assertEquals(30f, values[1], 0f);
			assertTrue(values[2] <= 0 && values[2] >= -14 && values[2] == (int) values[2]);
		}
	}

	@Test
	public void changeObjectReloadsAllFiveModelsOnTheNextFrame() throws Exception {
		// The pick is stored under currentObj at once, but the test expects the models to change
		// only on the next frame.
		shadowOf(activity).clickMenuItem(R.id.change_obj);
		TestSupport.pick("sphere.obj");
		assertEquals("sphere.obj", PreferenceManager.getDefaultSharedPreferences(activity).getString("currentObj", null));

		renderer.onDrawFrame(null);
		// objFileArray is private and read by reflection, so renaming it breaks this test.
		Field models = GLRenderer.class.getDeclaredField("objFileArray");
		models.setAccessible(true);
		for (ObjFileImport model : (ObjFileImport[]) models.get(renderer)) {
			assertEquals("sphere.obj", model.thisObj);
		}
	}

	@Test
	@Config(shadows = TestSupport.PauseRecorder.class)
	public void aChooserDismissedWithoutAPickLetsTheSceneRunAgain() {
		// The PauseRecorder shadow from @Config is what lets dismissEachChooser see whether the
		// view is paused.
		TestSupport.dismissEachChooser(activity, view);
	}

	@Test
	@Config(shadows = TestSupport.PauseRecorder.class)
	public void backupFormOpensThePreferencesScreenAndRunsAgainAfterADismissedChooser() {
		// The @Before method has already run a first start, so the folder is filled when this
		// second activity is built.
		BackupGravitySimulator backup = Robolectric.buildActivity(BackupGravitySimulator.class).setup().get();
		TestSupport.idle();
		shadowOf(backup).clickMenuItem(R.id.prefs);
		assertEquals(ChangingObjPrefs.class.getName(), shadowOf(backup).getNextStartedActivity().getComponent().getClassName());
		// In this form the GL view is the first child of the content root, not a child of
		// relativeLayout, so glView() can't find it.
		TestSupport.dismissEachChooser(backup, (MyGLSurfaceView) ((ViewGroup) backup.findViewById(android.R.id.content)).getChildAt(0));
	}
}
