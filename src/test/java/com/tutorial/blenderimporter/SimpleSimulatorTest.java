/*
 * One long test of the scene with a single sphere. It opens SimpleSimulator after a first start,
 * drives frames by hand and checks that the sphere falls, bounces above the platform top and
 * rolls. It also checks that seven platforms stay 20 apart while they scroll and that a tap picks
 * a new elasticity.
 */
package com.tutorial.blenderimporter;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SimpleSimulatorTest {

	@Test
	public void sphereFallsBouncesAndRollsOverScrollingPlatformsAndATapPicksNewElasticity() {
		TestSupport.supportEs2();
		TestSupport.start();
		SimpleSimulator activity = Robolectric.buildActivity(SimpleSimulator.class).setup().get();
		SimpleGLSurfaceView view = TestSupport.glView(activity, SimpleGLSurfaceView.class);
		SimpleGLRenderer renderer = view.mRenderer;
		TestSupport.createSurface(renderer);
		assertEquals("sphere.obj", renderer.objFile.thisObj);
		assertEquals(7, renderer.platform.length);

		// Index 2 holds the elasticity, as the tap check below names it. Its change during the run
		// shows the simulation moved it.
		renderer.objectValues[2] = -12;
		float lowest = 0, highestAfter = -100;
		for (int frame = 0; frame < 200; frame++) {
			renderer.onDrawFrame(null);
			lowest = Math.min(lowest, renderer.objectValues[0]);
			// highestAfter counts only once the sphere has reached the platform top, so it
			// measures the rebound and not the starting height.
			if (lowest <= renderer.bottomShelf + renderer.yOffset) {
				highestAfter = Math.max(highestAfter, renderer.objectValues[0]);
			}
		}
		// The sphere never shows below the platform's top.
		assertTrue(lowest > renderer.bottomShelf + renderer.yOffset - 1);
		assertTrue("no bounce: " + highestAfter, highestAfter > lowest + 5);
		assertTrue(renderer.objectValues[2] > -12);
		assertTrue(renderer.roty > 0);
		// The seven platforms stay 20 apart as they wrap, none on another.
		float[] xs = renderer.platformXpos.clone();
		Arrays.sort(xs);
		for (int i = 1; i < xs.length; i++) {
			assertEquals(20f, xs[i] - xs[i - 1], 0.5f);
		}
		assertTrue(xs[0] > -80 && xs[6] <= 60.5f);
		// Unsorted, platform 0 is expected to stay above -40.
		assertTrue(renderer.platformXpos[0] > -40);

		TestSupport.touch(view, MotionEvent.ACTION_DOWN, 10, 10);
		float elasticity = renderer.objectValues[2];
		assertTrue(elasticity <= 0 && elasticity >= -14 && elasticity == (int) elasticity);

		// A rebound faster than 2 is held to 2 on the next frame.
		renderer.objectValues[1] = renderer.bottomShelf;
		renderer.objectValues[2] = -12;
		renderer.objectValues[3] = -2;
		renderer.onDrawFrame(null);
		// The first frame after this setup still shows 4.5; the hold to 2 appears only on the next
		// frame.
		assertEquals(4.5f, renderer.objectValues[3], 0f);
		renderer.onDrawFrame(null);
		assertEquals(2f, renderer.objectValues[3], 0f);
	}
}
