/*
 * Keeps a microphone open between start() and stop() only to sample its peak level. A null
 * recorder marks both the stopped state and a failed start, so getAmplitude() then gives 0 and
 * stop() does nothing.
 */
package com.TalteNia.candlemagic;

import java.io.IOException;

import android.media.MediaRecorder;
import android.util.Log;

/** The microphone's level, read through a MediaRecorder that keeps nothing. */
public class SoundMeter {

	MediaRecorder recorder;

	public void start() {
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile("/dev/null");
		try {
			recorder.prepare();
			recorder.start();
		} catch (IOException e) {
			Log.e("SoundMeter", "microphone not opened", e);
			recorder.release();
			recorder = null;
		}
	}

	/** The loudest sound since the last call: 32767, full scale, is about 12. */
	public double getAmplitude() {
		// Example: a peak of 27000 gives 10.0.
		return recorder == null ? 0 : recorder.getMaxAmplitude() / 2700.0;
	}

	public void stop() {
		if (recorder != null) {
			recorder.stop();
			recorder.release();
			recorder = null;
		}
	}
}
