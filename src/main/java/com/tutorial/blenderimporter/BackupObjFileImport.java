package com.tutorial.blenderimporter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.opengl.GLES20;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads a Wavefront OBJ model from the assets and draws it with OpenGL ES 2.0.
 */
public class BackupObjFileImport {
	/**
	 * Reads the OBJ asset named by the "currentObj" preference, unpacks it into per-corner arrays
	 * and builds the direct buffers and shader program that draw uses.
	 */
	private Context context;
	
	// shader sources handed to ShaderHelper
	String vertexShaderCode;
	String fragmentShaderCode;

	// Linked shader program
	private int mProgram;

	FloatBuffer vertexBuffer;
	FloatBuffer colorBuffer;
	ShortBuffer indexBuffer;
	ShortBuffer textureindexBuffer;
	ShortBuffer normalindexBuffer;
	FloatBuffer textureBuffer;
	FloatBuffer normalBuffer;

	float[] vertices;
	short indices[];
	int vertexStride = 3 * 4; // 4 bytes per float
	String TAG = "ObjFileImport";
	String objText;
	boolean vt = false, vn = false;

	int[] textureIDs = new int[1];
	int[] normalIDs = new int[1];
	private int mPositionHandle;
	private int mColorHandle;
	private int mMVPMatrixHandle;
	private int mTexCoordLoc;
	private int mNormalCoordLoc;
	private int mSamplerLoc;
	float[] lightColor = { 0.1f, 0.0f, 0.0f, 1.0f };
	private short textures[];
	private float textureVertices[];
	private short normals[];
	private float normalVertices[];
	int faces = 0;
	private float colors[];
	File selectedDrawable;

	// arrays list used to import obj file data
	private List<Float> vList = new ArrayList<Float>();
	private List<Float> vtList = new ArrayList<Float>();
	private List<Float> vnList = new ArrayList<Float>();
	private List<Short> vtIndices = new ArrayList<Short>();
	private List<Short> vnIndices = new ArrayList<Short>();
	private List<Short> vIndices = new ArrayList<Short>();

	/**
	 * Parsing, buffer setup and initializeShaders all run here, so construct this on the thread
	 * that owns the GL context.
	 */
	public BackupObjFileImport(Context context) {
		this.context = context;
		vt = false;
		vn = false;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String newObjPath = prefs.getString("currentObj", "cube.obj");
		String newImgPath = prefs.getString("currentImg", "cube");
		selectedDrawable = new File(Environment.getExternalStorageDirectory()+"/objImporter/"+newImgPath);
		AssetManager am = context.getAssets();
		try {
			BufferedReader reader;
			// If the chosen asset cannot be opened, cube.obj is loaded instead. If cube.obj also
			// fails, the IOException goes to the outer catch and nothing is parsed.
			try {
				reader = new BufferedReader(new InputStreamReader(am
						.open(newObjPath)));
			} catch (Exception e) {
				e.printStackTrace();
				reader = new BufferedReader(new InputStreamReader(am
						.open("cube.obj")));
			}

			// read position, normal, texture
			String line;
			while ((line = reader.readLine()) != null) {
				objText = objText + line;

				// The trailing space in "v " keeps "vt " and "vn " lines out of this branch.
				if (line.startsWith("v ")) {
					String values = line.replace("v ", "").trim();
					for (String s : values.split(" ")) {
						vList.add(Float.parseFloat(s.trim()));
					}
				}

				if (line.startsWith("vt ")) {
					String values = line.replace("vt ", "").trim();
					for (String s : values.split(" ")) {
						vtList.add(Float.parseFloat(s.trim()));
					}
				}

				if (line.startsWith("vn ")) {
					String values = line.replace("vn ", "").trim();
					for (String s : values.split(" ")) {
						vnList.add(Float.parseFloat(s.trim()));
					}
				}

				// Each space-separated token is one corner: "v", "v/vt", "v/vt/vn" or "v//vn".
				// A polygon is split into a fan of triangles (corners 0,1,2 then 0,2,3 and on), which
				// are drawn as GL_TRIANGLES.
				if (line.startsWith("f ")) {
					String corners[] = line.replace("f ", "").split(" ");
					String fan[] = ObjFileImport.triangleFan(corners);
					for (String s : fan) {
						faces++;
						String array[] = s.split("/");

						// OBJ indices are 1-based and are stored 0-based, so "f 1 2 3" gives 0, 1,
						// 2. An index must fit in a short (up to 32767).
						if (array.length == 1) {
							// vertex position only
							vIndices.add((short) (Short.parseShort(array[0]
									.trim()) - 1));
						} else if (array.length == 2) {
							// vertex position , texture
							vIndices.add((short) (Short.parseShort(array[0]
									.trim()) - 1));
							vt = true;
							vtIndices.add((short) (Short.parseShort(array[1]
									.trim()) - 1));
						} else if (array.length == 3
								&& !array[1].equals("")) {
							// vertex position , texture and normals
							vIndices.add((short) (Short.parseShort(array[0]
									.trim()) - 1));
							vt = true;
							vtIndices.add((short) (Short.parseShort(array[1]
									.trim()) - 1));
							vn = true;
							vnIndices.add((short) (Short.parseShort(array[2]
									.trim()) - 1));
						} else if (array.length == 3) {
							// vertex position and normals
							vIndices.add((short) (Short.parseShort(array[0]
									.trim()) - 1));
							// This handles "v//vn": split("/") gives an empty middle element, so
							// only the position and the normal are recorded.
							vn = true;
							vnIndices.add((short) (Short.parseShort(array[2]
									.trim()) - 1));
						}
					}
				}
			}
			reader.close();

			if (faces > 0)
				faces = vIndices.size() / faces;
			indices = new short[vIndices.size()];
			for (int i = 0; i < vIndices.size(); i++) {
				indices[i] = vIndices.get(i);
			}
			// Positions are expanded to one xyz per face corner instead of being shared. For
			// example, corner index 4 copies vList[12..14]. This lets draw use glDrawArrays with
			// no index buffer.
			vertices = new float[vIndices.size() * 3];
			int counter = -1;
			for (int i = 0; i < vIndices.size(); i++) {
				int j = vIndices.get(i) * 3;
				vertices[++counter] = vList.get(j);
				vertices[++counter] = vList.get(++j);
				vertices[++counter] = vList.get(++j);
			}

			// Texture coordinates, and normals inside them, are only unpacked when vt is set. A
			// "v//vn" model therefore takes the colour path and its normals are not used.
			if (vt) {
				textures = new short[vtIndices.size()];
				for (int i = 0; i < vtIndices.size(); i++) {
					textures[i] = vtIndices.get(i);
				}
				counter = -1;
				textureVertices = new float[vtIndices.size() * 2];
				for (int i = 0; i < vtIndices.size(); i++) {
					// Each vt line must have given exactly two values; a third value would shift
					// every lookup after it.
					int j = vtIndices.get(i) * 2;
					textureVertices[++counter] = vtList.get(j);
					textureVertices[++counter] = vtList.get(++j);
				}
				if (vn) {
					normals = new short[vnIndices.size()];
					for (int i = 0; i < vnIndices.size(); i++) {
						normals[i] = vnIndices.get(i);
					}
					counter = -1;
					normalVertices = new float[vnIndices.size() * 3];
					for (int i = 0; i < vnIndices.size(); i++) {
						int j = vnIndices.get(i) * 3;
						normalVertices[++counter] = vnList.get(j);
						normalVertices[++counter] = vnList.get(++j);
						normalVertices[++counter] = vnList.get(++j);
					}
				}

			}
			// One RGBA per expanded vertex, repeating 0.99, 0.99, 0.49, 1.0; 36 vertices give 144
			// floats. The counter cycles 0 to 3 and is reset after alpha.
			colors = new float[(vertices.length/3)*4];
			int count=0;
			for(int i=0; i<colors.length; i++)
			{
				if(count==0)
					colors[i]=0.99f;
				else if(count==1)
					colors[i]=0.99f;
				else if(count==2)
					colors[i]=0.49f;
				else if(count==3)
				{
					colors[i]=1.0f;
					count=-1;
				}
				count++;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		initializeObjBuffer();
		// The texture path and the colour path exclude each other; initializeShaders and draw
		// branch on the same vt and vn flags.
		if (vt) {

			initializeObjTextureBuffer();
			if (vn)
				initializeObjNormalBuffer();
		
		}else{
		
			initializeObjColorBuffer();
		}
		
		
		// Must run after parsing, because the shader pair is chosen from the vt and vn flags.
		initializeShaders();
		Log.d(TAG, String.valueOf(vn)
				+ " - "
				+ String.valueOf(vt));

		

	}

	private void initializeShaders() {
		if (!vt) {
			mProgram = ShaderHelper.CreateandLink("vertexshadercode",
					"colorarrayshader", context, vertexShaderCode,
					fragmentShaderCode, mProgram, new String[] { "vPosition","a_Color" }, selectedDrawable);
		} else {
			if (vn)
				mProgram = ShaderHelper
						.CreateandLink("texturenormalvertexshader",
								"texturenormalfragmentshader", context,
								vertexShaderCode, fragmentShaderCode, mProgram,
								new String[] { "vPosition", "a_Color", "a_texCoord",
										"a_normal" }, selectedDrawable);
			else
				mProgram = ShaderHelper.CreateandLink("texturevertexshader",
						"texturefragmentshader", context, vertexShaderCode,
						fragmentShaderCode, mProgram, new String[] {
								"vPosition", "a_Color", "a_texCoord" }, selectedDrawable);
		}
		Log.d(TAG, String.valueOf(mProgram));
		GLES20.glUseProgram(mProgram);

	}
	/**
	 * Draws the expanded arrays as unindexed triangles. mvpMatrix is a 4x4 read from offset 0.
	 * Handles are looked up again on every call from mProgram.
	 */
	public void draw(float[] mvpMatrix) {

		GLES20.glEnable(GLES20.GL_CULL_FACE);
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);

		// get handle to vertex shader's vPosition member
		mPositionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");
		
		// get handle to shape's transformation matrix
		mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
		
		if (vt) {
			// get handle to mesh's texture position
			mTexCoordLoc = GLES20.glGetAttribLocation(mProgram, "a_texCoord");
			// get handle to fragment shader's s_texture member
			mSamplerLoc = GLES20.glGetUniformLocation(mProgram, "s_texture");
			if (vn)
				// get handle to mesh's normal position
				mNormalCoordLoc = GLES20.glGetAttribLocation(mProgram,
						"a_normal");
		} else
			// get handle to vertex shader's a_Color member
			mColorHandle = GLES20.glGetAttribLocation(mProgram, "a_Color");
		// Enable a handle to the vertex from above
		GLES20.glEnableVertexAttribArray(mPositionHandle);
		if (vt) {
			GLES20.glEnableVertexAttribArray(mTexCoordLoc);
			if (vn)
				GLES20.glEnableVertexAttribArray(mNormalCoordLoc);
		} else
			GLES20.glEnableVertexAttribArray(mColorHandle);
		
		// Prepare the vertex coordinate data
		GLES20.glVertexAttribPointer(mPositionHandle, 3,
				GLES20.GL_FLOAT, false,
				0, vertexBuffer);

		GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mvpMatrix, 0);
		
		if (vt) {
			GLES20.glVertexAttribPointer(mTexCoordLoc, 2, GLES20.GL_FLOAT,
					false, 0, textureBuffer);
			// The sampler reads texture unit 0.
			GLES20.glUniform1i(mSamplerLoc, 0);
			if (vn)
				GLES20.glVertexAttribPointer(mNormalCoordLoc, 3,
						GLES20.GL_FLOAT, false, 0, normalBuffer);
		} else {
			GLES20.glVertexAttribPointer(mColorHandle, 4, GLES20.GL_FLOAT,
					false, 0, colorBuffer);
		}

		
		// The count is the number of corners, which equals vertices.length / 3, because positions
		// were expanded per corner.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, indices.length);
		
		

		// Disable vertex array
		GLES20.glDisableVertexAttribArray(mPositionHandle);
		// Disabling the arrays keeps them from staying enabled for the next object drawn with a
		// different program.
		if (vt) {
			GLES20.glDisableVertexAttribArray(mTexCoordLoc);
			if (vn)
				GLES20.glDisableVertexAttribArray(mNormalCoordLoc);
		} else
			GLES20.glDisableVertexAttribArray(mColorHandle);
	}

	/**
	 * GL reads attribute data from native memory, so the buffers are direct and in native byte
	 * order. position(0) rewinds them after put so reading starts at the first value.
	 */
	private void initializeObjBuffer() {

		// initialize vertex byte buffer for shape coordinates
		// (# of coordinate values * 4 bytes per float)
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
		// use the device hardware's native byte order
		vbb.order(ByteOrder.nativeOrder());

		// create a floating point buffer from the ByteBuffer
		vertexBuffer = vbb.asFloatBuffer();
		// add the coordinates to the FloatBuffer
		vertexBuffer.put(vertices);
		// set the buffer to read the first coordinate
		vertexBuffer.position(0);

		// initialize byte buffer for the index data
		ByteBuffer dlb = ByteBuffer.allocateDirect(indices.length * 3);
		dlb.order(ByteOrder.nativeOrder());
		indexBuffer = dlb.asShortBuffer();
		indexBuffer.put(indices);
		indexBuffer.position(0);
	}

	private void initializeObjColorBuffer() {
		// initialize vertex byte buffer for shape colors
		// (# of color values * 4 bytes per float)
		ByteBuffer cbb = ByteBuffer.allocateDirect(colors.length * 4);
		// use the device hardware's native byte order
		cbb.order(ByteOrder.nativeOrder());

		// create a floating point buffer from the ByteBuffer
		colorBuffer = cbb.asFloatBuffer();
		// add the colors to the FloatBuffer
		colorBuffer.put(colors);
		// set the buffer to read the first color
		colorBuffer.position(0);
	}

	private void initializeObjTextureBuffer() {
		// Texture coordinate data.
		ByteBuffer tbb = ByteBuffer.allocateDirect(textureVertices.length * 4);
		tbb.order(ByteOrder.nativeOrder());
		textureBuffer = tbb.asFloatBuffer();
		textureBuffer.put(textureVertices);
		textureBuffer.position(0);
		// initialize byte buffer for the indices of texture data
		ByteBuffer itbb = ByteBuffer.allocateDirect(textures.length * 3);
		itbb.order(ByteOrder.nativeOrder());
		textureindexBuffer = itbb.asShortBuffer();
		textureindexBuffer.put(textures);
		textureindexBuffer.position(0);

	}

	private void initializeObjNormalBuffer() {
		// Normal data.
		ByteBuffer tbb = ByteBuffer.allocateDirect(normalVertices.length * 4);
		tbb.order(ByteOrder.nativeOrder());
		normalBuffer = tbb.asFloatBuffer();
		normalBuffer.put(normalVertices);
		normalBuffer.position(0);
		// initialize byte buffer for the indices of normal data
		ByteBuffer itbb = ByteBuffer.allocateDirect(normals.length * 3);
		itbb.order(ByteOrder.nativeOrder());
		normalindexBuffer = itbb.asShortBuffer();
		normalindexBuffer.put(normals);
		normalindexBuffer.position(0);

	}
}
