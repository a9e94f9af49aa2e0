package cn.fenviren.update;

import com.lidroid.xutils.a_2;
import cn.fenviren.util.CacheUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public  class StreamDownloader extends com.lidroid.xutils.bitmap.b.b {


	@Override
	public long a(String uri, OutputStream stream, a_2.a<?> callBackHandler) {
		long result = -1;
		if (callBackHandler == null || callBackHandler.d()
				|| callBackHandler.a() == null) return result;

		URLConnection urlConnection = null;
		InputStream inStream = null;
		com.lidroid.xutils.a.e.b();
		long fileLen = 0;
		try {
			if (uri.startsWith("/")) {
				FileInputStream fileInputStream = new FileInputStream(uri);
				fileLen = fileInputStream.available();
				inStream = new BufferedInputStream(fileInputStream);
				result = System.currentTimeMillis() + b();
			} else if (uri.startsWith("assets/")) {
				InputStream inputStream = a().getAssets().open(uri.substring(7, uri.length()));
				fileLen = inputStream.available();
				inStream = new BufferedInputStream(inputStream);
				result = Long.MAX_VALUE;
			} else {
				URL url = new URL(uri);
				urlConnection = url.openConnection();
				urlConnection.setConnectTimeout(c());
				urlConnection.setReadTimeout(d());
				urlConnection.setRequestProperty("User-Agent", CacheUtils.getUserAgent(a()));
				inStream = new BufferedInputStream(urlConnection.getInputStream());
				result = urlConnection.getExpiration();
				result = result < System.currentTimeMillis() ? System.currentTimeMillis() + b() : result;
				fileLen = urlConnection.getContentLength();
			}

			if (callBackHandler.d() || callBackHandler.a() == null) return -1;

			if (!read(inStream, stream, callBackHandler, fileLen)) return -1;
		} catch (Throwable e) {
			result = -1;
			com.lidroid.xutils.a.d.a(e.getMessage(), e);
		} finally {
			com.lidroid.xutils.a.c.a(inStream);
		}

		return result;
	}

	// 返回 false 表示复制过程中任务已被取消
	private boolean read(InputStream inStream, OutputStream outStream,
					  a_2.a<?> callBackHandler, long totalLen) throws IOException {
		long currCount = 0;

		byte[] buffer = new byte[4096];
		int len;
		BufferedOutputStream outputStream = new BufferedOutputStream(outStream);
		while ((len = inStream.read(buffer)) != -1) {
			outputStream.write(buffer, 0, len);
			currCount += len;
			if (callBackHandler.d() || callBackHandler.a() == null) return false;
			callBackHandler.a(totalLen, currCount);
		}
		outputStream.flush();
		return true;
	}

}
