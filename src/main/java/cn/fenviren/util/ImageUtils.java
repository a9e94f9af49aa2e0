/*
 * Turns a bitmap into a round image cut from its middle square.
 */
package cn.fenviren.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Image helpers.
 */
public class ImageUtils {

	/** The head image as a circle: the largest one in the middle of the bitmap. */
	public static Bitmap toHeaderBitmap(Bitmap bitmap) {
		// Side of the square; for a 200 by 300 bitmap it is 200.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap header = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		android.graphics.Matrix shift = new android.graphics.Matrix();
		// Moves the bitmap so that its centre meets the square's; for 200 by 300 the shift is 0
		// across and 50 up.
		shift.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
		shader.setLocalMatrix(shift);
		paint.setShader(shader);
		// Pixels outside the circle stay transparent, because the new ARGB_8888 bitmap starts
		// cleared.
		new Canvas(header).drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return header;
	}
}
