// The phone's microphone, a stand-in: Robolectric's MediaRecorder keeps its state but hears nothing.
package com.TalteNia.candlemagic;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

@Implements(MediaRecorder.class)
public class ShadowMicrophone extends ShadowMediaRecorder {

	/** The sound now reaching the microphone, 0..32767. */
	public static int level;
	public static int reads;

	@Implementation
	protected int getMaxAmplitude() {
		reads++;
		// Returns level on every call, while MediaRecorder returns the peak since the previous
		// call.
		return level;
	}
}
