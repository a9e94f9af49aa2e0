/*
 * Copies an image source into a stream supplied by the xUtils bitmap loader, picking the source by
 * the uri's form: an absolute file path, an "assets/" entry, or otherwise a URL. downloadToStream
 * opens the source, takes a length for progress and works out the cache expiry it returns. read
 * then copies the data in 4 KB chunks, reporting progress and stopping once the load task is
 * cancelled or has lost its view.
 */
package cn.fenviren.update;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.download.Downloader;
import com.lidroid.xutils.util.IOUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.util.OtherUtils;
import cn.fenviren.util.CacheUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public  class StreamDownloader extends Downloader {


	@Override
	public long downloadToStream(String uri, OutputStream stream, BitmapUtils.BitmapLoadTask<?> callBackHandler) {
		// -1 tells the caller that the load failed or was cancelled; any other value is an expiry
		// time in milliseconds.
		long result = -1;
		if (callBackHandler == null || callBackHandler.isCancelled()
				|| callBackHandler.getTargetContainer() == null) return result;

		URLConnection urlConnection = null;
		InputStream inStream = null;
		OtherUtils.trustAllHttpsURLConnection();
		long fileLen = 0;
		try {
			if (uri.startsWith("/")) {
				FileInputStream fileInputStream = new FileInputStream(uri);
				// On a freshly opened file, available() gives the bytes readable without blocking,
				// and that count is used as the progress total.
				fileLen = fileInputStream.available();
				inStream = new BufferedInputStream(fileInputStream);
				result = System.currentTimeMillis() + getDefaultExpiry();
			} else if (uri.startsWith("assets/")) {
				// substring(7) strips the 7-character "assets/" prefix, so "assets/img/a.png"
				// opens "img/a.png" from the APK's assets.
				InputStream inputStream = getContext().getAssets().open(uri.substring(7, uri.length()));
				fileLen = inputStream.available();
				inStream = new BufferedInputStream(inputStream);
				result = Long.MAX_VALUE;
			} else {
				URL url = new URL(uri);
				urlConnection = url.openConnection();
				urlConnection.setConnectTimeout(getDefaultConnectTimeout());
				urlConnection.setReadTimeout(getDefaultReadTimeout());
				urlConnection.setRequestProperty("User-Agent", CacheUtils.getUserAgent(getContext()));
				inStream = new BufferedInputStream(urlConnection.getInputStream());
				result = urlConnection.getExpiration();
				// getExpiration is 0 when the response carries no expiry, which is earlier than
				// now, so such responses get now plus the default expiry.
				result = result < System.currentTimeMillis() ? System.currentTimeMillis() + getDefaultExpiry() : result;
				// This is -1 when the server sends no length, and it is passed unchanged to
				// updateProgress as the total.
				fileLen = urlConnection.getContentLength();
			}

			// Checked again here because opening the source can block for up to the connect and
			// read timeouts.
			if (callBackHandler.isCancelled() || callBackHandler.getTargetContainer() == null) return -1;

			if (!read(inStream, stream, callBackHandler, fileLen)) return -1;
		} catch (Throwable e) {
			result = -1;
			LogUtils.e(e.getMessage(), e);
		} finally {
			// Only the input is closed; the output stream belongs to the caller.
			IOUtils.closeQuietly(inStream);
		}

		return result;
	}

	// 返回 false 表示复制过程中任务已被取消
	private boolean read(InputStream inStream, OutputStream outStream,
					  BitmapUtils.BitmapLoadTask<?> callBackHandler, long totalLen) throws IOException {
		long currCount = 0;

		byte[] buffer = new byte[4096];
		int len;
		BufferedOutputStream outputStream = new BufferedOutputStream(outStream);
		while ((len = inStream.read(buffer)) != -1) {
			outputStream.write(buffer, 0, len);
			currCount += len;
			// Cancellation is checked after each chunk, and returning here skips the final flush.
			if (callBackHandler.isCancelled() || callBackHandler.getTargetContainer() == null) return false;
			callBackHandler.updateProgress(totalLen, currCount);
		}
		outputStream.flush();
		return true;
	}

}
