/*
 * Tests the single-model viewer, opened after a first start, with its renderer driven by hand. The
 * cases cover the cube in its material colours, rotation by drag, the spinner that chooses what
 * the add and minus buttons move, and reset. They also cover the two file choosers and the
 * preferences screen. A new model or image is checked only after a frame or a new surface, because
 * the tests expect the renderer to load changes at those points.
 */
package com.tutorial.blenderimporter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SingleImporterTest {

	private SingleImporter activity;
	private SingleGLRenderer renderer;

	@Before
	public void openViewer() {
		TestSupport.supportEs2();
		TestSupport.start();
		activity = Robolectric.buildActivity(SingleImporter.class).setup().get();
		renderer = TestSupport.glView(activity, MySingleGLSurfaceView.class).mRenderer;
		TestSupport.createSurface(renderer);
	}

	@Test
	public void drawsCubeInItsMaterialColoursAndADragRotatesIt() {
		assertEquals("cube.obj", renderer.objFile.thisObj);
		// 36 vertices of 3 floats each, which is 12 triangles. The cube loads untextured here.
		assertEquals(36 * 3, renderer.objFile.vertices.length);
		assertFalse(renderer.objFile.vt);
		float[] colours = new float[36 * 4];
		// 4 floats per vertex: the first vertex is expected red and the last one blue.
		renderer.objFile.colorBuffer.duplicate().get(colours);
		assertArrayEquals(new float[] { 0.8f, 0.1f, 0.1f, 1f }, Arrays.copyOfRange(colours, 0, 4), 0f);
		assertArrayEquals(new float[] { 0.1f, 0.2f, 0.8f, 1f }, Arrays.copyOfRange(colours, colours.length - 4, colours.length), 0f);

		MySingleGLSurfaceView view = TestSupport.glView(activity, MySingleGLSurfaceView.class);
		TestSupport.touch(view, MotionEvent.ACTION_DOWN, 100, 100);
		// The drag is 30 pixels right and 30 up, and each angle is expected to reach 10.
		TestSupport.touch(view, MotionEvent.ACTION_MOVE, 130, 70);
		assertEquals(10f, renderer.rotx, 1e-4f);
		assertEquals(10f, renderer.roty, 1e-4f);
	}

	@Test
	public void spinnerAndButtonsMoveObjectAndLightAndResetPutsThemBack() {
		Spinner spinner = (Spinner) activity.findViewById(R.id.spinner1);
		View add = activity.findViewById(R.id.add);
		View minus = activity.findViewById(R.id.minus);

		select(spinner, 1); // Object Y
		press(add);
		press(add);
		press(minus);
		// In steps of 0.5: +0.5 +0.5 -0.5 = 0.5.
		assertEquals(0.5f, renderer.cameraY, 0f);

		select(spinner, 2); // Object Z: add brings it closer
		press(add);
		// cameraZ starts at 5, the value reset restores, so one add brings it to 4.5.
		assertEquals(4.5f, renderer.cameraZ, 0f);

		select(spinner, 3); // Light X
		press(add);
		assertEquals(0.5f, renderer.objFile.mLightPos[0], 0f);

		select(spinner, 0); // Object X, held: each move event is one more step the same way
		// While the button is held, the down and the move each count as a step: 0.5 twice gives 1.
		TestSupport.touch(add, MotionEvent.ACTION_DOWN, 0, 0);
		TestSupport.touch(add, MotionEvent.ACTION_MOVE, 0, 0);
		assertEquals(1f, renderer.cameraX, 0f);

		// Choosing reset restores camera and light and sets the spinner back to 0. The next add
		// then moves X by 0.5.
		select(spinner, 6); // Reset Positions
		assertEquals(0f, renderer.cameraX, 0f);
		assertEquals(0f, renderer.cameraY, 0f);
		assertEquals(5f, renderer.cameraZ, 0f);
		assertArrayEquals(new float[] { 0f, 10f, -10f }, renderer.objFile.mLightPos, 0f);
		assertEquals(0, spinner.getSelectedItemPosition());
		press(add);
		assertEquals(0.5f, renderer.cameraX, 0f);
	}

	@Test
	public void changeObjectStoresThePickAndTheNextFrameLoadsIt() {
		shadowOf(activity).clickMenuItem(R.id.change_obj);
		// The pick is stored at once, but the model is expected to change only on the next frame.
		TestSupport.pick("sphere.obj");

		assertEquals("sphere.obj", prefs().getString("currentObj", null));
		renderer.onDrawFrame(null);
		assertEquals("sphere.obj", renderer.objFile.thisObj);
	}

	@Test
	public void changeImageStoresThePickAndTheRecreatedSurfaceTexturesWithIt() {
		shadowOf(activity).clickMenuItem(R.id.change_img);
		TestSupport.pick("cube.png");

		assertEquals("cube.png", prefs().getString("currentImg", null));
		// The chosen image is expected to apply when the surface is created again.
		TestSupport.createSurface(renderer);
		assertTrue(renderer.objFile.vt);
		assertNotEquals(0, renderer.objFile.texID);
	}

	@Test
	@Config(shadows = TestSupport.PauseRecorder.class)
	public void aChooserDismissedWithoutAPickLetsTheViewerRunAgain() {
		TestSupport.dismissEachChooser(activity, TestSupport.glView(activity, MySingleGLSurfaceView.class));
	}

	@Test
	public void preferencesScreenStoresTheModelThatTheViewerLoadsNext() {
		shadowOf(activity).clickMenuItem(R.id.prefs);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChangingObjPrefs.class.getName(), started.getComponent().getClassName());

		// The screen is built from the intent that was started. setText on the EditTextPreference
		// saves to the default shared preferences that the renderer reads.
		ChangingObjPrefs prefsScreen = Robolectric.buildActivity(ChangingObjPrefs.class, started).setup().get();
		((EditTextPreference) prefsScreen.findPreference("currentObj")).setText("platform.obj");

		assertEquals("platform.obj", prefs().getString("currentObj", null));
		TestSupport.createSurface(renderer);
		assertEquals("platform.obj", renderer.objFile.thisObj);
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(activity);
	}

	private static void select(Spinner spinner, int position) {
		// Idling runs the spinner's posted selection callback before the next step.
		spinner.setSelection(position);
		TestSupport.idle();
	}

	/**
	 * A press is a down and an up, and it moves one step, as the checks above show.
	 */
	private static void press(View button) {
		TestSupport.touch(button, MotionEvent.ACTION_DOWN, 0, 0);
		TestSupport.touch(button, MotionEvent.ACTION_UP, 0, 0);
	}
}
