package com.tutorial.blenderimporter;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

/* This is the OpenGL ES view */
public class MySingleGLSurfaceView extends GLSurfaceView {

	SingleGLRenderer mRenderer;
	float currentX = 0;
	float currentY = 0;
	private WindowManager mWindowManager;
	private Display mDisplay;

	public MySingleGLSurfaceView(Context context) {

		super(context);

		// Create our Renderer
		mRenderer = new SingleGLRenderer(context);

		// Gets the activity manager service. Used for retrieving information
		// about the current state of the system
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		// Describes the current device configuration. Used to check if the
		// system supports OpenGL ES 2.0
		ConfigurationInfo info = manager.getDeviceConfigurationInfo();

		// Set to true if the system supports OpenGL ES 2.0
		final boolean supportsEs2 = info.reqGlEsVersion >= 0x20000;

		// Without ES 2.0 no renderer is attached and construction stops here.
		if (!supportsEs2) {
			return;
		}

		// Create an OpenGL ES 2.0 context.
		setEGLContextClientVersion(2);

		// Set the Renderer for drawing on the GLSurfaceView
		setRenderer(mRenderer);

		// Render the view continuously
		setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

		mWindowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		mDisplay = mWindowManager.getDefaultDisplay();
		currentX = (float) (mDisplay.getWidth() * 0.75);
		currentY = mDisplay.getHeight() / 2;

		this.requestFocus();
		this.setFocusableInTouchMode(true);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		float checkx = event.getX();
		float checky = event.getY();

		switch (event.getAction()) {

		case MotionEvent.ACTION_MOVE:
			// currentX and currentY hold the previous touch point, so this is the drag delta
			// scaled down by 3: a 30-pixel move adds 10. Y is negated so dragging up increases
			// roty.
			float dx = (checkx - currentX) / 3;
			float dy = (checky - currentY) / 3 * -1;

			mRenderer.rotx += dx;
			mRenderer.roty += dy;
			break;

		}

		// Updated on every action, including ACTION_DOWN, so a new drag measures from where it
		// started rather than where the last one ended.
		currentX = checkx;
		currentY = checky;

		Log.d("Rotations", mRenderer.rotx + " - " + mRenderer.roty);

		return true;
	}

}
