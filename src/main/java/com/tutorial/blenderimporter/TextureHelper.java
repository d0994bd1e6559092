package com.tutorial.blenderimporter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Uploads an image file from the sdcard as an OpenGL ES texture.
 */
public class TextureHelper {

	/**
	 * Returns the id of the new texture. Throws a RuntimeException when the file can't be read or
	 * decoded.
	 */
	public static int loadTexture(Context context, File file) {
		final Bitmap bitmap;
		try (InputStream in = new FileInputStream(file)) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			throw new RuntimeException("Error reading texture " + file, e);
		}
		if (bitmap == null) {
			throw new RuntimeException("Error decoding texture " + file);
		}

		final int[] textureHandle = new int[1];
		GLES20.glGenTextures(1, textureHandle, 0);

		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();

		return textureHandle[0];
	}
}
