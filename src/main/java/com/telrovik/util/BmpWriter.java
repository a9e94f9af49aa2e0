package com.telrovik.util;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

//把一个Bitmap写为BMP
public class BmpWriter {
	/**
	 * Writes the bitmap as an uncompressed 24-bit BMP: a 14-byte file header, a 40-byte DIB
	 * header, then the pixel rows. Returns false on a null argument or an I/O error, true once the
	 * file is written.
	 */
	public static boolean saveBitmap(Bitmap orbmp, String path) {
		if (orbmp == null) {
			return false;
		}
		if (path == null) {
			return false;
		}
		int width = orbmp.getWidth(); // 获取位图的宽
		int height = orbmp.getHeight(); // 获取位图的高
		boolean isNeedFillPixel = false;
		int fillPixelSize = 0; // 每一行需要填充的字节数
		byte[] filledPixelBytesPerRow = null;
		if (needsPadding(width)) {
			isNeedFillPixel = true;
			// Each row of 3-byte pixels is padded to a multiple of 4 bytes. Example: width 10
			// gives 30 bytes, so each row gets 2 extra 0xFF bytes.
			fillPixelSize = 4 - (width * 3 % 4); // 每一行需要填充的字节数
			filledPixelBytesPerRow = new byte[fillPixelSize];
			for (int i = 0; i < filledPixelBytesPerRow.length; i++) {
				filledPixelBytesPerRow[i] = (byte) 255; // 填充字节全部填成0xFF
			}
		}
		int size = width * height;
		int pixels[] = new int[size];
		// Example: a 10x2 image gives 10*2*3 = 60 pixel bytes plus 2*2 = 4 padding bytes, so
		// 64. With the 54 header bytes the file is 118 bytes.
		int bitmapDataSize = pixels.length * 3 + (height * fillPixelSize); // 位图内容的数据大小为
																				// 像素数据大小＋每一行填充的字节数*行数
		int fileSize = 54 + bitmapDataSize;
		// Pixels are filled row-major as ARGB ints, with the row stride equal to width.
		orbmp.getPixels(pixels, 0, width, 0, 0, width, height);
		// BMP文件的数组
		ByteBuffer fileContent = ByteBuffer.allocate(fileSize);
		try {
			fileContent.put((byte) 'B');
			fileContent.put((byte) 'M');
			fileContent.put(intToBytes(fileSize));
			fileContent.put(shortToBytes((short) 0));
			fileContent.put(shortToBytes((short) 0));
			// The pixel data starts after the 14 + 40 header bytes, at offset 54.
			fileContent.put(intToBytes(54));
			// DIB头
			fileContent.put(intToBytes(40)); // DIB头的字节数40
			fileContent.put(intToBytes(width));// 位图宽度
			// A positive height means rows are stored bottom-up, which matches the loop below.
			fileContent.put(intToBytes(height));// 位图高度
			fileContent.put(shortToBytes((short) 1)); // 颜色平面数，固定为1
			fileContent.put(shortToBytes((short) 24)); // 每个像素的位数，24(bit)
			fileContent.put(intToBytes(0)); // 指定是否压缩，0不压缩
			fileContent.put(intToBytes(bitmapDataSize)); // 位图数据的准确大小，即位图内容的数据
			// 大小，包括每一行填充的字节数
			fileContent.put(intToBytes(0)); // 水平像素每米长度
			fileContent.put(intToBytes(0)); // 垂直像素每米长度
			fileContent.put(intToBytes(0)); // 指定调色板的颜色数，0是使用默认值
			fileContent.put(intToBytes(0)); // 指定所有颜色都是重要颜色
			int trace = width;
			for (int row = height; row > 0; row--) {
				// BMP的像素数据从最后一行开始存储
				int start = (row - 1) * trace;
				int end = row * trace;
				// start is always a multiple of width, so isRowBoundary is true only on the last
				// pixel of each row.
				for (int index = start; index < end; index++) {
					// The low byte goes first, so each ARGB int is written as blue, green, red,
					// and alpha is dropped.
					fileContent.put(rgbToBytes(pixels[index]));
					// 如果有需要在每一行结束之后进行填充
					if (isNeedFillPixel)
						if (isRowBoundary(width, index))
							fileContent.put(filledPixelBytesPerRow);
				}
			}
			FileOutputStream fout = new FileOutputStream(path);
			try {
				fout.write(fileContent.array());
			} finally {
				fout.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	private static boolean isRowBoundary(int width, int index) {
		return (index + 1) % width == 0;
	}

	private static boolean needsPadding(int width) {
		return (width % 4) > 0;
	}

	// int ->字节数组 小端序
	private static byte[] intToBytes(int value) throws IOException {
		byte[] res = new byte[4];
		res[0] = (byte) (0xFF & value);// 最低位
		res[1] = (byte) ((0xFF00 & value) >> 8);// 次低位
		res[2] = (byte) ((0xFF0000 & value) >> 16);// 次高位
		// The >> sign-extends, but the byte cast keeps only the low 8 bits, so the top byte still
		// comes out right.
		res[3] = (byte) ((0xFF000000 & value) >> 24);// 最高位
		return res;
	}

	// rgb颜色值->字节数组 小端序
	private static byte[] rgbToBytes(int value) throws IOException {
		byte[] res = new byte[3];
		res[0] = (byte) (0xFF & value);// 最低位
		res[1] = (byte) ((0xFF00 & value) >> 8);// 次低位
		res[2] = (byte) ((0xFF0000 & value) >> 16);// 次高位
		return res;
	}

	// short ->字节数组 小端序
	private static byte[] shortToBytes(short value) throws IOException {
		byte[] res = new byte[2];
		res[0] = (byte) (0xFF & value);// 最低位
		res[1] = (byte) ((0xFF00 & value) >> 8);// 次低位
		return res;
	}
}
