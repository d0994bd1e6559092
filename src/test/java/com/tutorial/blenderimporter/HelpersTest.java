/*
 * Tests two static helpers with no GL context: MatrixCalculations.calcGravity, whose result
 * depends on the static speed field set before each call, and BitmapUtils.scaleBitmap.
 */
package com.tutorial.blenderimporter;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpersTest {

	@Test
	public void calcGravityAddsGravityClampsAtTerminalVelocityAndBouncesDamped() {
		// speed is static shared state, so each case sets it first. From y 10 with speed 0,
		// gravity gives 9.75.
		MatrixCalculations.speed = 0f;
		assertArrayEquals(new float[] { 9.75f, -1f }, MatrixCalculations.calcGravity(0, 10, -1, -20), 0f);

		MatrixCalculations.speed = -3f;
		// Speeds -3 and 3 are held to the limit of 2, so y moves to 10 - 2 = 8 and 10 + 2 = 12.
		assertArrayEquals(new float[] { 8f, -1f }, MatrixCalculations.calcGravity(0, 10, -1, -20), 0f);
		MatrixCalculations.speed = 3f;
		assertArrayEquals(new float[] { 12f, -1f }, MatrixCalculations.calcGravity(0, 10, -1, -20), 0f);

		MatrixCalculations.speed = -2f;
		// At the bottom -2 falls to -2.25, then turns up damped by bounce / 4; bounce moves toward 0.
		assertArrayEquals(new float[] { -20f + 0.5625f, -0.5f }, MatrixCalculations.calcGravity(0, -20, -1, -20), 0f);
	}

	@Test
	public void scaleBitmapGivesTheAskedSize() {
		// 512 by 256 becomes 256 by 256, so the aspect ratio is not kept.
		Bitmap scaled = BitmapUtils.scaleBitmap(Bitmap.createBitmap(512, 256, Bitmap.Config.ARGB_8888), 256, 256);
		assertEquals(256, scaled.getWidth());
		assertEquals(256, scaled.getHeight());
	}
}
