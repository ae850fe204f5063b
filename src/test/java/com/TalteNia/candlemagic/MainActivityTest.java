/*
 * Drives MainActivity through Phone commands and matches parts of the status line each command
 * returns: flame frame, candle frame, background, open dialog and finishing flag. Shadows check
 * what that line cannot show, namely sensor listener registration and the MediaRecorder's state.
 * ShadowMicrophone's static level and read count take the place of sound.
 */
package com.TalteNia.candlemagic;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaRecorder;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * JUnit makes a new instance for each test, so every test gets a fresh Phone and must call
	 * start() first.
	 */
	Phone phone = new Phone();

	void shows(String command, String expected) {
		assertThat(phone.play(command), containsString(expected));
	}

	@Test
	public void startShowsUprightFlameAndListens() {
		assertThat(phone.start(), containsString("flame=candle_1 candle=candle115 background=none"));
		assertTrue(shadowOf(phone.sensorManager).hasListener(phone.activity));
		assertEquals(ShadowMediaRecorder.STATE_RECORDING,
				shadowOf(phone.activity.soundmeter.recorder).getState());
	}

	@Test
	public void tiltPicksFrameInEachBranchAndKeepsItOutsideThem() {
		phone.start();
		shows("tilt 0 5", "flame=candle_6");
		shows("tilt 0 -5", "flame=candle_13");
		shows("tilt 3.6 0", "flame=fr3");
		shows("tilt -3 0", "flame=fl3");
		// Tilt 20,20 falls in no branch, so fl3 from the line before must stay; this check depends
		// on that order.
		shows("tilt 20 20", "flame=fl3");
	}

	@Test
	public void tappingCandleCyclesItsColours() {
		phone.start();
		shows("tap ivcandle", "candle=candle116");
		shows("tap ivcandle", "candle=candle117");
		shows("tap ivcandle", "candle=candle118");
		shows("tap ivcandle", "candle=candle115");
	}

	@Test
	public void tappingFlamePutsItOutThenRelightsIt() {
		phone.start();
		phone.play("tap ivcandlefire");
		shows("tilt 0 0", "flame=smoke12");
		// The trailing space stops smoke1 from also matching smoke10, smoke11 or smoke12.
		shows("wait 50", "flame=smoke1 ");
		shows("wait 1000", "flame=smoke12");
		phone.play("tap ivcandlefire");
		shows("tilt 2 0", "flame=fr2");
	}

	@Test
	public void blowingPutsFlameOutButQuieterSoundDoesNot() {
		phone.start();
		phone.play("tilt 0 0");
		phone.play("sound 20000");
		// Reset after the level is set so the count covers only the wait; six reads in 600 ms
		// means the activity samples about every 100 ms.
		ShadowMicrophone.reads = 0;
		shows("wait 600", "flame=candle_11");
		assertEquals(6, ShadowMicrophone.reads);
		// At the 2700 divisor, 20000 gives about 7.4 and 30000 about 11.1, so the blow-out
		// threshold must lie between them.
		phone.play("sound 30000");
		shows("wait 250", "flame=smoke1 ");
		shows("wait 1000", "flame=smoke12");
	}

	@Test
	public void colourPickerOkPaintsBackgroundAndCancelDoesNot() {
		phone.start();
		shows("tap ivbg", "dialog=\"Pick Background Color\"");
		HSVColorPickerDialog picker = (HSVColorPickerDialog) phone.dialog();
		assertArrayEquals(new int[] { 210, 67, 80 }, new int[] { picker.sliders[0].getProgress(),
				picker.sliders[1].getProgress(), picker.sliders[2].getProgress() });
		phone.play("slide 0 0");
		phone.play("slide 1 100");
		phone.play("slide 2 100");
		shows("ok", "background=#FF0000");
		assertEquals(Color.RED, ((ColorDrawable) phone.activity.relSelectColor.getBackground()).getColor());
		phone.play("tap ivbg");
		phone.play("slide 0 240");
		String line = phone.play("cancel");
		// Cancel leaves the red from before, and the missing dialog field shows the dialog has
		// closed.
		assertThat(line, containsString("background=#FF0000"));
		assertThat(line, not(containsString("dialog")));
	}

	@Test
	public void backReleasesMicrophoneAndFinishes() {
		phone.start();
		MediaRecorder recorder = phone.activity.soundmeter.recorder;
		shows("back", "finished");
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
		// Back released the microphone and set the recorder to null, so any level now reads as 0.
		phone.play("sound 32767");
		assertEquals(0, phone.activity.soundmeter.getAmplitude(), 0);
	}

	@Test
	public void pauseStopsTiltAndMicrophoneUntilReturn() {
		phone.start();
		shows("tilt 3 0", "flame=fr3");
		MediaRecorder recorder = phone.activity.soundmeter.recorder;
		phone.play("home");
		assertFalse(shadowOf(phone.sensorManager).hasListener(phone.activity));
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
		// The sensor listener is gone while paused, so this tilt is ignored and fr3 stays.
		shows("tilt -3 0", "flame=fr3");
		// Set while paused, this sound is only heard once return reopens the microphone; the 250
		// ms wait below then blows the flame out.
		phone.play("sound 30000");
		phone.play("return");
		shows("tilt -3 0", "flame=fl3");
		shows("wait 250", "flame=smoke1 ");
	}
}
