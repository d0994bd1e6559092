/*
 * Renders a row of copies of the chosen OBJ model that fall and bounce above a platform. The
 * constructor seeds each object's height, bounce factor and velocity, onSurfaceCreated loads one
 * ObjFileImport per object plus the platform, and onSurfaceChanged builds the projection. Each
 * onDrawFrame steps every height through calcGravity, combines it with a shared spin and draws the
 * platform before the objects. Callers adjust depth, camera shift and angle, and changedObj asks
 * the next frame to reload models when the preferred OBJ path differs.
 */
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

public class GLRenderer implements GLSurfaceView.Renderer {

	private Context context;

	float bottomShelf = -20f;

	float objectOffset = 3;

	int howManyObjects = 5;

	/**
	 * Per object: [0] current height, [1] height from the previous frame, [2] bounce factor, zero
	 * or negative, and [3] vertical velocity per frame.
	 */
	float[][] objectValues = new float[howManyObjects][4];

	static String TAG = "Blender Importer";

	private final float[] mMVPMatrix = new float[16];
	private final float[] mplaySpaceMatrix = new float[16];
	private final float[] mProjectionMatrix = new float[16];
	private final float[] mViewMatrix = new float[16];
	private final float[] mRotationMatrix = new float[16];

	private float mAngle;

	private ObjFileImport[] objFileArray;
	private ObjFileImport platform;

	private String currentObjName;
	/**
	 * Set by changedObj; onDrawFrame clears it only after loading a different path, so while the
	 * path still matches it stays set and is rechecked every frame.
	 */
	private boolean changed = false;

	private SharedPreferences prefs;

	float GRAVITY = -0.25f;
	float TERMINAL_VELOCITY = -2f;

	float speed = 0f;

	float distance = 35f;
	float shift = 0;

	float[][] scratch = new float[objectValues.length][16];
	private long lastTime;

	public GLRenderer(Context context) {
		this.context = context;

		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		currentObjName = prefs.getString("currentObj", "cube.obj");

		// Initial height, bounce factor and speed of each object
		for (int i = 0; i < objectValues.length; i++) {
			objectValues[i][0] = 30;
			objectValues[i][1] = 30;
			// nextInt(15) yields 0 to 14, so the bounce factor starts between 0 and -14.
			objectValues[i][2] = -new Random().nextInt(15);
			objectValues[i][3] = 0f;
		}
	}

	public void onSurfaceCreated(GL10 unused, EGLConfig config) {

		// create programs

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String newObjPath = prefs.getString("currentObj", "cube.obj");
		String newImgPath = prefs.getString("currentImg", "cube");
		objFileArray = new ObjFileImport[objectValues.length];

		for (int i = 0; i < objectValues.length; i++) {

			objFileArray[i] = new ObjFileImport(context, newObjPath, newImgPath);

		}

		platform = new ObjFileImport(context, "platform.obj", "platform.png");

		// Set the background frame color
		GLES20.glClearColor(0.5f, 0.5f, 0.5f, 0.5f);
		Matrix.setLookAtM(mViewMatrix, 0, 0, 0, 10, 0, 0, -10, 0, 1, 0);
	}

	public void onSurfaceChanged(GL10 unused, int width, int height) {

		GLES20.glViewport(0, 0, width, height);

		float ratio = (float) width / height;
		float left = -ratio;
		float right = ratio;

		// Near plane 1, far 100; a 1080 by 1920 surface gives ratio 0.5625, so x spans -0.5625 to
		// 0.5625 at the near plane.
		Matrix.frustumM(mProjectionMatrix, 0, left, right, -1, 1, 1f, 100f);
		lastTime = System.currentTimeMillis();
	}

	public void onDrawFrame(GL10 unused) {
		if (changed) {
			// This will change the Obj file if user selects a different obj
			// file
			if (!prefs.getString("currentObj", "cube.obj").equals(currentObjName)) {

				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(context);
				String newObjPath = prefs.getString("currentObj", "cube.obj");
				String newImgPath = prefs.getString("currentImg", "cube");

				for (int i = 0; i < objectValues.length; i++) {

					objFileArray[i] = new ObjFileImport(context, newObjPath, newImgPath);

				}
				currentObjName = newObjPath;
				changed = false;
			}
		}

		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		// Set the camera position (View matrix)
		Matrix.setLookAtM(mViewMatrix, 0, 0, 0, -3, 0f, 0f, 0f, 0f, 1.0f, 0.0f);
		Matrix.translateM(mViewMatrix, 0, 0, shift, 0);

		// Calculate the projection and view transformation
		Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mViewMatrix, 0);
		Matrix.multiplyMM(mplaySpaceMatrix, 0, mProjectionMatrix, 0, mViewMatrix, 0);
		// A zero angle, so the multiply below leaves the platform unrotated.
		Matrix.setRotateM(mRotationMatrix, 0, 0, 0f, 1.0f, 0.0f);

		// Places the platform at y = -20 - 3 = -23, below the shelf the objects bounce on, at the
		// objects' depth.
		Matrix.translateM(mplaySpaceMatrix, 0,
				0,
				bottomShelf - objectOffset,
				distance);
		Matrix.multiplyMM(mplaySpaceMatrix, 0, mplaySpaceMatrix, 0, mRotationMatrix, 0);

		platform.draw(mplaySpaceMatrix);
		// Create a rotation for the object
		Matrix.setRotateM(mRotationMatrix, 0, mAngle, 1, 1f, 1f);

		for (int i = 0; i < objectValues.length; i++) {
			// Column 1 holds last frame's height; it is refreshed from column 0 once this object's
			// matrix is built.
			objectValues[i][0] = calcGravity(objectValues[i][1], i);
			Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mViewMatrix,
					0);
			// x = -10 + 5i spreads the five objects at -10, -5, 0, 5 and 10.
			Matrix.translateM(mMVPMatrix, 0,
					-howManyObjects * 2 + (i * 5), objectValues[i][0],
					distance);
			Matrix.multiplyMM(scratch[i], 0, mMVPMatrix,
					0, mRotationMatrix, 0);
			objectValues[i][1] = objectValues[i][0];
		}

		// Draw the objects
		for (int i = 0; i < objectValues.length; i++) {
			objFileArray[i].draw(scratch[i]);
		}

		// A value from setAngle is cut to a negated hundredth here, so angleRotate, rising by one
		// per frame, drives the spin: from zero the angle runs 1, 1.99, 2.98.
		mAngle = -mAngle / 100;

		angleRotate++;
		mAngle += angleRotate;
	}

	float angleRotate = 0;
	private float calcGravity(float currentY, int objValue) {

		double change = objectValues[objValue][3];

		// Velocity drops by 0.25 per frame; below -2 it is pulled back to -2, above 2 held to 2.
		if (change < TERMINAL_VELOCITY) {
			change = TERMINAL_VELOCITY;
		} else if (change > -TERMINAL_VELOCITY){
			change = -TERMINAL_VELOCITY;
		} else {
			change += GRAVITY;
		}

		// A velocity of -2 with factor -8 becomes -((2 / 4) * -8) = 4, which the next call clamps
		// to 2.
		if (currentY <= bottomShelf) {
			// bounce off the bottom shelf
			change = -(((-change) / 4.0) * (objectValues[objValue][2]));

			// The factor rises toward zero by 0.5 per bounce; once it is 0, each hit sets the
			// velocity to zero and the object stays on the shelf.
			if (objectValues[objValue][2] < 0)
				objectValues[objValue][2] += 0.5;

		}

		objectValues[objValue][3] = (float) change;

		float newDistance = currentY + objectValues[objValue][3];

		return newDistance;

	}

	public static void checkGlError(String glOperation) {
		int error;
		while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
			Log.e(TAG, glOperation + ": glError " + error);
			// Throws on the first pending error, so any later queued errors are left unread.
			throw new RuntimeException(glOperation + ": glError " + error);
		}
	}

	public float getAngle() {
		return mAngle;
	}

	public void setAngle(float angle) {
		mAngle = angle;
	}

	public void changedObj() {
		// Only flags the change; the models are rebuilt in onDrawFrame on the rendering thread.
		changed = true;
	}

	/**
	 * Only the sign of dz matters; each call moves the objects 0.5 along z.
	 */
	public void moveObjectOnZ(float dz){

		if (dz > 0) {
			distance += 0.5;
			Log.d("moveObjectOnZ", "Move farther " + String.valueOf(distance));
		} else if (dz < 0) {
			distance -= 0.5;
			Log.d("moveObjectOnZ", "Move closer " + String.valueOf(distance));
		}

	}
	/**
	 * Only the sign of dy matters; shift feeds the view's y translation in 0.1 steps.
	 */
	public void moveObjectOnY(float dy) {
		
		if (dy > 0) {
			shift += 0.1;
			Log.d("moveObjectOnY", "Camera move up " + String.valueOf(shift));
		} else if (dy < 0) {
			shift -= 0.1;
			Log.d("moveObjectOnY", "Camera move down " + String.valueOf(shift));
		}
	}

	public void changeObject()
	{
		// Resets height and bounce factor but keeps each object's stored velocity.
		for (int i = 0; i < objectValues.length; i++) {
			objectValues[i][0] = 30;
			objectValues[i][1] = 30;
			objectValues[i][2] = -new Random().nextInt(15);
		}
	}
}
