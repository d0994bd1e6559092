/*
 * Resizes a bitmap to a requested width and height by building a scale matrix from target over
 * source size and resampling with filtering.
 */
package com.tutorial.blenderimporter;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

public class BitmapUtils {
	//scales the bitmap to the given width and height
	public static Bitmap scaleBitmap(Bitmap b , int scaledWidth, int scaledHeight)  
	{  
		Bitmap bitmap = b.copy(Bitmap.Config.RGB_565, true);
		int w = bitmap.getWidth();  
		int h = bitmap.getHeight(); 

		// For example, a 256 by 128 source scaled to 512 by 512 gives factors 2.0 and 4.0.
		float scaleWidth = ((float) scaledWidth) / w;  
		float scaleHeight = ((float) scaledHeight) / h;  

		Matrix matrix = new Matrix();  
		matrix.postScale(scaleWidth, scaleHeight);
		b.setDensity(DisplayMetrics.DENSITY_DEFAULT);
		return Bitmap.createBitmap(b, 0, 0, w, h, matrix, true); 
	}  
}
