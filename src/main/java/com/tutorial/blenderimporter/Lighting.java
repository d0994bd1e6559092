package com.tutorial.blenderimporter;

import android.content.Context;
import android.opengl.GLES20;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads sphere.obj, or cube.obj if that cannot be opened, from the objImporter folder and draws it
 * as a plain triangle list with a one-attribute point shader.
 */
public class Lighting {
	
	//default log adder for trouble shooting
		String TAG = "World Lighting w/ Sun";
	
		/**
		 * These hold both vertex and color data.
		 */
		 float[] vertices = new float[0];
		 private float[] colors;
	 
		 /* These flags record whether or not the processed
		  * object has texture or vertex normal data.
		  */
		 boolean vt = false;
		 boolean vn = false;
		 
		 /**
		  * These lists interpret the n number of lines in the .obj file.
		  */
		private List<Float> vList = new ArrayList<Float>();
		private List<Float> vtList = new ArrayList<Float>();
		private List<Float> vnList = new ArrayList<Float>();
	     
		/**
		 * The following ArrayLists will contain indices for the 
		 * vertex information
		 */
	    private List<Short> vtIndices = new ArrayList<Short>();
	    private List<Short> vnIndices = new ArrayList<Short>();
	    private List<Short> vIndices = new ArrayList<Short>();
	  
	    /**
	     * This will hold the face, or model, information
	     */
	     short[] indices = new short[0];
	 
	    FloatBuffer vertexBuffer;
	    FloatBuffer colorBuffer;
	    ShortBuffer indexBuffer;
	 
		  /**
		   * Shader sources handed to the shader helper for the
		   * point light that will come from the "sun" in the scene.
		   */
	   	String vertexShaderCode;
	 
	   	String fragmentShaderCode;
	    
	     /**
	      * Handles for the shaders used for defining the light
	      */
	     int mPointProgramHandle;
	     int pointMVPMatrixHandle;
	     int pointPositionHandle;
	     
	    private Context ctx;
		   
	    /**
	     * Constructor receives passed context and reads in particular file
	     * before building the associated buffers.
	     * @param context
	     */
		public Lighting(final Context context) {
			    ctx = context;
			    vt = false;
				vn = false;
			
			    String thisObj = "sphere.obj";
				BufferedReader bf;
				File thisfile;
				
				try {
			        //Open the sphere file, falling back to the cube file
					try{
						thisfile = new File(Environment.getExternalStorageDirectory() + "/objImporter/" + thisObj);
						bf = new BufferedReader(new FileReader(thisfile));
		    	    }
		            catch(Exception e){
		    	    	e.printStackTrace();
		    		    // If cube.obj also cannot be opened, the FileNotFoundException reaches the
		    		    // outer IOException catch.
		    		    thisfile = new File(Environment.getExternalStorageDirectory() + "/objImporter/cube.obj");
		                bf = new BufferedReader(new FileReader(thisfile));
		    		}
			        String line;
		
			    	  //While there are lines to be read in the file
			    	  while ((line = bf.readLine()) != null) {
			    		  if (line.length() == 0) continue;
			    		// This is now the line of the file prefixed with a f
			                 switch (line.charAt(0)) {
			                 case 'f':
	
			                     line = line.replace("f ", "");
			                     // Face entries must be separated by single spaces. Accepted forms
			                     // are "3", "3/7", "3/7/2" and "3//2".
			                     String[] corners = line.replace("f ", "").split(" ");
			                     String[] each1 = ObjFileImport.triangleFan(corners);
			                     for (int h = 0; h < each1.length; h++) {
			                         String[] sp1 = each1[h].split("/");

			                       // split() drops trailing empty strings, so "3/7/" yields length
			                       // 2 and is read as vertex/texture.
			                       if (sp1.length == 1) {
			                             // OBJ indices are 1-based, so "1" becomes 0. parseShort()
			                             // accepts at most 32767 and throws NumberFormatException
			                             // otherwise, which the IOException catch does not handle.
			                             vIndices.add((short) (Short.parseShort(sp1[0].trim()) - 1));
			                         } else if (sp1.length == 2) {
			                             vIndices.add((short) (Short.parseShort(sp1[0].trim()) - 1));
			                             vt = true;
			                             vtIndices.add((short) (Short.parseShort(sp1[1].trim()) - 1));
			                         } else if (sp1.length == 3 && !sp1[1].equals("")) {
			                             vIndices.add((short) (Short.parseShort(sp1[0].trim()) - 1));
			                             vt = true;
			                             vtIndices.add((short) (Short.parseShort(sp1[1].trim()) - 1));
			                             vn = true;
			                             vnIndices.add((short) (Short.parseShort(sp1[2].trim()) - 1));
			                         } else if (sp1.length == 3) {
			                             vIndices.add((short) (Short.parseShort(sp1[0].trim()) - 1));
			                             vn = true;
			                             vnIndices.add((short) (Short.parseShort(sp1[2].trim()) - 1));
			                         }
	
			                     }
			                     break;
	
			                 case 'v':
			                     switch (line.charAt(1)) {
			                     case ' ':
			                         // Every number on a "v " line is appended, so each vertex
			                         // line must hold exactly three coordinates for the
			                         // 3-per-vertex lookup below to line up.
			                         String[] sp = line.replace("v ", "").trim().split(" ");
			                         for (String f : sp)
			                             vList.add(Float.parseFloat(f.trim()));
			                         break;
	
			                     case 't':
			                         String[] st = line.replace("vt ", "").trim().split(" ");
			                         for (String f : st)
			                             vtList.add(Float.parseFloat(f.trim()));
			                         break;
	
			                     case 'n':
			                         String[] sn = line.replace("vn ", "").trim().split(" ");
			                         for (String f : sn)
			                             vnList.add(Float.parseFloat(f.trim()));
			                         break;
			                     }
	
			             }}bf.close();
			        
			  indices = new short[vIndices.size()];
			        
			        for (int i = 0; i < vIndices.size(); i++) {
			            indices[i] = vIndices.get(i);
			        }
				
			    /**
			     * Expand the indexed vertices into a flat array of
			     * x, y, z values, one triple per face index.
			     */
				vertices = new float[vIndices.size() * 3];
				
				// Starts at -1 because it is pre-incremented before each write.
				int counter = -1;
			    for (int i = 0; i < vIndices.size(); i++) {
			        // Vertex k occupies vList[3k..3k+2]. For example, face index 2 reads entries
			        // 6, 7 and 8.
			        int q = vIndices.get(i) * 3;
			        vertices[++counter] = vList.get(q++);
			        vertices[++counter] = vList.get(q++);
			        vertices[++counter] = vList.get(q);
			    }
			    } catch (IOException e) {
			        e.printStackTrace();
			    }
				    
				initializeObjBuffer();
				
			    //Log which kinds of vertex data were found
			    Log.d("Defining shaders used...", "Texture=" + vt + " Normals=" + vn);
			    
			    /**
			     * This is where the shaders for the point light
			     * are finally linked.
			     */				    
			    mPointProgramHandle = ShaderHelper.CreateandLink("pointvertexshader",
															"pointfragmentshader", ctx, vertexShaderCode, fragmentShaderCode, mPointProgramHandle, 
															new String[] {"a_Position"}, null);
				
				//load point shader locations
			    pointMVPMatrixHandle = GLES20.glGetUniformLocation(mPointProgramHandle, "u_MVPMatrix");
				pointPositionHandle = GLES20.glGetAttribLocation(mPointProgramHandle, "a_Position");
		
		
		
}//constructor
		
		/**
		  * This handles drawing the point light that will represent the "sun"
		  * moving in the scene. This method takes a float matrix.
		  */
		public void drawLight(final float[] modelMatrix) 
		 { 	
			 //Use program.Tell gl to tell the program.
			 GLES20.glUseProgram(mPointProgramHandle);
	 
			 //pass in the combined matrix.
			 GLES20.glUniformMatrix4fv(pointMVPMatrixHandle, 1, false, modelMatrix, 0);

		     //Enable a handle to point vertices.
		     GLES20.glEnableVertexAttribArray(pointPositionHandle);
		             
		     //Pass in the position information
		     GLES20.glVertexAttribPointer(pointPositionHandle, 3, GLES20.GL_FLOAT, false, 
		     		    	0, vertexBuffer);   


		     // Vertices were expanded once per face index, so the draw count is indices.length and
		     // no index buffer is used. Faces are assumed to be triangles.
		     GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, indices.length);
		    
		     //Disable handle
		     GLES20.glDisableVertexAttribArray(pointPositionHandle);  
		 }
	

	/**
	 * Both vertices and indices must already be filled before this is called.
	 */
	private void initializeObjBuffer(){
			    //capacity is number of _bytes_ that buffer can hold
			//.........Vertex.......
			    ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
			    // GL reads direct buffers in native byte order.
			    vbb.order(ByteOrder.nativeOrder());
			    vertexBuffer = vbb.asFloatBuffer();
			    vertexBuffer.put(vertices);
			    // Rewinds so GL reads from the first float.
			    vertexBuffer.position(0);
			
			//........indices........
			    ByteBuffer ibb = ByteBuffer.allocateDirect(indices.length * 3);
			    ibb.order(ByteOrder.nativeOrder());
			    indexBuffer = ibb.asShortBuffer();
			    indexBuffer.put(indices);
			    indexBuffer.position(0);
			}		
}
