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

public class SimpleGLRenderer implements GLSurfaceView.Renderer {

	static String TAG = "Blender Importer";

	private final float[] mMVPMatrix = new float[16];
	private final float[] mProjectionMatrix = new float[16];
	private final float[] mViewMatrix = new float[16];
	private final float[] mRotationMatrixY = new float[16];
	private Context ctx;

	int platformCount = 7;
	/**
	 * [0] current height, [1] previous height, [2] elasticity (0 down to -14, negative or zero),
	 * [3] vertical speed.
	 */
	float objectValues[] = new float[4];
	float platformXpos[] = new float[platformCount];
	float platformMatrix[][] = new float[platformCount][16];
	float platformRotation[][] = new float[platformCount][16];
	float yOffset=0;
	ObjFileImport objFile;
	ObjFileImport platform[];
	float rotx=0;
	float roty=0;
	float cameraX=0;
	float cameraY=-17;
	float cameraZ=35;
	float rollFactor=0;
	float platformMoveFactor=0;
	float platformMoveX=0;
	Lighting lighting;
	float bottomShelf=-20f;
	private SharedPreferences prefs;
	float GRAVITY=-0.25f;
	float TERMINAL_VELOCITY=-2.0f;
	float speed=0;

	public SimpleGLRenderer(Context context) {
		ctx = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig config) {
		int i;

		for (i = 0; i < platformXpos.length; i++) {
			// Platforms start 20 units apart: -40, -20, 0, ..., 80.
			platformXpos[i] = (i - 2) * 20;
		}

		objectValues[0]=0;
		objectValues[1]=0;
		// nextInt(15) gives 0..14, so elasticity is 0..-14. Whole numbers let the +0.5 steps in
		// calcGravity land exactly on 0.
		objectValues[2]=-new Random().nextInt(15); // sphere elasticity property
		objectValues[3]=0;

		String usedObj="sphere.obj";
		yOffset=3;

		String imgName = prefs.getString("currentImg", "cube");
		objFile = new ObjFileImport(ctx, usedObj, imgName);

		lighting=new Lighting(ctx);

		platform=new ObjFileImport[platformCount];
		for (i = 0; i < platform.length; i++) {
			platform[i] = new ObjFileImport(ctx, "platform.obj", "platform.png");
		}

		// Set the clear color to gray
		GLES20.glClearColor(0.5f, 0.5f, 0.5f, 0.5f);

		// Position the eye in front of the origin.
		final float eyeX = 0.0f; float eyeY = 0.0f; final float eyeZ = 10.0f;

		// We are looking toward the distance
		final float lookX = 0.0f; float lookY = 0.0f; final float lookZ = -10.0f;

		// Set our up vector. This is where our head would be pointing were we holding the camera.
		final float upX = 0.0f; float upY = 1.0f; final float upZ = 0.0f;

		// Set the view matrix. This matrix can be said to represent the camera position.
		// NOTE: In OpenGL 1, a ModelView matrix is used, which is a combination of a model and
		// view matrix. In OpenGL 2, we can keep track of these matrices separately if we choose.
		Matrix.setLookAtM(mViewMatrix, 0, eyeX, eyeY, eyeZ, lookX, lookY, lookZ, upX, upY, upZ);

	}

	@Override
	public void onSurfaceChanged(GL10 unused, int width, int height) {

		GLES20.glViewport(0, 0, width, height);

		// Create a new perspective projection matrix. The height will stay the same
		// while the width will vary as per aspect ratio.
		final float ratio = (float) width / height;
		final float left = -ratio; final float right = ratio;
		final float bottom = -1.0f; 
		final float top = 1.0f;
		final float near = 1.0f;
		final float far = 100.0f;
		Matrix.frustumM(mProjectionMatrix, 0, left, right, bottom, top, near, far);

	}

	@Override
	public void onDrawFrame(GL10 unused) {
		final float[] scratch = new float[16];

		// Position the eye in front of the origin.
		final float eyeX = 0.0f; float eyeY = 0.0f; final float eyeZ = -3.0f;

		// We are looking toward the distance
		final float lookX = 0.0f; float lookY = 0.0f; final float lookZ = 0.0f;

		// Set our up vector. This is where our head would be pointing were we holding the camera.
		final float upX = 0.0f; float upY = 1.0f; final float upZ = 0.0f;

		// Set the view matrix. This matrix can be said to represent the camera position.
		// NOTE: In OpenGL 1, a ModelView matrix is used, which is a combination of a model and
		// view matrix. In OpenGL 2, we can keep track of these matrices separately if we choose.
		Matrix.setLookAtM(mViewMatrix, 0, eyeX, eyeY, eyeZ, lookX, lookY, lookZ, upX, upY, upZ);

		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mViewMatrix, 0);

		for (int i = 0; i < platformCount; i++) {
			// Combine the rotation matrix with the projection and camera view

			Matrix.multiplyMM(platformMatrix[i], 0, mProjectionMatrix, 0, mViewMatrix, 0);

			// Create a rotation transformation for the platform
			Matrix.setRotateM(platformRotation[i], 0, 0, 0.0f, 1.0f, 0.0f);
			// Combine the rotation matrix with the projection and camera view
			// Note that the mMVPMatrix factor *must be first* in order
			// for the matrix multiplication product to be correct.
			Matrix.translateM(platformMatrix[i], 0, platformXpos[i], bottomShelf, cameraZ);
			Matrix.multiplyMM(platformMatrix[i], 0, platformMatrix[i], 0, platformRotation[i], 0);
			platform[i].draw(platformMatrix[i]);

			// A platform past x = 60 jumps back the 140 units that seven platforms 20 apart span,
			// so 61 becomes -79.
			if (platformXpos[i] > 60){
				platformXpos[i]-=140;
			}else{
				platformXpos[i]+=(platformMoveX*.001);
			}
		}

		objectValues[0]=calcGravity(objectValues[1]);

		Matrix.setRotateM(mRotationMatrixY, 0, roty, 0.0f, 0.0f, 1.0f);
		// The ball's translation is applied in place to projection*view, so mMVPMatrix is rebuilt
		// at the top of the next frame.
		Matrix.translateM(mMVPMatrix, 0, cameraX, objectValues[0]+yOffset, cameraZ);
		Matrix.multiplyMM(scratch, 0, mMVPMatrix, 0, mRotationMatrixY, 0);

		// Draw the Second object.
		objFile.setLightPosition (cameraX+5, objectValues[0]+5, -cameraZ);
		// The previous height is saved before the clamp below. This lets calcGravity see the
		// unclamped value and detect reaching bottomShelf.
		objectValues[1]=objectValues[0];
		// With bottomShelf -20 and yOffset 3, any height at or below -18 snaps to -17.
		if (objectValues[0]<=(bottomShelf+(yOffset-1))){objectValues[0]=bottomShelf+yOffset;}
		objFile.draw(scratch);

		double rollInc = .05;
		rollFactor+=rollInc;
		// rollFactor grows by 0.05 per frame, so the rotation step grows linearly over time.
		roty+=rollFactor*0.1;

		// Caps near 20 after about 4000 frames at 0.005 per frame.
		if (platformMoveFactor<20){
			platformMoveFactor+=.005;
		}
		platformMoveX+=(platformMoveFactor*.01);

	}

	/**
	 * Speed is clamped to ±2 before gravity (-0.25) is added. A frame that clamps skips gravity.
	 */
	private float calcGravity(float last) {
		double speed = objectValues[3];
		if(speed < TERMINAL_VELOCITY) {
			speed = TERMINAL_VELOCITY;
		}else if(speed > -TERMINAL_VELOCITY) {
			speed = -TERMINAL_VELOCITY;
		}else {
			speed += GRAVITY;
		}
		if(last<=bottomShelf){
			// Rebound is speed * elasticity / 6. With speed -2 and elasticity -12 this gives +4,
			// which is upward. At elasticity 0 the ball no longer rebounds.
			speed = -(-speed/6*objectValues[2]);
			if (objectValues[2]<0){objectValues[2]+=.5;} // reduce elasticity every bounce.
		}
		objectValues[3]=(float) speed;
		float current = last+objectValues[3];
		return current;
	}

	/**
	 * Throws on the first error found, so at most one error is logged per call.
	 */
	public static void checkGlError(String glOperation) {
		int error;
		while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
			Log.e(TAG, glOperation + ": glError " + error);
			throw new RuntimeException(glOperation + ": glError " + error);
		}
	}
	
	public void changeObject(){
		objectValues[2]=-new Random().nextInt(15);
	}

}
