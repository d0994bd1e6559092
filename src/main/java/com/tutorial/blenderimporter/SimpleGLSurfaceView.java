/*
 * Sets up an OpenGL ES 2.0 renderer on this surface only when the device reports ES 2.0 support,
 * and sends each finger-down touch to the renderer's changeObject. The renderer is always
 * constructed, but it is attached and driven continuously only inside the ES 2.0 branch.
 */
package com.tutorial.blenderimporter;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

public class SimpleGLSurfaceView extends GLSurfaceView {

	SimpleGLRenderer mRenderer;
	private WindowManager mWindowManager; 
	private Display mDisplay;

	float currentX = 0f, currentY = 0f;

	public SimpleGLSurfaceView(Context context) {
		super(context);

		
		mRenderer = new SimpleGLRenderer(context);
		
		ActivityManager activityManager =
		        (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		    ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
		    // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 is 2.0. A
		    // device reporting 0x10001 (1.1) skips the whole setup, and no renderer is attached.
		    final boolean supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000;

		    if (supportsEs2) {
		    	// The client version has to be set before setRenderer, because setRenderer starts
		    	// the GL thread with that context version.
		    	setEGLContextClientVersion(2);
				setRenderer(mRenderer);
				setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
				mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				mDisplay = mWindowManager.getDefaultDisplay();
				// This is three quarters of the display width, so a 1080-pixel-wide display gives
				// 810.
				currentX = (float) (mDisplay.getWidth() *0.75);
				// Integer division happens before the float widening, so an odd height of 1921
				// gives 960.
				currentY = mDisplay.getHeight()/2;
				requestFocus();
				setFocusableInTouchMode(true);
		    }

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mRenderer.changeObject();
			break;
		}

		// Every event is consumed, so moves and lifts are swallowed as well, although only the
		// down action does anything.
		return true;
	}

}
