package com.tutorial.blenderimporter;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a fixed platform and a selected OBJ model that falls under simple per-frame gravity,
 * bounces and rotates. The model file and its image come from the default SharedPreferences keys
 * "currentObj" and "currentImg".
 */
public class BackupGLRenderer implements GLSurfaceView.Renderer {

	static String TAG = "Blender Importer";

	/**
	 * Store the model matrix. This matrix is used to move models from object
	 * space (where each model can be thought of being located at the center of
	 * the universe) to world space.
	 */
	private final float[] mMVPMatrix = new float[16];
	/**
	 * Store the model matrix. This matrix is used to move models from object
	 * space (where each model can be thought of being located at the center of
	 * the universe) to world space.
	 */
	private final float[] mplatformVPMatrix = new float[16];
	/**
	 * Store the projection matrix. This is used to project the scene onto a 2D
	 * viewport.
	 */
	private final float[] mProjectionMatrix = new float[16];

	private ObjFileImport platform;
	private ObjFileImport objFile;

	private long lastTime;

	/**
	 * Store the view matrix. This can be thought of as our camera. This matrix
	 * transforms world space to eye space; it positions things relative to our
	 * eye.
	 */
	private final float[] mViewMatrix = new float[16];
	/** Store the accumulated rotation. */
	private float mAngle;
	/** Store the current rotation. */
	private final float[] mRotationMatrix = new float[16];

	private boolean changed = false;
	private SharedPreferences prefs;

	private Context c;
	private String currentObjName;

	float bottomShelf = -25.0f;

	private float heightCurrent = 30f;
	private float heightLast = 30f;
	float GRAVITY = -0.25f;
	float TERMINAL_VELOCITY = -2.0f;
	float speed = 0.00f;
	Random rand = new Random();
	/**
	 * Starts between -7 and 0. calcGravity scales the rebound speed by it, so 0 makes the model
	 * stop at its first contact.
	 */
	float bounce = -rand.nextInt(8);

	float distance = 35.0f;
	float shift = 0.0f;

	public BackupGLRenderer(Context context) {

		c = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(c);
		// Seeds the name that onDrawFrame compares against, so a reload happens only when the
		// stored name differs from this one.
		currentObjName = prefs.getString("currentObj", "cube.obj");
		heightCurrent = 30f;
		heightLast = 30f;
	}

	@Override
	public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		String usedObj = prefs.getString("currentObj", "cube.obj");
		String imgName = prefs.getString("currentImg", "cube");
		objFile = new ObjFileImport(c, usedObj, imgName);
		
		platform = new ObjFileImport(c, "platform.obj", "platform.png");
		// Set the background clear color to gray.
		GLES20.glClearColor(0.5f, 0.5f, 0.5f, 0.5f);

		// Position the eye in front of the origin.
		final float eyeX = 0.0f;
		final float eyeY = 0.0f;
		final float eyeZ = 10.0f;

		// We are looking toward the distance
		final float lookX = 0.0f;
		final float lookY = 0.0f;
		final float lookZ = -10.0f;

		// Set our up vector. This is where our head would be pointing were we
		// holding the camera.
		final float upX = 0.0f;
		final float upY = 1.0f;
		final float upZ = 0.0f;

		// Set the view matrix. This matrix can be said to represent the camera
		// position.
		// NOTE: In OpenGL 1, a ModelView matrix is used, which is a combination
		// of a model and
		// view matrix. In OpenGL 2, we can keep track of these matrices
		// separately if we choose.
		Matrix.setLookAtM(mViewMatrix, 0, eyeX, eyeY, eyeZ, lookX, lookY, lookZ, upX, upY, upZ);

	}

	@Override
	public void onSurfaceChanged(GL10 glUnused, int width, int height) {

		// Set the OpenGL viewport to the same size as the surface.
		GLES20.glViewport(0, 0, width, height);

		// Create a new perspective projection matrix. The height will stay the
		// same
		// while the width will vary as per aspect ratio.
		final float ratio = (float) width / height;
		final float left = -ratio;
		final float right = ratio;
		final float bottom = -1.0f;
		final float top = 1.0f;
		final float near = 1.0f;
		final float far = 100.0f;

		Matrix.frustumM(mProjectionMatrix, 0, left, right, bottom, top, near, far);

		lastTime = System.currentTimeMillis();

	}

	@Override
	public void onDrawFrame(GL10 glUnused) {

		// One physics step runs per frame, so the fall speed depends on the frame rate.
		heightCurrent = calcGravity(heightLast);
		
		// Reload the object when a different one has been selected
		if (changed && !(prefs.getString("currentObj", "cube.obj").equals(currentObjName))) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
			
			String usedObj = prefs.getString("currentObj", "cube.obj");
			String imgName = prefs.getString("currentImg", "cube");
			objFile = new ObjFileImport(c, usedObj, imgName);
			currentObjName = usedObj;
			changed = false;
		}
		float[] platformMatrix = new float[16];
		float[] scratch = new float[16];
		// Redraw background color
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		// Set the camera position
		Matrix.setLookAtM(mViewMatrix, 0, 0.0f, 0.0f, -3.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
		// Combine the projection and view matrices
	    Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mViewMatrix, 0);
	
		// Calc the angle based on the static object translation
		mAngle += shift;

		Matrix.multiplyMM(mplatformVPMatrix, 0, mProjectionMatrix, 0, mViewMatrix, 0);
		// An angle of 0 yields the identity matrix, so the platform is never rotated.
		Matrix.setRotateM(mRotationMatrix, 0, 0, 0.0f, 1.0f, 0.0f);
		// The platform sits at y = bottomShelf - 5 = -30, below the level where the model bounces.
		Matrix.translateM(mplatformVPMatrix, 0, 0, bottomShelf - 5f, distance);
		Matrix.multiplyMM(platformMatrix, 0, mplatformVPMatrix, 0, mRotationMatrix, 0);
		
		platform.draw(platformMatrix);

		// Create a rotation for the object
		Matrix.setRotateM(mRotationMatrix, 0, mAngle, 1.0f, 1.0f, 1.0f);
		Matrix.translateM(mMVPMatrix, 0, 0.0f, heightCurrent, distance);
		Matrix.multiplyMM(scratch, 0, mMVPMatrix, 0, mRotationMatrix, 0);
		objFile.draw(scratch);

		// The angle does not accumulate. The drawn angle becomes -previous/100 + shift and settles
		// near shift * 100 / 101, about 4.95 degrees for shift 5. A value set through setAngle
		// fades the same way.
		mAngle = -mAngle/100f;

		heightLast = heightCurrent;

	}

	private float calcGravity(float last) {
		double s = speed;
		// Speed alternates at the limit: gravity takes -2.0 to -2.25, and the next frame clamps
		// that back to -2.0.
		if (s < TERMINAL_VELOCITY) {
			s = TERMINAL_VELOCITY;
		} else if (s > -TERMINAL_VELOCITY) {
			s = -TERMINAL_VELOCITY;
		} else {

			s += GRAVITY;
		}
		// This tests the previous height, so the model can sink up to one step below the shelf
		// before it rebounds.
		if (last <= bottomShelf) {
			// The rebound is speed * bounce / 4, clamped from the next frame. For example, -2.25 with bounce
			// -7 gives 3.9375 upward.
			s = -(-s / 4 * bounce);
			if (bounce < 0) {
				// Each contact weakens the bounce by 0.5 until it reaches 0. From then on every
				// contact zeroes the speed and the model rests.
				bounce += .5;			
			}
		}
		speed = (float) s;

		float current = last + speed;
		return current;

	}

	/**
	 * Utility method for debugging OpenGL calls. Provide the name of the call
	 * just after making it:
	 * 
	 * <pre>
	 * mColorHandle = GLES20.glGetUniformLocation(mProgram, &quot;vColor&quot;);
	 * MyGLRenderer.checkGlError(&quot;glGetUniformLocation&quot;);
	 * </pre>
	 * 
	 * If the operation is not successful, the check throws an error.
	 * 
	 * @param glOperation
	 *            - Name of the OpenGL call to check.
	 */
	public static void checkGlError(String glOperation) {
		int error;

		// Throws on the first error found, so any later queued errors stay unread.
		while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
			Log.e(TAG, glOperation + ": glError " + error);
			throw new RuntimeException(glOperation + ": glError " + error);
		}
	}

	/**
	 * Returns the rotation angle of the object.
	 * 
	 * @return - A float representing the rotation angle.
	 */
	public float getAngle() {
		return mAngle;
	}

	/**
	 * Sets the rotation angle of the object.
	 */
	public void setAngle(float angle) {
		mAngle = angle;
	}

	public void changedObj() {
		changed = true;
	}
	
	/**
	 * Only the sign of change matters. Each call moves the model 0.5 units, and a positive value
	 * moves it farther from the eye.
	 */
	public void moveObjectOnZ(float change) {
		if (change > 0) {
			distance += .5;
			Log.d("moveObjectOnZ", "Move farther " + String.valueOf(distance));
		} else if (change < 0) {
			distance -= .5;
			Log.d("moveObjectOnZ", "Move closer " + String.valueOf(distance));
		}
	}
	
	/**
	 * Changes the per-frame angle offset by 5 degrees and leaves the position on X untouched.
	 */
	public void moveObjectOnX(float change) {
		if (change > 0) {
			shift += 5f;
			Log.d("moveObjectOnX", "Rotate right " + String.valueOf(shift));
		} else if (change < 0) {
			shift -= 5f;
			Log.d("moveObjectOnX", "Rotate left " + String.valueOf(shift));
		}
	}
	
	/**
	 * Resets the drop height and picks a new bounce.
	 */
	public void changeObject() {
		heightCurrent = 30f;
		heightLast = 30f;
		Random rand = new Random();
		bounce = -rand.nextInt(8);
	}
}
