/*
 * Loads GLSL source from raw resources by name and turns it into GL shader objects and a program.
 * CreateandLink reads both sources, compiles them through loadShader, binds the given attribute
 * names to locations 0..n-1 and links. compileShader is the variant that checks the compile status
 * and throws on failure.
 */
package com.tutorial.blenderimporter;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ShaderHelper {

	private static final String TAG = "ShaderHelper";

	/**
	 * Resolves the resource id from the name at run time, so an unknown name gives id 0, which
	 * openRawResource rejects. The stream is copied one byte at a time; an IOException is
	 * swallowed and the text read so far is returned, decoded with the default charset.
	 */
	public static String getVertexShader(String vshader, Context ctx)
	{
		InputStream inputStream = ctx.getResources().openRawResource(ctx.getResources().getIdentifier(vshader,"raw", ctx.getPackageName()));
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		int ctr;
		try
		{
			ctr = inputStream.read();
			while (ctr != -1) 
			{
				byteArrayOutputStream.write(ctr);
				ctr = inputStream.read();
			}
			byteArrayOutputStream.close();
			inputStream.close();
		}
		catch (IOException e)
		{

		}
		return byteArrayOutputStream.toString();
	}
	/**
	 * Same steps as getVertexShader; the two differ only in parameter name.
	 */
	public static String getFragmentShader(String fshader, Context ctx)
	{
		InputStream inputStream = ctx.getResources().openRawResource(ctx.getResources().getIdentifier(fshader,"raw", ctx.getPackageName()));
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		int ctr;
		try
		{
			ctr = inputStream.read();
			while (ctr != -1)
			{
				byteArrayOutputStream.write(ctr);
				ctr = inputStream.read();
			}
			byteArrayOutputStream.close();
			inputStream.close();
		}
		catch (IOException e)
		{

		}
		return byteArrayOutputStream.toString();
	}

	/**
	 * Unlike loadShader, checks GL_COMPILE_STATUS. On failure it logs the info log and deletes the
	 * shader; a zero handle from glCreateShader ends the same way, in a RuntimeException.
	 */
	public static int compileShader(int shaderType, String shaderSource) {
		int shaderHandle = GLES20.glCreateShader(shaderType);
		if (shaderHandle != 0) { // Pass in the shader source.
			GLES20.glShaderSource(shaderHandle, shaderSource); // Compile the
																// shader.
			GLES20.glCompileShader(shaderHandle); // Get the compilation status.
			final int[] compileStatus = new int[1];
			GLES20.glGetShaderiv(shaderHandle, GLES20.GL_COMPILE_STATUS,
					compileStatus, 0); // If the compilation failed, delete the
			// shader.
			if (compileStatus[0] == 0) {
				Log.e(TAG, "Error compiling shader: "
						+ GLES20.glGetShaderInfoLog(shaderHandle));
				GLES20.glDeleteShader(shaderHandle);
				shaderHandle = 0;
			}
		}

		if (shaderHandle == 0) {
			throw new RuntimeException("Error creating shader.");
		}

		return shaderHandle;
	}
	
	public static int CreateandLink(String vshader, String fshader, Context ctx, 
			String vertexShaderCode, String fragmentShaderCode, int mProgram,
			String[] shaderAttributes, File textureToUse)
	{
		final String vertexShader = getVertexShader(vshader, ctx);
		final String fragmentShader = getFragmentShader(fshader, ctx);
		final int mVertexShader = ShaderHelper.loadShader(GLES20.GL_VERTEX_SHADER, vertexShader);
		final int mFragmentShader = ShaderHelper.loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);

		mProgram = GLES20.glCreateProgram();
		GLES20.glAttachShader(mProgram, mVertexShader);
		GLES20.glAttachShader(mProgram, mFragmentShader);
		
		// Locations are bound before glLinkProgram because bindings take effect only at link time,
		// so the order of shaderAttributes fixes each location.
		for(int i=0; i<shaderAttributes.length; i++){
			GLES20.glBindAttribLocation(mProgram, i, shaderAttributes[i]);
		}
		
		// The link status is not queried; the handle is returned either way.
		GLES20.glLinkProgram(mProgram);
		return mProgram;
	}
	
	/**
	 * Compiles without checking the status, so a failed compile still returns the handle.
	 */
	public static int loadShader(int type, String shaderCode){

	    int shader = GLES20.glCreateShader(type);

	    GLES20.glShaderSource(shader, shaderCode);
	    GLES20.glCompileShader(shader);

	    return shader;
	}
}
