package com.tutorial.blenderimporter;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

/* This is the OpenGL ES view */
public class MyGLSurfaceView extends GLSurfaceView {

	GLRenderer mRenderer;
	float currentX = 0;
	float currentY = 0;
	private WindowManager mWindowManager;
	private Display mDisplay;

	public MyGLSurfaceView(Context context) {

		super(context);

		// Create our Renderer
		mRenderer = new GLRenderer(context);

		// Gets the activity manager service. Used for retrieving information
		// about the current state of the system
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		// Describes the current device configuration. Used to check if the
		// system supports OpenGL ES 2.0
		ConfigurationInfo info = manager.getDeviceConfigurationInfo();

		// Set to true if the system supports OpenGL ES 2.0
		final boolean supportsEs2 = info.reqGlEsVersion >= 0x20000;

		// Without ES 2.0 no renderer is attached and construction stops here, leaving mDisplay
		// unset and currentX and currentY at 0.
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
		// Three quarters of the width, e.g. 810 on a 1080-wide display. The height is halved as an
		// int, so 1921 gives 960.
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

			// The right quarter moves on Z and the left quarter on Y. Below the midline is +1 and
			// above is -1. The middle half and the midline itself do nothing.
			if (checky > currentY && checkx > currentX) {
				mRenderer.moveObjectOnZ(1f);
			} else if (checky < currentY && checkx > currentX) {
				mRenderer.moveObjectOnZ(-1f);
			}

			if (checky > currentY && checkx < (float) (mDisplay.getWidth() * 0.25)) {
				mRenderer.moveObjectOnY(1f);
			} else if (checky < currentY && checkx < (float) (mDisplay.getWidth() * 0.25)) {
				mRenderer.moveObjectOnY(-1f);
			}

			break;

		case MotionEvent.ACTION_DOWN:

			// A press first switches the object, then applies the same region moves as a drag.
			mRenderer.changeObject();
			
			if (checky > currentY && checkx > currentX) {
				mRenderer.moveObjectOnZ(1f);
			} else if (checky < currentY && checkx > currentX) {
				mRenderer.moveObjectOnZ(-1f);
			}

			if (checky > currentY && checkx < (float) (mDisplay.getWidth() * 0.25)) {
				mRenderer.moveObjectOnY(1f);
			} else if (checky < currentY && checkx < (float) (mDisplay.getWidth() * 0.25)) {
				mRenderer.moveObjectOnY(-1f);
			}

			break;
		}

		return true;
	}

}
