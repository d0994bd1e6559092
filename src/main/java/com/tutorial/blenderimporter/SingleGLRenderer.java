/*
 * Loads the model and texture named in default shared preferences and draws them each frame, with
 * a position offset and two rotation angles that other code writes. Surface creation builds the
 * ObjFileImport and Lighting. A surface change sets a frustum from the aspect ratio. Each frame
 * combines projection, view, translation and rotation into one matrix and passes it to the model's
 * draw. The UI asks for a reload through changedObj, and the next frame rebuilds the model only if
 * the stored object preference differs from the name already loaded.
 */
package com.tutorial.blenderimporter;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.preference.PreferenceManager;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SingleGLRenderer implements GLSurfaceView.Renderer {

	public ObjFileImport objFile;
	Lighting lighting;

	static String TAG = "Blender Importer";

	private Context c;
	private SharedPreferences prefs;
	/**
	 * This is the name of the object file that is loaded now, compared against the preference
	 * after changedObj.
	 */
	private String currentObjName;
	private final float[] mMVPMatrix = new float[16];
	private final float[] mProjectionMatrix = new float[16];
	private final float[] mViewMatrix = new float[16];
	private final float[] mRotationMatrixX = new float[16];
	private final float[] mRotationMatrixY = new float[16];

	/**
	 * changedObj sets this flag. onDrawFrame clears it only after it has loaded a different object
	 * name.
	 */
	private boolean changed=false;


	/**
	 * The offset is applied through translateM each frame. rotx and roty are angles in degrees for
	 * setRotateM, and other code changes them directly.
	 */
	float cameraX = 0, cameraY = 0, cameraZ = 5.0f, rotx, roty;

	public SingleGLRenderer(Context context) {

		c = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(c);
		currentObjName = prefs.getString("currentObj", "cube.obj");
	}

	@Override
	public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
		// Set the background frame color
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);


		String usedObj = prefs.getString("currentObj", "cube.obj");
		String imgName = prefs.getString("currentImg", "cube");
		// This runs on the GL thread each time a context is created, so the model is rebuilt with
		// the preference values current at that moment.
		objFile = new ObjFileImport(c, usedObj, imgName);
		lighting = new Lighting(c);

		GLES20.glClearColor(0.5f, 0.5f, 0.5f, 0.5f);
		// onDrawFrame overwrites this view matrix before it is ever used.
		Matrix.setLookAtM(mViewMatrix, 0, 0, 0, 10, 0f, 0f, -10.0f, 0f, 1.0f, 0.0f);
	}

	@Override
	public void onSurfaceChanged(GL10 glUnused, int width, int height) {
		// We need to know the current width and height.
		
		GLES20.glViewport(0, 0, width, height);


		// For 1920x1080 the ratio is about 1.78, so at the near plane the frustum spans x from
		// -1.78 to 1.78 and y from -1 to 1.
		float ratio = (float) width / height;

		float left = -ratio;
		float right = ratio;
		float bottom = -1;
		float top = 1;
		float near = 1;
		float far = 100;

		Matrix.frustumM(mProjectionMatrix, 0, left, right, bottom, top, near, far);
	}

	@Override
	public void onDrawFrame(GL10 glUnused) {
		
		
		if (changed) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
			// Both the field and the local refer to the default preferences. The model is rebuilt
			// only when the object name differs from currentObjName.
			if (!this.prefs.getString("currentObj", "cube.obj").equals(currentObjName)) {
				String usedObj = prefs.getString("currentObj", "cube.obj");
				String imgName = prefs.getString("currentImg", "cube");
				objFile = new ObjFileImport(c, usedObj, imgName);
				lighting = new Lighting(c);
				currentObjName = usedObj;
				changed = false;
			}
		}
		
		float CombinedRotation[] = new float[16];
		float[] scratch = new float[16];
		
		// Set the camera position (View matrix)
		Matrix.setLookAtM(mViewMatrix, 0, 0f, 0.0f, -3f, 0f, 0f, 0f, 0f, 1f, 0f);
		

		// Both color and depth are cleared so the previous frame leaves nothing behind.
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		// Calculate the projection and view transformation
		Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mViewMatrix, 0);

		// rotx turns about the Y axis, and roty turns about the diagonal axis (1,0,1), which
		// setRotateM normalizes.
		Matrix.setRotateM(mRotationMatrixX, 0, rotx, 0.0f, 1.0f, 0);
		Matrix.setRotateM(mRotationMatrixY, 0, roty, 1.0f, 0.0f, 1.0f);
		
		Matrix.translateM(mMVPMatrix, 0, cameraX, cameraY, cameraZ);

		Matrix.multiplyMM(CombinedRotation, 0 , mRotationMatrixX, 0, mRotationMatrixY, 0);
		// The final matrix is P·V·T·Rx·Ry, so each vertex is turned by roty first, then by rotx,
		// and is then offset.
		Matrix.multiplyMM(scratch, 0 , mMVPMatrix, 0, CombinedRotation, 0);
		
		
		objFile.draw(scratch);

	}

	public static void checkGlError(String glOperation) {
		int error;
		// The first pending error is logged and then thrown, so the loop never reaches a second
		// error.
		while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {

			Log.e(TAG, glOperation + ": glError " + error);

			throw new RuntimeException(glOperation + ": glError " + error);
		}
	}
	
	/**
	 * The UI thread calls this. The GL thread acts on the flag at its next frame.
	 */
	public void changedObj () {
		
		changed = true;
		
	}

}
