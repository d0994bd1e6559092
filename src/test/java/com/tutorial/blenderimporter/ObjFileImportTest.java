/*
 * Tests the OBJ loaders and ShaderHelper against small files written into the objImporter folder.
 * Each test writes an .obj, and sometimes an .mtl. It then builds a loader and reads its public
 * results: the vertices array, the vt and vn flags, and the texture, normal and colour buffers. A
 * 4 by 4 PNG named t.png is written before every test so that textured models can make a texture.
 * Native graphics mode lets the bitmap really encode and decode.
 */
package com.tutorial.blenderimporter;

import android.content.Context;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.FloatBuffer;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ObjFileImportTest {

	/**
	 * Four positions, three texture coordinates and two normals. OBJ indices start at 1, so the
	 * face "2 3 4" gives (1,0,0), (0,1,0), (0,0,1).
	 */
	private static final String VERTICES = "v 0 0 0\nv 1 0 0\nv 0 1 0\nv 0 0 1\nvt 0 0\nvt 1 0\nvt 0 1\nvn 0 0 1\nvn 1 0 0\n";

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void writeImage() throws IOException {
		// mkdirs is needed because nothing else in this class creates the folder.
		TestSupport.folder().mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(TestSupport.folder(), "t.png"))) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void eachFaceFormGivesItsVerticesAndPicksItsShaderPair() throws IOException {
		// face line, has vt, has vn, x of the first normal
		Object[][] forms = { { "f 2 3 4", false, false, 0f }, { "f 2/1 3/2 4/3", true, false, 0f },
				{ "f 2/1/2 3/2/2 4/3/2", true, true, 1f }, { "f 2//1 3//1 4//1", false, true, 0f } };
		for (Object[] form : forms) {
			write("m.obj", VERTICES + form[0] + "\n");
			// The same file name is rewritten on each pass, and each new loader reads it from
			// disk.
			ObjFileImport model = new ObjFileImport(context, "m.obj", "t.png");
			assertArrayEquals((String) form[0], new float[] { 1, 0, 0, 0, 1, 0, 0, 0, 1 }, model.vertices, 0f);
			assertEquals((String) form[0], form[1], model.vt);
			assertEquals((String) form[0], form[2], model.vn);
			if (model.vt) {
				float[] uv = new float[6];
				// duplicate() reads the coordinates without moving the model's own buffer
				// position.
				model.textureBuffer.duplicate().get(uv);
				assertArrayEquals(new float[] { 0, 0, 1, 0, 0, 1 }, uv, 0f);
				// A texture id of 0 would mean no texture was made.
				assertNotEquals(0, model.texID);
			}
			if (model.vn) {
				assertEquals((Float) form[3], model.normalBuffer.get(0), 0f);
			}
		}
	}

	@Test
	public void shaderPairsDeclareWhatIsBoundAndLookedUp() {
		// Each row holds a vertex shader name, a fragment shader name, and the variables that the
		// two sources together must declare.
		String[][] pairs = {
				{ "vertexshadercode", "colorarrayshader", "vPosition a_Color uMVPMatrix" },
				{ "normalsvertexshadercode", "fragmentshadercode", "vPosition a_Color a_normal uMVPMatrix mLightPos" },
				{ "texturevertexshader", "texturefragmentshader", "vPosition a_Color a_texCoord uMVPMatrix s_texture" },
				{ "texturenormalvertexshader", "texturenormalfragmentshader",
						"vPosition a_Color a_texCoord a_normal uMVPMatrix s_texture mLightPos" },
				{ "pointvertexshader", "pointfragmentshader", "a_Position u_MVPMatrix" } };
		for (String[] pair : pairs) {
			String code = ShaderHelper.getVertexShader(pair[0], context) + ShaderHelper.getFragmentShader(pair[1], context);
			for (String name : pair[2].split(" ")) {
				// (?s) lets . cross newlines. Requiring "attribute" or "uniform", a type word, the
				// name and ";" means the name must be declared, not just used.
				assertTrue(pair[0] + " lacks " + name, code.matches("(?s).*\\b(attribute|uniform) \\w+ " + name + ";.*"));
			}
		}
	}

	@Test
	public void usemtlColoursFacesFromTheMtlAndAMaterialWithoutNiIsOpaque() throws IOException {
		// Red and Blue have Ni, Green has none. The first face comes before any usemtl line, yet
		// it is expected in Red.
		write("m.mtl", "newmtl Red\nKd 0.8 0.1 0.1\nNi 0.5\nnewmtl Green\nKd 0.1 0.9 0.1\nnewmtl Blue\nKd 0.1 0.2 0.8\nNi 0.7\n");
		write("m.obj", VERTICES + "f 2 3 4\nusemtl Green\nf 2 3 4\nusemtl Blue\nf 2 3 4\n");
		ObjFileImport model = new ObjFileImport(context, "m.obj", "none.png");

		// Vertex 0 is on the first face, vertex 3 on the second and vertex 8 on the third, so each
		// face is checked once.
		assertArrayEquals(new float[] { 0.8f, 0.1f, 0.1f, 0.5f }, colour(model, 0), 0f);
		assertArrayEquals(new float[] { 0.1f, 0.9f, 0.1f, 1f }, colour(model, 3), 0f);
		assertArrayEquals(new float[] { 0.1f, 0.2f, 0.8f, 0.7f }, colour(model, 8), 0f);
	}

	@Test
	public void aMissingModelFallsBackToCubeObj() throws IOException {
		// A missing model name makes the loader read cube.obj from the folder; "f 1 2 3" gives the
		// first three positions.
		write("cube.obj", VERTICES + "f 1 2 3\n");
		ObjFileImport model = new ObjFileImport(context, "gone.obj", "t.png");
		assertEquals("cube.obj", model.thisObj);
		assertArrayEquals(new float[] { 0, 0, 0, 1, 0, 0, 0, 1, 0 }, model.vertices, 0f);
	}

	@Test
	public void withoutItsImageATexturedModelIsDrawnInThePlainColour() throws IOException {
		write("m.obj", VERTICES + "f 2/1 3/2 4/3\n");
		File missing = new File(TestSupport.folder(), "none.png");
		// A missing image makes loadTexture throw, but building the model must not throw. It turns
		// vt off and draws in the plain colour.
		assertThrows(RuntimeException.class, () -> TextureHelper.loadTexture(context, missing));

		ObjFileImport model = new ObjFileImport(context, "m.obj", "none.png");
		assertEquals(false, model.vt);
		assertArrayEquals(new float[] { 0.99f, 0.99f, 0.49f, 1f }, colour(model, 2), 0f);
		// Drawing with an all-zero matrix must not throw when there is no texture.
		model.draw(new float[16]);
	}

	@Test
	public void blankLinesAreSkippedAndQuadsAreSplitIntoTriangles() throws IOException {
		// The blank line comes before the face. The quad 1 2 3 4 becomes triangles (1,2,3) and
		// (1,3,4), and all three loaders are expected to give the same result.
		String quad = VERTICES + "\nf 1 2 3 4\n";
		float[] triangles = { 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1 };
		write("m.obj", quad);
		assertArrayEquals(triangles, new ObjFileImport(context, "m.obj", "t.png").vertices, 0f);
		assertArrayEquals(triangles, new OldObjFileImport(context, "m.obj", "t.png").vertices, 0f);
		write("sphere.obj", quad);
		assertArrayEquals(triangles, new Lighting(context).vertices, 0f);
	}

	@Test
	public void olderFormsLoadATexturedModelWithoutNormals() throws IOException {
		write("m.obj", VERTICES + "f 2/1 3/2 4/3\n");
		assertTrue(new OldObjFileImport(context, "m.obj", "t.png").vt);
		// BackupObjFileImport gets its file name from the currentObj preference. commit() writes
		// at once, before the constructor reads it.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("currentObj", "platform.obj").commit();
		assertTrue(new BackupObjFileImport(context).vt);
	}

	@Test
	public void lightingReadsSphereObjElseCubeObjElseNothing() throws IOException {
		// With the folder holding no model, Lighting gives zero vertices. Then cube.obj is used,
		// and sphere.obj wins once it exists.
		assertEquals(0, new Lighting(context).vertices.length);
		write("cube.obj", VERTICES + "f 1 2 3\n");
		assertArrayEquals(new float[] { 0, 0, 0, 1, 0, 0, 0, 1, 0 }, new Lighting(context).vertices, 0f);
		// One face uses v/vt/vn and the other v//vn; together they must give 6 indices.
		write("sphere.obj", VERTICES + "f 2/1/1 3/2/1 4/3/1\nf 1//2 2//2 3//2\n");
		Lighting lighting = new Lighting(context);
		assertEquals(6, lighting.indices.length);
		assertArrayEquals(new float[] { 1, 0, 0, 0, 1, 0, 0, 0, 1 }, Arrays.copyOf(lighting.vertices, 9), 0f);
	}

	/** The RGBA that the model hands to a_Color for one drawn vertex. */
	private static float[] colour(ObjFileImport model, int vertex) {
		// The colour buffer holds 4 floats per drawn vertex, so a vertex starts at vertex * 4.
		// duplicate() leaves the model's buffer untouched.
		float[] rgba = new float[4];
		((FloatBuffer) model.colorBuffer.duplicate().position(vertex * 4)).get(rgba);
		return rgba;
	}

	private static void write(String name, String text) throws IOException {
		// FileWriter replaces any earlier content of the file.
		try (FileWriter w = new FileWriter(new File(TestSupport.folder(), name))) {
			w.write(text);
		}
	}
}
