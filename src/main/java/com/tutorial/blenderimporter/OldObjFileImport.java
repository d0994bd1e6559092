/*
 * Loads a Wavefront OBJ mesh from the objImporter folder on external storage and draws it with
 * OpenGL ES 2.0. The constructor works in a fixed order. It parses the position,
 * texture-coordinate, normal and face lines into lists. It then expands the face indices into flat
 * per-corner arrays and wraps those in direct buffers. Last, it builds the shader program and
 * loads the texture, so it must run on a thread with a current GL context. The vt and vn flags set
 * while parsing choose which buffers, shaders and attributes are used, both there and in every
 * later draw call.
 */
package com.tutorial.blenderimporter;

import android.content.Context;
import android.opengl.GLES20;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

public class OldObjFileImport {
String TAG="ObjFileImport";

int	vertexStride = 3 * 4;

FloatBuffer  vertexBuffer;
ShortBuffer  indexBuffer;
FloatBuffer  colorBuffer;
FloatBuffer  textureBuffer;
ShortBuffer  textureindexBuffer;
FloatBuffer  normalBuffer;
ShortBuffer  normalindexBuffer;

// vertex shader
String vertexShaderCode;
// fragment shader
String fragmentShaderCode;
private int mProgram;
private int mPositionHandle;
private int mColorHandle;
private int mMVPMatrixHandle;
private int mTexCoordLoc;
private int mNormalCoordLoc;
private int mSamplerLoc;
int texID;	

boolean vt = false;
boolean vn = false;
int faces = 0;
private List<Float> vList    = new ArrayList<Float>();
private List<Float> vtList    = new ArrayList<Float>();
private List<Float> vnList    = new ArrayList<Float>();

float lightColor[]={0.1f, 0.0f, 0.0f, 1.0f};
    
private List<Short> vtIndices = new ArrayList<Short>();
private List<Short> vnIndices = new ArrayList<Short>();
private List<Short> vIndices = new ArrayList<Short>();

short indices[] = new short[0];
float vertices[] = new float[0];
private short[] textures;
private short[] normals;
private float[] normalVertices;

float colors [] = new float[0];
private float[] textureVertices;
int[] textureIDs = new int[1];
int[] normalIDs = new int[1];

private Context ctx;
String objText;
String usedObj;
File selectedDrawable;

public OldObjFileImport(Context context, String objFile, String pngFile) {
	ctx = context;
	vt = false;
	vn = false;
	usedObj=objFile;
	// The texture file is only resolved to a path here; it is read later by initializeShaders.
	selectedDrawable = new File(Environment.getExternalStorageDirectory()+"/objImporter/"+pngFile);
	
    try {
    	BufferedReader br;
    	try {
    		File thisfile = new File(Environment.getExternalStorageDirectory()+"/objImporter/"+usedObj);
    		br = new BufferedReader(new FileReader(thisfile));
    	} catch(Exception e) {
    		e.printStackTrace();
    		// Fallback when the requested OBJ cannot be opened; if cube.obj cannot be opened
    		// either, the IOException reaches the outer catch and every array stays empty.
    		File thisfile = new File(Environment.getExternalStorageDirectory()+"/objImporter/cube.obj");
    		br = new BufferedReader(new FileReader(thisfile));
    		usedObj="cube.obj";
    	}
    	
		String st;
		while ((st = br.readLine()) != null) {
			objText += st;
			// The prefix test includes the space so that "vt " and "vn " lines are not also taken
			// as positions; values are appended in order, so a three-value line for position k
			// ends up at vList[3k..3k+2].
			if (st.startsWith("v ")) {
				String values = st.replace("v ", "").trim();
				String numbers[] = values.split(" ");
				for (String a : numbers) {
					vList.add(Float.parseFloat(a.trim()));
				}
			}
			// Texture coordinates are read the same way; the expansion below reads two values per
			// entry, so entry k is taken from vtList[2k..2k+1].
			if (st.startsWith("vt ")) {
				String values = st.replace("vt ", "").trim();
				String numbers[] = values.split(" ");
				for (String a : numbers) {
					vtList.add(Float.parseFloat(a.trim()));
				}

			}
			if (st.startsWith("vn ")) {
				String values = st.replace("vn ", "").trim();
				String numbers[] = values.split(" ");
				for (String a : numbers) {
					vnList.add(Float.parseFloat(a.trim()));
				}
			}
			if (st.startsWith("f ")) {
				
				String face = st.replace("f ", "");
				String temp = face.replace("f ", "");
				// Corners are split on single spaces, so a doubled space yields an empty corner
				// whose parseShort throws.
				String corners[] = temp.split(" ");
				String fan[] = ObjFileImport.triangleFan(corners);
				for (int x1=0;x1<fan.length;x1++) {
					faces++;
					// A corner is v, v/vt, v/vt/vn or v//vn. File indices are 1-based and stored
					// 0-based, so "5/2/7" adds 4, 1 and 6. "v//vn" splits into three parts with an
					// empty middle, which the empty check tells apart from v/vt/vn. parseShort
					// caps every index at 32767.
					String p[] = fan[x1].split("/");
					if(p.length==1){vIndices.add((short) (Short.parseShort(p[0].trim())-1));
					}else if(p.length==2)
					{vIndices.add((short) (Short.parseShort(p[0].trim())-1));vt=true; vtIndices.add((short) (Short.parseShort(p[1].trim())-1));
					}else if(p.length==3 && !p[1].equals("")){vIndices.add((short) (Short.parseShort(p[0].trim())-1));vt=true; vtIndices.add((short) (Short.parseShort(p[1].trim())-1));vn=true; vnIndices.add((short) (Short.parseShort(p[2].trim())-1));
					}else if(p.length==3){vIndices.add((short) (Short.parseShort(p[0].trim())-1));vn=true; vnIndices.add((short) (Short.parseShort(p[2].trim())-1));}
				}
			}
		}
		br.close();

	    // After the loop, faces counts fan entries; dividing the position-index count by it gives
	    // indices per entry, and the guard avoids dividing by zero when the file has no faces.
	    if(faces>0)
	    	faces=vIndices.size()/faces;
	    
		indices=new short[vIndices.size()];
		for(int x=0; x< vIndices.size(); x++)
		{
			indices[x] = vIndices.get(x);
		}

		// The mesh is de-indexed: each face corner gets its own copy of its position, so shared
		// vertices are duplicated. q is pre-incremented from -1; for corner index 2, y starts at
		// 6, and vList[6], [7] and [8] fill the next three slots.
		vertices=new float[vIndices.size()*3];
		int q = -1;
		for(int z=0; (z< vIndices.size()); z++)
		{
		    int y=(vIndices.get(z)*3);
			q=q+1;
			vertices[q]=vList.get(y);
			q=q+1; y=y+1;
			vertices[q]=vList.get(y);
			q=q+1; y=y+1;
			vertices[q]=vList.get(y);
		}
		if(vt){
			textures = new short[vtIndices.size()];
			for(int x=0; x< vtIndices.size(); x++){
				textures[x] = vtIndices.get(x);
			}

			// Texture coordinates are expanded the same way, two floats per entry of vtIndices.
			q=-1;
			textureVertices=new float[vtIndices.size()*2];
			for(int z=0; (z< vtIndices.size()); z++)
			{
			   int y=(vtIndices.get(z)*2);
			   q=q+1;
			   textureVertices[q]=vtList.get(y);
			   q=q+1; y=y+1;
			   textureVertices[q]=vtList.get(y);
			}
			// Normals are expanded only inside the texture branch, so a file whose faces use v//vn
			// gets no normal arrays and is drawn with the colour path.
			if(vn){
				normals = new short[vnIndices.size()];
				for(int x=0; x< vnIndices.size(); x++){
					normals[x] = vnIndices.get(x);
				}
				
				q=-1;
				normalVertices=new float[vnIndices.size()*3];
				for(int z=0; (z< vnIndices.size()); z++)
				{
				   int y=(vnIndices.get(z)*3);
				   q=q+1;
				   normalVertices[q]=vnList.get(y);
				   q=q+1; y=y+1;
				   normalVertices[q]=vnList.get(y);
				   q=q+1; y=y+1;
	    		   normalVertices[q]=vnList.get(y);
				}
			}
		}
		
		// One RGBA colour per expanded vertex. count cycles 0..3 by being reset to -1 and then
		// incremented, so every vertex gets 0.99, 0.99, 0.49, 1.0; 36 vertices give 144 floats.
		colors= new float[(vertices.length/3)*4];
			
			int count=0;
			for (int j=0; j<colors.length; j++)
			{
				if (count == 0) {
					colors[j] = 0.99f; } //red
				else if (count == 1) {
					colors[j] = 0.99f;} //green
				else if (count == 2) {
					colors [j] = 0.49f;} //blue
				else if (count == 3) { 
					colors [j] = 1.0f; count=-1; }
				count=count+1;
			}

	} catch (IOException e) {
		// Only IOException is caught; a malformed number throws NumberFormatException out of the
		// constructor.
		e.printStackTrace();
	}

	initializeObjBuffer();
	// Texture and normal buffers are built only when the faces carried texture indices, normals
	// only when they carried normal indices too. Otherwise the per-vertex colour array is uploaded.
	if(vt){
		initializeObjTextureBuffer();
		if(vn)
			initializeObjNormalBuffer();
	}
	else{	
		initializeObjColorBuffer();
	}
	
	// Shaders are built only after parsing, because the final vt and vn flags pick the shader
	// pair.
	initializeShaders();

	Log.d(TAG, String.valueOf(vn)+" - "+String.valueOf(vt));
}

/**
 * Chooses the raw shader pair from vt and vn. The attribute names are listed in the order in which
 * CreateandLink binds them to locations 0, 1, 2 and 3. It then makes the program current and loads
 * the texture, whose handle draw binds when texture coordinates are present.
 */
private void initializeShaders() 
{
	if(!vt){
		mProgram = ShaderHelper.CreateandLink("vertexshadercode", "colorarrayshader", 
				ctx, vertexShaderCode, fragmentShaderCode, mProgram, 
				new String[] {"vPosition", "a_Color"}, selectedDrawable);
	}else{
		if(vn){
			mProgram = ShaderHelper.CreateandLink("texturenormalvertexshader", "texturenormalfragmentshader", 
					ctx, vertexShaderCode, fragmentShaderCode, mProgram, 
					new String[] {"vPosition", "a_Color", "a_texCoord", "a_normal"}, selectedDrawable);			
		}else{
			mProgram = ShaderHelper.CreateandLink("texturevertexshader", "texturefragmentshader", 
					ctx, vertexShaderCode, fragmentShaderCode, mProgram, 
					new String[] {"vPosition", "a_Color", "a_texCoord"}, selectedDrawable);
		}
	}
	Log.d(TAG, String.valueOf(mProgram));
	GLES20.glUseProgram(mProgram); 
	
	texID=TextureHelper.loadTexture(ctx, selectedDrawable);

}

/**
 * Looks up locations on every call and enables only the arrays matching the vt/vn path. Stride 0
 * is used because each array is tightly packed. After drawing, it disables the same arrays so they
 * do not stay enabled for the next object drawn.
 */
public void draw(float[] mvpMatrix) 
{
	GLES20.glEnable(GLES20.GL_CULL_FACE);
	GLES20.glEnable(GLES20.GL_DEPTH_TEST);
	
	mPositionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");
	mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");

	if(vt){
		// The sampler is set to unit 0 below, so this bind must land on texture unit 0.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texID);
		mTexCoordLoc = GLES20.glGetAttribLocation ( mProgram, "a_texCoord" );
		mSamplerLoc = GLES20.glGetUniformLocation ( mProgram, "s_texture" );
		if(vn){
			mNormalCoordLoc = GLES20.glGetAttribLocation ( mProgram, "a_normal" );
		}
	}else{
		mColorHandle = GLES20.glGetAttribLocation( mProgram, "a_Color");
	}
	
	GLES20.glEnableVertexAttribArray(mPositionHandle);

	if(vt){
		GLES20.glEnableVertexAttribArray ( mTexCoordLoc );
		if(vn){
			GLES20.glEnableVertexAttribArray ( mNormalCoordLoc );
		}
	}else{
		GLES20.glEnableVertexAttribArray(mColorHandle);
	}
	
	GLES20.glVertexAttribPointer(mPositionHandle, 3, 
		GLES20.GL_FLOAT, false, 
		0, vertexBuffer);

	GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mvpMatrix, 0);
	
	if(vt){
		GLES20.glVertexAttribPointer ( mTexCoordLoc, 2, GLES20.GL_FLOAT, false, 0, textureBuffer );
		GLES20.glUniform1i ( mSamplerLoc, 0);
		if(vn){
			GLES20.glVertexAttribPointer(mNormalCoordLoc, 3, 
					GLES20.GL_FLOAT, false, 0, normalBuffer);
		}
	}else{
		GLES20.glVertexAttribPointer(mColorHandle, 4, 
				GLES20.GL_FLOAT, false, 
				0, colorBuffer);
	}
	
	// The count is indices.length because the arrays were de-indexed: 36 face corners mean 36
	// positions, drawn as 12 triangles.
	GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, indices.length);

	GLES20.glDisableVertexAttribArray(mPositionHandle);

	if(vt){
		GLES20.glDisableVertexAttribArray ( mTexCoordLoc );
		if(vn){
			GLES20.glDisableVertexAttribArray ( mNormalCoordLoc );
		}
	}else{
		// Disable vertex array
		GLES20.glDisableVertexAttribArray(mColorHandle);
	}
}

/**
 * Each array is copied into a direct, native-order buffer because GL reads attribute data from
 * native memory; the position is reset to 0 so reading starts at the first element.
 */
private void initializeObjBuffer() {
	// The vertex buffer.
	ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
	vbb.order(ByteOrder.nativeOrder());
	vertexBuffer = vbb.asFloatBuffer();
	vertexBuffer.put(vertices);
	((Buffer) vertexBuffer).position(0);

	// initialize byte buffer for the draw list
	ByteBuffer ibb = ByteBuffer.allocateDirect(indices.length * 3);
	ibb.order(ByteOrder.nativeOrder());
	indexBuffer = ibb.asShortBuffer();
	indexBuffer.put(indices);
	((Buffer) indexBuffer).position(0);
}

private void initializeObjColorBuffer() {
	// initialize byte buffer for the vertex colors
	ByteBuffer cbb = ByteBuffer.allocateDirect(colors.length * 4);
	cbb.order(ByteOrder.nativeOrder());
	colorBuffer = cbb.asFloatBuffer();
	colorBuffer.put(colors);
	((Buffer) colorBuffer).position(0);
}

private void initializeObjTextureBuffer() {
	// The texture coordinate buffer.
    ByteBuffer tbb = ByteBuffer.allocateDirect(textureVertices.length * 4);
    tbb.order(ByteOrder.nativeOrder());
    textureBuffer = tbb.asFloatBuffer();
    textureBuffer.put(textureVertices);
    ((Buffer) textureBuffer).position(0);

	// initialize byte buffer for the texture indices
	 ByteBuffer itbb = ByteBuffer.allocateDirect(textures.length * 3);
	 itbb.order(ByteOrder.nativeOrder());
	 textureindexBuffer = itbb.asShortBuffer();
	 textureindexBuffer.put(textures);
	 ((Buffer) textureindexBuffer).position(0);
}

private void initializeObjNormalBuffer() {
	// The normal buffer.
    ByteBuffer tbb = ByteBuffer.allocateDirect(normalVertices.length * 4);
    tbb.order(ByteOrder.nativeOrder());
    normalBuffer = tbb.asFloatBuffer();
    normalBuffer.put(normalVertices);
    ((Buffer) normalBuffer).position(0);

	// initialize byte buffer for the normal indices
	 ByteBuffer itbb = ByteBuffer.allocateDirect(normals.length * 3);
	 itbb.order(ByteOrder.nativeOrder());
	 normalindexBuffer = itbb.asShortBuffer();
	 normalindexBuffer.put(normals);
	 ((Buffer) normalindexBuffer).position(0);
}

}
