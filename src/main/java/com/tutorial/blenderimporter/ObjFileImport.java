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

public class ObjFileImport {

	String TAG = "ObjFileImport";
	/**
	 * x,y,z coordinates
	 */
	FloatBuffer vertexBuffer;
	/**
	 * used to tell OpenGL what vertex to draw
	 */
	ShortBuffer indexBuffer;
	/**
	 * normal's coordinates, used only if there's normals in the obj file
	 */
	FloatBuffer normalBuffer;
	/**
	 * index for normal's buffer
	 */
	ShortBuffer normalindexBuffer;
	/**
	 * index for texture's buffer
	 */
	ShortBuffer textureindexBuffer;
	/**
	 * RGBA colors, used only if there's no texture in the obj file
	 */
	FloatBuffer colorBuffer;
	/**
	 * texture's coordinates, if there's any in the obj file
	 */
	FloatBuffer textureBuffer;
	/**
	 * index for vertices used to tell OpenGL what vertex to draw
	 */
	short[] indices = new short[0];
	/**
	 * texture's coordinates
	 */
	private float textureVertices[];
	/**
	 * normal's coordinates
	 */
	private float normalVertices[];
	/**
	 * whether the obj file has texture coordinates (vt) and normals (vn)
	 */
	boolean vt=false,vn=false;

	/**
	 * Represents the X,Y,Z coordinates of each v value in the .obj file (the vertices)
	 */
	private List<Float> vList = new ArrayList<Float>();
	
	/**
	 * Represents the U,V coordinates of each vt (texture) value in the .obj file
	 */
	private List<Float> vtList = new ArrayList<Float>();
	
	/**
	 * X,Y,Z coordinates of each vn value in the .obj file
	 */
	private List<Float> vnList = new ArrayList<Float>();

	/**
	 * Represents the index order of texture coordinates, as defined by the f values in the .obj file
	 */
	private List<Short> vtIndices = new ArrayList<Short>();
	/**
	 * Represents the index order of normals, as defined by the f values in the .obj file
	 */
	private List<Short> vnIndices = new ArrayList<Short>();
	/**
	 * Represents the index order of vertices, as defined by the f values in the .obj file
	 */
	private List<Short> vIndices = new ArrayList<Short>();
	/**
	 * x,y,z values of the vertices in drawing order
	 */
	float vertices[] = new float[0];
	private short normals[];
	private short textures[];
	
	/**
	 * RGBA values for each drawn vertex
	 */
	private float colors[] = new float[0];

	File selectedDrawable;

	/**
	 * colors taken from the .mtl material file, four values per face vertex
	 */
	private List<Float> tempColorArray = new ArrayList<Float>();

	boolean isColored;

	int mtlValue;

	private List<String> mtlfile = new ArrayList<String>();

	private Context c;

	String currentMtl=null;

	int texID;

	String imgName;

	int[] textureIDs = new int[1];
	int[] normalIDs = new int[1];

	String thisObj;

	private int mProgram;
	private int mPositionHandle;
	private int mColorHandle;
	private int mMVPMatrixHandle;
	private int mNormalCoordLoc;
	private int mTexCoordLoc;
	private int mSamplerLoc;
	
	//shaders code
	String vertexShaderCode;
	String fragmentShaderCode;

	int mLightHandle;


	public ObjFileImport(Context context,String Obj,String img){
		thisObj=Obj;
		imgName=img;
		c=context;

		// run() executes createObject on the calling thread, so parsing, buffers and shaders are
		// all ready when the constructor returns. Because t is never started, join() returns at
		// once and t.isAlive() in draw() stays false.
		t=new Thread(createObject);
		t.run();
		try {
			t.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	Thread t;

	Runnable createObject = new Runnable() {

		@Override
		public void run() {
			vt=false;
			vn=false;
			selectedDrawable=new File(Environment.getExternalStorageDirectory()+"/objImporter/"+imgName);

			try {

				File thisfile;
				BufferedReader bf ;
				try{
					// read the obj file from external storage, falling back to cube.obj
					thisfile = new File(Environment.getExternalStorageDirectory()+"/objImporter/"+thisObj);
					bf= new BufferedReader(new FileReader(thisfile));
				}catch(Exception e){
					e.printStackTrace();
					// On any failure opening the requested file, cube.obj is read instead. thisObj
					// is also changed, so the material lookup uses cube.mtl.
					thisfile = new File(Environment.getExternalStorageDirectory()+"/objImporter/cube.obj");
					bf= new BufferedReader(new FileReader(thisfile));
					thisObj="cube.obj";

				}
				//check for material file
				isColored=checkAndGetMaterialColors(thisObj);
				//array that will hold the used colors
				tempColorArray=new ArrayList<Float>();
				String line;
				while ((line = bf.readLine()) != null) {
					// Empty lines, and lines starting with other characters, are ignored.
					if(line.length()==0) continue;
					switch(line.charAt(0))
					{
					case 'v':
						// Tells "v " from "vt" and "vn". The replace calls strip only that prefix.
						switch(line.charAt(1))
						{
						case ' ':
							String s=line.replace("v ", "");
							String[] sp=s.trim().split(" ");
							for(String p:sp){
								vList.add(Float.parseFloat(p.trim()));
							}
							break;
						case 't':
							s=	line.replace("vt ", "");
							sp=	s.trim().split(" ");
							for(String p:sp){
								vtList.add(Float.parseFloat(p.trim()));
							}
							break;
						case 'n': 
							s=	line.replace("vn ", "");
							sp=	s.trim().split(" ");
							for(String p : sp){
								vnList.add(Float.parseFloat(p.trim()));
							}
							break;
						}
						break;
					case 'u':
						if(isColored)
						{
							if(line.contains("usemtl ")){
								currentMtl=line.replace("usemtl ", "").trim();
								// The last entry equal to the usemtl name wins.
								// mtlValue must point at a name entry so that +1..+4 below read
								// its RGBA. Faces before any usemtl use mtlValue 0, the first
								// material.
								for(int i=0;i<mtlfile.size();i++){
									if(currentMtl.equals(mtlfile.get(i))){
										mtlValue=i;
									}
								}
							}
						}
						break;
					case 'f':
						String corners[]=line.replace("f ", "").replace("f ", "").split(" ");
						String each[]=triangleFan(corners);
						for(int i=0;i<each.length;i++){
							String[] sp=each[i].split("/");
							if(isColored){

								// Pushes four floats per face vertex, in the same order as
								// vIndices. buildColorArray relies on this one-to-one count.
								// mtlfile must hold at least mtlValue+5 entries.
								float t=Float.parseFloat(mtlfile.get(mtlValue+1).trim());
								tempColorArray.add(t);
								t=Float.parseFloat(mtlfile.get(mtlValue+2).trim());
								tempColorArray.add(t);
								t=Float.parseFloat(mtlfile.get(mtlValue+3).trim());
								tempColorArray.add(t);
								t=Float.parseFloat(mtlfile.get(mtlValue+4).trim());
								tempColorArray.add(t);
							}	
							// OBJ indices are 1-based, hence the -1. "5" gives a vertex only,
							// "5/2" adds a texture index, "5/2/7" adds both, and "5//7" has an
							// empty middle part and gives a vertex and a normal only. Values above
							// 32767 make parseShort throw NumberFormatException, which the
							// IOException catch does not handle.
							if(sp.length==1){
								vIndices.add((short) (Short.parseShort(sp[0].trim())-1));	
							}else if(sp.length==2){
								vIndices.add((short) (Short.parseShort(sp[0].trim())-1));
								vt=true;
								vtIndices.add((short) (Short.parseShort(sp[1].trim()) - 1));
							}
							else if(sp.length==3 && !sp[1].equals("")){
								vIndices.add((short) (Short.parseShort(sp[0].trim())-1));
								vt=true;
								vtIndices.add((short) (Short.parseShort(sp[1].trim()) - 1));
								vn=true;
								vnIndices.add((short) (Short.parseShort(sp[2].trim()) - 1));
							}else if(sp.length==3){
								vIndices.add((short) (Short.parseShort(sp[0].trim())-1));
								vn=true;
								vnIndices.add((short) (Short.parseShort(sp[2].trim()) - 1));
							}
						}
						break;
					}
				}
				bf.close();

				//check if texture file inserted by the user exists on the device or not
				if(!selectedDrawable.exists()){
					vt=false;
				}
				indices = new short[vIndices.size()];
				for (int i = 0; i < vIndices.size(); i++) {
					indices[i] = vIndices.get(i);
				}
				Log.d(TAG,"Done with indices...");

				//set our vertices array in the size of vertices xyz
				vertices = new float[vIndices.size()*3];
				int counter=-1;
				/*
                 * we create an array of x/y/z values, drawn by index
                 * in the right order
                 *
                 * */
				for (int i = 0; i < vIndices.size(); i++) {
					int q=vIndices.get(i)*3;
					vertices[++counter]=vList.get(q);
					vertices[++counter]=vList.get(++q);
					vertices[++counter]=vList.get(++q);
				}
				Log.d(TAG,"Done with vertices...");

				//texture related code
				if(!(vtList == null) && vt==true){
					counter=-1;
					textureVertices = new float[vtIndices.size()*2];

					for (int i = 0; i < vtIndices.size(); i++) {
						// Assumes every vt line contributes exactly two floats. A three-value vt
						// line would shift all later pairs.
						int q=vtIndices.get(i)*2;
						textureVertices[++counter]=vtList.get(q);
						textureVertices[++counter]=vtList.get(++q);
					}
					Log.d(TAG,"Done with texture vertices...");
				}
				if(!(vnList == null) && vn==true){
					counter=-1;
					normalVertices = new float[vnIndices.size()*3];

					for (int i = 0; i < vnIndices.size(); i++) {
						// Assumes every vn line contributes three floats, matching the size-3
						// normal attribute.
						int q=vnIndices.get(i)*3;
						normalVertices[++counter]=vnList.get(q);
						normalVertices[++counter]=vnList.get(++q);
						normalVertices[++counter]=vnList.get(++q);
					}
					Log.d(TAG,"Done with normal vertices...");
				}
				if(isColored){
					buildColorArray();
				}else{
					//for no material colors just add a plain default color
					colors = new float[(vertices.length/3) * 4];
					int q=0;
					for(int i=0;i<colors.length;i++){
						if(q==0)
							colors[i]=0.99f;
						else if(q==1)
							colors[i]=0.99f;
						else if(q==2)
							colors[i]=0.49f;
						else if(q==3){
							colors[i]=1.0f;q=-1;
						}
						q++;
					}
				}
				Log.d(TAG,"Done with color vertices...");
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Runs even if parsing threw IOException, which leaves the arrays empty, so nothing is drawn.
			initializeObjBuffer();

			if(vn){
				initializeObjNormalBuffer();
			}
			if(vt){
				initializeObjTextureBuffer();
			}else{

				initializeObjColorBuffer();
			}
			initializeShaders();
			Log.d("Defining shaders used...","Texture="+String.valueOf(vt)+" Normals="+String.valueOf(vn));

		}
	};

	/**
	 * The attribute name list must match the inputs of the chosen shader pair, which depends on vt
	 * and vn.
	 */
	private void initializeShaders()
	{
		if(vt==false){
			if(vn==true){
				mProgram=ShaderHelper.CreateandLink("normalsvertexshadercode","fragmentshadercode" , c,vertexShaderCode, fragmentShaderCode, mProgram, new String[] { "vPosition","a_Color","a_normal" }, null);
			}
			else
				mProgram=ShaderHelper.CreateandLink("vertexshadercode", "colorarrayshader", c,vertexShaderCode, fragmentShaderCode, mProgram, new String[] { "vPosition","a_Color" }, selectedDrawable);
		}else{
			if(vn)
				mProgram=ShaderHelper.CreateandLink("texturenormalvertexshader","texturenormalfragmentshader" , c,vertexShaderCode, fragmentShaderCode, mProgram, new String[] { "vPosition","a_Color","a_texCoord","a_normal" }, selectedDrawable);			
			else
				mProgram=ShaderHelper.CreateandLink("texturevertexshader","texturefragmentshader" , c,vertexShaderCode, fragmentShaderCode, mProgram, new String[] { "vPosition","a_Color","a_texCoord" }, selectedDrawable);
		}


		//upload texture file, from {@link TextureHelper}
		try{
			// Runs even when vt is false. An exception here is only printed, and texID keeps its
			// previous value.
			texID=TextureHelper.loadTexture(c, selectedDrawable);
		}catch(Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Attribute and uniform locations are looked up again on every call from the current program.
	 */
	public void draw(float[] mvpMatrix) 
	{
		if(t.isAlive()){

		}
		else{
			// Add program to OpenGL environment
			GLES20.glUseProgram(mProgram);
			GLES20.glEnable(GLES20.GL_CULL_FACE);
			GLES20.glEnable(GLES20.GL_DEPTH_TEST);
			// get handle to vertex shader's vPosition member
			mPositionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");
			// get handle to shape's transformation matrix
			mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
			// get handle to vertex shader's vNormal member
			if(vn){
				mNormalCoordLoc = GLES20.glGetAttribLocation(mProgram, "a_normal");	
				mLightHandle = GLES20.glGetUniformLocation(mProgram, "mLightPos");
			}
			//define texture buffer
			if(vt){

				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,texID);
				// get handle to fragment shader's texture member
				mTexCoordLoc = GLES20.glGetAttribLocation(mProgram, "a_texCoord");
				// get handle to fragment shader's sampler member
				mSamplerLoc = GLES20.glGetUniformLocation(mProgram, "s_texture" );
			}else{
				// Set the color for drawing
				mColorHandle = GLES20.glGetAttribLocation(mProgram, "a_Color");

			}
			// Enable a handle to the triangle vertices
			GLES20.glEnableVertexAttribArray(mPositionHandle);
			if(vn)
				GLES20.glEnableVertexAttribArray(mNormalCoordLoc);
			if(vt)
				GLES20.glEnableVertexAttribArray(mTexCoordLoc);
			else				
				GLES20.glEnableVertexAttribArray(mColorHandle);

			// Prepare the triangle coordinate data
			GLES20.glVertexAttribPointer(mPositionHandle, 3,GLES20.GL_FLOAT, false,0, vertexBuffer);
			// Apply the projection and view transformation
			GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mvpMatrix, 0);


			if(vn){
				// Prepare the normals data
				GLES20.glVertexAttribPointer(mNormalCoordLoc, 3, GLES20.GL_FLOAT, false,0, normalBuffer);
				// The light's x is sent negated, while y and z are sent as stored.
				GLES20.glUniform3f(mLightHandle, -mLightPos[0],mLightPos[1], mLightPos[2]);
			}
			if(vt){
				// Prepare the texturecoordinates
				GLES20.glVertexAttribPointer(mTexCoordLoc, 2, GLES20.GL_FLOAT, false,0, textureBuffer);

				// Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.
				GLES20.glUniform1i(mSamplerLoc, 0);
			}else{

				// Prepare the colors coordinates
				GLES20.glVertexAttribPointer(mColorHandle, 4, GLES20.GL_FLOAT, false,0, colorBuffer);
			}
			// Draw the triangles
			GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, indices.length);

			// Disable vertex array
			GLES20.glDisableVertexAttribArray(mPositionHandle);

			if(vn)
				GLES20.glDisableVertexAttribArray(mNormalCoordLoc);

			if(vt)
				GLES20.glDisableVertexAttribArray(mTexCoordLoc);
			else				
				GLES20.glDisableVertexAttribArray(mColorHandle);

		}
	}
	public int getUsedShadersProgram()
	{
		return mProgram;
	}

	/**
	 * initialize the x,y,z coordinates of the obj which reads from {@link #vertices}
	 */
	private void initializeObjBuffer() {

		// Direct native-order buffers are needed so OpenGL can read the floats. position(0) makes
		// it read from the start.
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		vertexBuffer = vbb.asFloatBuffer();
		vertexBuffer.put(vertices);
		((Buffer) vertexBuffer).position(0);

		ByteBuffer ibb = ByteBuffer.allocateDirect(indices.length * 3);
		ibb.order(ByteOrder.nativeOrder());
		indexBuffer = ibb.asShortBuffer();
		indexBuffer.put(indices);
		((Buffer) indexBuffer).position(0);
	}
	/**
	 * initialize RGBA buffer of the obj which reads from {@link #colors}
	 */
	private void initializeObjColorBuffer() {

		ByteBuffer cbb = ByteBuffer.allocateDirect(colors.length * 4);
		cbb.order(ByteOrder.nativeOrder());
		colorBuffer = cbb.asFloatBuffer();
		colorBuffer.put(colors);
		((Buffer) colorBuffer).position(0);
	}
	/**
	 * initialize texture coordinates buffer of the obj which reads from {@link #textureVertices}
	 */
	private void initializeObjTextureBuffer() {

		ByteBuffer tbb = ByteBuffer.allocateDirect(textureVertices.length * 4);
		tbb.order(ByteOrder.nativeOrder());
		textureBuffer = tbb.asFloatBuffer();
		textureBuffer.put(textureVertices);
		((Buffer) textureBuffer).position(0);
	}
	private void initializeObjNormalBuffer() {

		ByteBuffer tbb = ByteBuffer.allocateDirect(normalVertices.length * 4);
		tbb.order(ByteOrder.nativeOrder());
		normalBuffer = tbb.asFloatBuffer();
		normalBuffer.put(normalVertices);
		((Buffer) normalBuffer).position(0);
	}



	/**
	 * This function will read mtl file and extract newmtl, colors Kd and Ni values
	 */
	private boolean checkAndGetMaterialColors(String thisObj) {

		boolean truecolor=false;
		try{
			File thisfile = new File(Environment.getExternalStorageDirectory()+"/objImporter/"+thisObj.replace(".obj", ".mtl"));
			if(thisfile.exists()){
				BufferedReader bf= new BufferedReader(new FileReader(thisfile));

				String line;
				boolean hasAlpha=false;
				while ((line = bf.readLine()) != null) {

					if(line.startsWith("newmtl ")){
						// Pads an alpha of 1.0 for a material that had no Ni line, so each
						// material takes five entries: name, Kd r, g, b, then alpha. For example,
						// "newmtl Red", "Kd 0.8 0.0 0.0", "Ni 1.45" gives
						// ["Red","0.8","0.0","0.0","1.45"]. The size>1 check skips the first
						// newmtl, which has no material before it.
						if(!hasAlpha&& mtlfile.size()>1){
							mtlfile.add("1.000000");
						}
						hasAlpha=false;

						line=line.replace("newmtl ", "");
						mtlfile.add(line.trim());
					}
					if(line.startsWith("Kd ")){
						line=line.replace("Kd ", "");
						String[] s=line.trim().split(" ");
						for(String c:s){
							mtlfile.add(c.trim());		
						}
					}
					// The Ni value is used as the alpha of the material's RGBA color.
					if(line.startsWith("Ni ")){
						line=line.replace("Ni ", "");
						mtlfile.add(line.trim());
						hasAlpha=true;
					}
				}
				bf.close();
				if(!hasAlpha&& mtlfile.size()>1){
					mtlfile.add("1.000000");//alpha	

				}
				// True whenever the .mtl file exists, even if no entries were read from it.
				truecolor=true;		
			}

		}catch(Exception e){
			e.printStackTrace();
		}
		return truecolor;

	}
	/**
	 * Build the color array of the obj using {@link #tempColorArray} and {@link #vertices} 
	 */
	private void buildColorArray()
	{
		// One RGBA per drawn vertex. For example, 36 face vertices give 108 vertex floats and 144
		// color floats, read from the first 144 entries of tempColorArray.
		colors = new float[(vertices.length/3) * 4];

		for(int i=0;i<colors.length;i++){
			colors[i]=tempColorArray.get(i);
		}
	}

	/**
	 * Splits a polygon's corners into a fan of triangles: corners 0,1,2 then 0,2,3 and on.
	 */
	static String[] triangleFan(String[] corners) {
		String fan[]=new String[(corners.length-2)*3];
		for(int k=0;k<fan.length;k++) fan[k]=corners[k%3==0 ? 0 : k/3+k%3];
		return fan;
	}

	/**
	 * Sets the position of the light source.
	 */
	public void setLightPosition(float x, float y, float z) {
		mLightPos = new float[]{x, y, z};
	}

	/**
	 * Gets the position of this object's light source.
	 */
	public float[] getLightPosition() {
		return mLightPos;
	}
	float mLightPos[] = { 0.0f, 10.0f, -10.0f };
	float[] lightRotation = new float[16];
}
