package com.tutorial.blenderimporter;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the app's folder, a first start, a GL device and the GL thread's part. */
final class TestSupport {

	static File folder() {
		return new File(Environment.getExternalStorageDirectory(), "objImporter");
	}

	/** Starts the app as a user does, and lets its copy task finish. */
	static MainActivity start() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return activity;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Makes the device report OpenGL ES 2.0, so the views attach their renderers. */
	static void supportEs2() {
		ConfigurationInfo info = new ConfigurationInfo();
		info.reqGlEsVersion = 0x20000;
		ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(manager).setDeviceConfigurationInfo(info);
	}

	/** Plays the GL thread's part up to the first frame. */
	static void createSurface(GLSurfaceView.Renderer renderer) {
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 1080, 1920);
		renderer.onDrawFrame(null);
	}

	/** The GL view that the activity added into its layout. */
	static <T extends View> T glView(Activity activity, Class<T> type) {
		ViewGroup layout = (ViewGroup) activity.findViewById(R.id.relativeLayout);
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (type.isInstance(layout.getChildAt(i))) {
				return type.cast(layout.getChildAt(i));
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	static void touch(View view, int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Picks the named file in the chooser dialog that the menu opened. */
	static void pick(String name) {
		ListView list = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		for (int i = 0; i < list.getCount(); i++) {
			if (name.equals(list.getItemAtPosition(i))) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(name + " is not listed");
	}

	/** Records whether a GL view is paused, where Robolectric's own shadow drops both calls. */
	@Implements(GLSurfaceView.class)
	public static class PauseRecorder extends ShadowGLSurfaceView {
		boolean paused;

		@Implementation
		protected void onPause() {
			paused = true;
		}

		@Implementation
		protected void onResume() {
			paused = false;
		}
	}

	/** Opens each chooser, dismisses it without a pick, and checks that the scene runs again. */
	static void dismissEachChooser(Activity activity, GLSurfaceView view) {
		PauseRecorder recorder = Shadow.extract(view);
		for (int item : new int[] { R.id.change_obj, R.id.change_img }) {
			shadowOf(activity).clickMenuItem(item);
			assertTrue(recorder.paused);
			ShadowAlertDialog.getLatestAlertDialog().cancel();
			idle();
			assertFalse(recorder.paused);
		}
	}
}
