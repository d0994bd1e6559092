/*
 * Advances a falling height one step per call, keeping velocity in the static speed field so it
 * carries between calls and is shared by every caller.
 */
package com.tutorial.blenderimporter;

import android.util.Log;

public class MatrixCalculations {

	static float TERMINAL_VELOCITY = -2f;
	static float GRAVITY = -0.25f;
	static float speed = 0.0f;
	public static float[] calcGravity(float current, float last, float bounce, float bottomShelf){
		double p = speed;
			if (p < TERMINAL_VELOCITY)
		        p = TERMINAL_VELOCITY;
		    else if (p > -TERMINAL_VELOCITY )
		        p = -TERMINAL_VELOCITY;
		    else
		        p += GRAVITY;

		    // Reverse and damp the speed when the object reaches the bottom
		    if (last <= bottomShelf){
		    	// Equals p*bounce/4; with p=-2 and bounce=-1 the result is 0.5, an upward step.
		    	p = - (-p/4)*bounce;
		        if (bounce < 0)
		            bounce += 0.5;}
		    Log.d("Speed....",String.valueOf(p));
		    speed = (float) p;

		    return new float[] {last + speed, bounce};
	}
}
