/*
 * Shows a candle whose flame image follows the phone's tilt and can be put out by a loud sound or
 * by a tap. Accelerometer events drive onSensorChanged. While the flame is lit it picks a frame
 * from the tilt arrays and starts the 100 ms sound-polling chain, and once the flame is out it
 * plays the smoke sequence. flameLit, blowCount and countersmoke are shared by the sensor
 * callback, the two Handler chains and the touch handler. onResume registers the sensor and starts
 * the SoundMeter, and onPause undoes both and stops polling.
 */
package com.TalteNia.candlemagic;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.TalteNia.candleplay.R;

public class MainActivity extends Activity implements SensorEventListener,
		View.OnTouchListener {

	/**
	 * False once a blow or a tap has put the flame out; onSensorChanged then shows smoke instead
	 * of tilt frames.
	 */
	boolean flameLit = true;

	Handler handlerForSound;
	Handler handlerForSmoke;
	Runnable runableForSound;
	Runnable runableForSmoke;

	Sensor sensor;
	SensorManager sm;
	int sensorX;
	int sensorY;

	ImageView ivselectcolor;
	RelativeLayout rlcandle;
	RelativeLayout relSelectColor;
	ImageView ivcandle;
	ImageView ivcandleFire;

	ImageView ivflame;

	SoundMeter soundmeter;
	double amp = 0;

	/**
	 * Index into changecandle, advanced on each tap of ivcandle.
	 */
	int counter = 0;
	/**
	 * Next smoke frame to show; it is reset to 0 whenever the flame goes out, so the 11-frame
	 * sequence plays again.
	 */
	int countersmoke = 0;
	/**
	 * 0 while lit; a loud reading in senseSound raises it, and a tap sets it to 1.
	 */
	int blowCount = 0;

	/**
	 * Each tilt array holds 11 frames, indexed 0..10 by the truncated reading after negative
	 * values are mapped.
	 */
	int tiltRight[] = { R.drawable.candle_1, R.drawable.fr1, R.drawable.fr2,
			R.drawable.fr3, R.drawable.fr4, R.drawable.fr5, R.drawable.fr6,
			R.drawable.fr7, R.drawable.fr8, R.drawable.fr9, R.drawable.fr10 };

	int tiltLeft[] = { R.drawable.fl1, R.drawable.fl2, R.drawable.fl3,
			R.drawable.fl4, R.drawable.fl5, R.drawable.fl6, R.drawable.fl7,
			R.drawable.fl8, R.drawable.fl9, R.drawable.fl10, R.drawable.fl11 };

	int tiltup[] = { R.drawable.candle_11, R.drawable.candle_10,
			R.drawable.candle_9, R.drawable.candle_8, R.drawable.candle_7,
			R.drawable.candle_6, R.drawable.candle_5, R.drawable.candle_4,
			R.drawable.candle_3, R.drawable.candle_2, R.drawable.candle_1 };

	int tiltdown[] = { R.drawable.candle_11, R.drawable.candle_12,
			R.drawable.candle_12, R.drawable.candle_12, R.drawable.candle_13,
			R.drawable.candle_13, R.drawable.candle_13, R.drawable.candle_13,
			R.drawable.candle_14, R.drawable.candle_14, R.drawable.candle_14 };

	int changecandle[] = { R.drawable.candle115, R.drawable.candle116,
			R.drawable.candle117, R.drawable.candle118 };

	int smoke[] = { R.drawable.smoke1, R.drawable.smoke2, R.drawable.smoke3,
			R.drawable.smoke4, R.drawable.smoke5, R.drawable.smoke6,
			R.drawable.smoke7, R.drawable.smoke8, R.drawable.smoke9,
			R.drawable.smoke10, R.drawable.smoke11 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// Without an accelerometer onResume registers no listener. The flame frames and sound polling
		// then never run, and only animateFlames moves the flame.
		if (sm.getSensorList(Sensor.TYPE_ACCELEROMETER).size() != 0) {
			sensor = sm.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
		}

		ivselectcolor = findViewById(R.id.ivbg);
		ivselectcolor.setOnTouchListener(this);
		
		rlcandle = findViewById(R.id.rlcandle);

		relSelectColor = findViewById(R.id.rlselectcolor);

		ivcandle = findViewById(R.id.ivcandle);
		ivcandle.setOnTouchListener(this);

		ivcandleFire = findViewById(R.id.ivcandlefire);
		ivcandleFire.setOnTouchListener(this);

		ivflame = findViewById(R.id.ivflame);
		animateFlames(ivflame);

		soundmeter = new SoundMeter();

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		// Readings are truncated toward zero, so 9.7 becomes 9 and -0.8 becomes 0; each whole unit
		// of tilt picks one frame.
		sensorX = (int) event.values[0];
		sensorY = (int) event.values[1];

		Log.d("OnsensorChangedX", sensorX + "");
		Log.d("OnsensorChangedY", sensorY + "");

		// Each event while the flame is out posts a smoke tick and sets smoke12. Once countersmoke
		// passes 10 the ticks do nothing, so smoke12 stays.
		if (!flameLit) {
			smoke(ivflame);
			ivflame.setImageResource(R.drawable.smoke12);

		}

		// The flame counts as lit only while flameLit is true and blowCount is 0. blowCount turns
		// 1 when a blow is heard or the flame is tapped.
		if (flameLit && blowCount == 0) {

			// An event starts a 100 ms polling chain on a new Handler unless one is running.
			if (handlerForSound == null) {
				senseSound();
			}

			// Example: x = 0 and y = 9 shows tiltup[9], candle_2.
			if (sensorY >= 0 && sensorY <= 10 && sensorX == 0) {

				ivflame.setImageResource(tiltup[sensorY]);
			} else if (sensorY < 0 && sensorY >= -11 && sensorX == 0) {

				// map -1..-11 onto array indices 0..10
				if (sensorY == -1) {

					sensorY = 0;
				}

				if (sensorY == -2) {

					sensorY = 1;
				}

				if (sensorY == -3) {

					sensorY = 2;
				}

				if (sensorY == -4) {

					sensorY = 3;
				}

				if (sensorY == -5) {

					sensorY = 4;
				}

				if (sensorY == -6) {

					sensorY = 5;
				}

				if (sensorY == -7) {

					sensorY = 6;
				}

				if (sensorY == -8) {

					sensorY = 7;
				}

				if (sensorY == -9) {

					sensorY = 8;
				}

				if (sensorY == -10) {

					sensorY = 9;
				}

				if (sensorY == -11) {

					sensorY = 10;
				}

				// Example: y = -3 becomes index 2 and shows tiltdown[2], candle_12.
				ivflame.setImageResource(tiltdown[sensorY]);

			} else if (sensorX >= 0 && sensorX < 11 && sensorY >= 0
					&& sensorY <= 10 || sensorX >= 0 && sensorX < 11
					&& sensorY < 0 && sensorY >= -11) {

				// Example: x = 4 with y = 2 shows tiltRight[4], fr4.
				ivflame.setImageResource(tiltRight[sensorX]);
			} else if (sensorX < 0 && sensorX >= -11 && sensorY >= 0
					&& sensorY <= 10 || sensorX < 0 && sensorX >= -11
					&& sensorY < 0 && sensorY >= -11) {

				// Same mapping as for y, -1..-11 onto 0..10, so x = -4 shows tiltLeft[3], fl4.
				if (sensorX == -1) {

					sensorX = 0;
				}

				if (sensorX == -2) {

					sensorX = 1;
				}

				if (sensorX == -3) {

					sensorX = 2;
				}

				if (sensorX == -4) {

					sensorX = 3;
				}

				if (sensorX == -5) {

					sensorX = 4;
				}

				if (sensorX == -6) {

					sensorX = 5;
				}

				if (sensorX == -7) {

					sensorX = 6;
				}

				if (sensorX == -8) {

					sensorX = 7;
				}

				if (sensorX == -9) {

					sensorX = 8;
				}

				if (sensorX == -10) {

					sensorX = 9;
				}

				if (sensorX == -11) {

					sensorX = 10;
				}

				// Readings above 10 or below -11 on either axis match no branch and leave the last
				// frame shown.
				ivflame.setImageResource(tiltLeft[sensorX]);

			}

		}

	}

	/**
	 * Each call posts one tick 50 ms ahead on a new Handler. A tick shows smoke[countersmoke],
	 * advances it and calls smoke again, so starting from 0 the 11 frames play over about 550 ms.
	 */
	public void smoke(ImageView iv) {
		handlerForSmoke = new Handler();
		runableForSmoke = new Runnable() {
			public void run() {
				if (countersmoke <= 10) {

					ivflame.setImageResource(smoke[countersmoke]);
					countersmoke++;
					smoke(ivflame);
				}

			}
		};
		handlerForSmoke.postDelayed(runableForSmoke, 50);
	}

	/**
	 * Posts a tick 100 ms ahead on a fresh Handler, and each tick while lit reads the amplitude
	 * and posts the next. handlerForSound stays non-null while the chain runs, which keeps
	 * onSensorChanged from starting a second chain.
	 */
	public void senseSound() {
		handlerForSound = new Handler();
		runableForSound = new Runnable() {
			public void run() {

				// After a blow raises blowCount, this tick sets flameLit to false and stops the
				// loop. The next sensor event then shows smoke.
				flameLit = blowCount == 0;
				if (flameLit) {
					amp = soundmeter.getAmplitude();

					// A reading above 10 counts as a blow and rewinds the smoke sequence for when
					// the flame goes out.
					if (amp > 10) {
						countersmoke = 0;
						blowCount++;
					}

					senseSound();

				} else {
					handlerForSound = null;
				}

			}
		};
		handlerForSound.postDelayed(runableForSound, 100);
	}

	/**
	 * Removes the pending tick of the current runnable. Clearing the field lets the next lit
	 * sensor event start a new chain.
	 */
	public void stopSenseSound() {
		if (handlerForSound != null) {
			handlerForSound.removeCallbacks(runableForSound);
			handlerForSound = null;
		}
	}

	/**
	 * Loads anime_scale_flames and starts it on the given view; the listener's callbacks are
	 * empty, so nothing reacts to its start, repeat or end.
	 */
	public void animateFlames(ImageView iv) {
		Animation animScale = AnimationUtils.loadAnimation(this,
				R.anim.anime_scale_flames);

		animScale.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {

			}
		});
		iv.startAnimation(animScale);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (v.getId()) {
		case R.id.ivbg:
			
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// The dialog opens with the fixed initial color -12285748, and the chosen color
				// fills both rlcandle and relSelectColor.
				HSVColorPickerDialog pickColor = new HSVColorPickerDialog(
						this, -12285748,
						new HSVColorPickerDialog.OnColorSelectedListener() {

							public void colorSelected(Integer color) {
								rlcandle.setBackgroundColor(color);
								relSelectColor.setBackgroundColor(color);

							}
						});
				pickColor.setTitle("Pick Background Color");
				pickColor.show();
			}
			break;
		case R.id.ivcandle:

			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				// Cycles through the four candle images: the first tap shows candle116, and from
				// counter 3 a tap wraps to 0 and shows candle115.
				counter++;

				if (counter >= changecandle.length) {
					counter = 0;
				}
				ivcandle.setBackgroundResource(changecandle[counter]);

			}

			break;

		case R.id.ivcandlefire:

			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				// Tapping a lit flame puts it out and stops polling at once. Tapping an unlit one
				// relights it, and the next sensor event restarts polling because handlerForSound
				// is then null.
				if (flameLit && blowCount == 0) {
					flameLit = false;

					stopSenseSound();

					blowCount = 1;
					countersmoke = 0;

				} else {
					flameLit = true;
					blowCount = 0;

				}
			}
			break;
		}
		// Returning false leaves the touch unconsumed.
		return false;
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Stops the SoundMeter after the default back handling; onPause also stops it.
		soundmeter.stop();
	}

	@Override
	protected void onPause() {

		// The sensor and the polling chain are stopped before the SoundMeter, so no pending tick
		// reads the amplitude after the meter stops.
		sm.unregisterListener(this);
		stopSenseSound();
		soundmeter.stop();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without an accelerometer no listener is registered, but the SoundMeter still starts.
		if (sensor != null) {
			sm.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
		soundmeter.start();
	}

}
