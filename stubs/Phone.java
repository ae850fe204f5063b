// The phone's stand-in: Robolectric plays its screen, accelerometer, clock and keys for MainActivity.
package com.TalteNia.candlemagic;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class Phone {

	ActivityController<MainActivity> controller;
	MainActivity activity;
	SensorManager sensorManager;
	Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	float[] reading = { 0, 0, 9.8f };

	@Test
	public void run() {
		System.out.println(start());
		for (String command : System.getProperty("phone", "").split(";")) {
			if (!command.isBlank()) {
				System.out.println(play(command.trim()));
			}
		}
	}

	public String start() {
		ShadowMicrophone.level = 0;
		controller = Robolectric.buildActivity(MainActivity.class);
		activity = controller.get();
		sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensorManager).addSensor(accelerometer);
		controller.setup();
		return status("start");
	}

	public String play(String command) {
		String[] word = command.split("\\s+");
		switch (word[0]) {
		case "tilt":
			// Z stays 9.8 at every tilt, while on a real phone gravity shifts between the axes as
			// it tilts.
			reading = new float[] { Float.parseFloat(word[1]), Float.parseFloat(word[2]), 9.8f };
			report();
			break;
		case "sound":
			ShadowMicrophone.level = Integer.parseInt(word[1]);
			break;
		case "wait":
			int ms = Integer.parseInt(word[1]);
			// A reading goes out only on every full 200 ms of a wait, while a real accelerometer
			// keeps reporting by itself.
			for (int t = 200; t <= ms; t += 200) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
				report();
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms % 200));
			break;
		case "tap":
			int id = activity.getResources().getIdentifier(word[1], "id", activity.getPackageName());
			// Only ACTION_DOWN is sent, without the ACTION_UP that a real tap also delivers.
			activity.findViewById(id).dispatchTouchEvent(
					MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			break;
		case "slide":
			((SeekBar) ((ViewGroup) shadowOf(dialog()).getView()).getChildAt(Integer.parseInt(word[1])))
					.setProgress(Integer.parseInt(word[2]));
			break;
		case "ok":
			dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			break;
		case "cancel":
			dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			break;
		case "home":
			controller.pause().stop();
			break;
		case "return":
			controller.restart().resume();
			break;
		case "back":
			activity.onBackPressed();
			break;
		default:
			throw new IllegalArgumentException("unknown command: " + command);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return status(command);
	}

	void report() {
		shadowOf(sensorManager).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, reading).build());
	}

	AlertDialog dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	String frame(Drawable drawable) {
		return activity.getResources().getResourceEntryName(shadowOf(drawable).getCreatedFromResId());
	}

	String status(String command) {
		Drawable background = activity.rlcandle.getBackground();
		return command + " -> flame=" + frame(activity.ivflame.getDrawable())
				+ " candle=" + frame(activity.ivcandle.getBackground())
				+ " background=" + (background instanceof ColorDrawable
						? String.format("#%06X", ((ColorDrawable) background).getColor() & 0xFFFFFF) : "none")
				+ (dialog() != null ? " dialog=\"" + shadowOf(dialog()).getTitle() + "\"" : "")
				+ (activity.isFinishing() ? " finished" : "");
	}
}
