/*
 * Shows the GL surface inside a relative layout with a banner ad above it, and keeps the screen
 * bright while the activity is in the foreground. The surface is added to the inflated layout in
 * code, so the ad view is then raised over it. Activity pause and resume pause and resume the GL
 * thread and release and reacquire the wake lock together.
 */
package com.tutorial.blenderimporter;

import android.app.Activity;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class SimpleSimulator extends Activity {

	private SimpleGLSurfaceView mSurfaceView;
	private WindowManager mWindowManager; 
	private Display mDisplay;
	private PowerManager mPowerManager;
	private PowerManager.WakeLock mWakeLock;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);

		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		mDisplay = mWindowManager.getDefaultDisplay();

		// The lock is only created here and is not held yet. onResume acquires it and onPause
		// releases it, so each acquire is paired with one release.
		mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getName());

		mSurfaceView = new  SimpleGLSurfaceView(this);

		setContentView(R.layout.main);
		final RelativeLayout rl = (RelativeLayout) findViewById(R.id.relativeLayout);

		final AdView adView = (AdView) findViewById(R.id.adView);

		AdRequest adRequest = new AdRequest.Builder().build();
		
		// Any exception from the ad load is printed and ignored, so the GL surface still appears
		// without an ad.
		try {
			adView.loadAd(adRequest);
        } catch (Exception e) {
                e.printStackTrace();
        }
		
		// The surface is added after inflation, so it sits above the earlier children until the ad
		// is raised below.
		rl.addView(mSurfaceView);

		adView.bringToFront();
		adView.invalidate();

		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The layout is requested again once the ad has its content, so the banner
						// gets measured and placed over the surface.
						rl.requestLayout();
					}});
			}

		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		mSurfaceView.onResume();
		mWakeLock.acquire();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mSurfaceView.onPause();
		mWakeLock.release();
	}

}
