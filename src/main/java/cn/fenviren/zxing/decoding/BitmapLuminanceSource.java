/*
 * Converts each pixel of a bitmap to one grey byte when the object is built, then serves single
 * rows or the whole array to ZXing.
 */
package cn.fenviren.zxing.decoding;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * The grey levels of a bitmap, for decoding a code from an image file.
 */
public class BitmapLuminanceSource extends LuminanceSource {

	private final byte[] luminances;

	public BitmapLuminanceSource(Bitmap bitmap) {
		super(bitmap.getWidth(), bitmap.getHeight());
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		luminances = new byte[pixels.length];
		for (int i = 0; i < pixels.length; i++) {
			int r = (pixels[i] >> 16) & 0xff;
			int g = (pixels[i] >> 8) & 0xff;
			int b = pixels[i] & 0xff;
			// Grey is (r + 2g + b) / 4, which counts green twice and ignores alpha; for r 200, g
			// 100 and b 40 it is 110.
			luminances[i] = (byte) ((r + 2 * g + b) / 4);
		}
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		// A row buffer that is missing or too short is replaced, so callers must use the returned
		// array.
		if (row == null || row.length < getWidth()) {
			row = new byte[getWidth()];
		}
		System.arraycopy(luminances, y * getWidth(), row, 0, getWidth());
		return row;
	}

	@Override
	public byte[] getMatrix() {
		// The field itself is returned, not a copy, so a caller that changes it changes this
		// source.
		return luminances;
	}
}
