/*
 * Copies one file from the app's assets to a file path, reporting success as a boolean.
 */
package com.telrovik.util;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

//主要为了复制asset资源文件
public class AssetCopier {
	public static boolean copyAsset(Context context, String srcPath,
			String dst) {
		InputStream asset = null;
		OutputStream output = null;
		try {
			asset = context.getAssets().open(srcPath);
			output = new FileOutputStream(dst);

			int bytes;
			byte[] buffer = new byte[1024];
			// Copies in blocks of up to 1024 bytes until read returns -1 at end of stream.
			while ((bytes = asset.read(buffer)) > 0) {
				output.write(buffer, 0, bytes);
			}
			return true;
		} catch (Exception e) {
			com.telrovik.log.ErrorLogger.log(e);
			// Any exception is logged and reported as false.
			return false;
		} finally {
			// Close errors are ignored so they cannot change the returned result.
			if (asset != null) {
				try {
					asset.close();
				} catch (Exception e) {
				}
			}
			if (output != null) {
				try {
					output.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
