/*
 * Records microphone audio as AMR narrowband at 8000 Hz into a file under the app's voice
 * directory. Each instance owns one MediaRecorder: start configures and starts it, and stop stops
 * and releases it, so an instance records once. getMaxAmplitude can be polled while recording to
 * drive a level display.
 */
package cn.fenviren.util;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

public class VoiceRecorder {

    private static int sampleRate = 8000;
    private static int outputFormatValue = 2;
    private static int audioEncoderValue = 2;

	final MediaRecorder recorder = new MediaRecorder();
	final String filePath;

	public VoiceRecorder(Context context, String path) {
		filePath = resolvePath(context,path);
	}

	/**
	 * A name with no dot gets ".amr" appended, so "msg1" becomes "msg1.amr" in the voice
	 * directory.
	 */
	private String resolvePath(Context context, String file) {
		if (!file.contains("."))
			file = file + ".amr";
		return FileUtils.getVoiceDir(context) + file;
	}

	public void start() throws IOException {
		String state = android.os.Environment.getExternalStorageState();
		if (!state.equals(android.os.Environment.MEDIA_MOUNTED)) {
			throw new IOException("SD Card is not mounted,It is  " + state + ".");
		}

		// Missing parent folders are created; if they can't be, an IOException is thrown before
		// the recorder is touched.
		File directory = new File(filePath).getParentFile();
		if (!directory.exists() && !directory.mkdirs()) {
			throw new IOException("Path to file could not be created");
		}

		// MediaRecorder needs the source, then the output format, then the encoder and file, all
		// set before prepare and start.
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setAudioSamplingRate(sampleRate);
        recorder.setOutputFile(filePath);
        recorder.prepare();
        recorder.start();
	}

	public void stop()  throws IOException {

		// stop throws when no valid audio was captured yet; the recorder is released either way
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			throw new IOException(e);
		} finally {
			recorder.release();
		}

	}

	public double getMaxAmplitude()
	{
		if (recorder != null)
			return  (recorder.getMaxAmplitude());
		else
			return 0;

	}

}
