/*
 * Builds an alert dialog with three stacked seek bars, set from the initial colour's HSV
 * components. Each slider change rebuilds the colour through color() and paints the layout with
 * it. OK passes the same rebuilt colour to the listener. Cancel has no listener, so it only closes
 * the dialog.
 */
package com.TalteNia.candlemagic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/** Hue (0..360), saturation and value (0..100) sliders over the colour they make. */
public class HSVColorPickerDialog extends AlertDialog {

	public interface OnColorSelectedListener {
		void colorSelected(Integer color);
	}

	/**
	 * Index 0 is hue, 1 saturation and 2 value; their progress is the only place the chosen colour
	 * is kept.
	 */
	final SeekBar[] sliders = new SeekBar[3];

	public HSVColorPickerDialog(Context context, int initialColor,
			final OnColorSelectedListener listener) {
		super(context);
		float[] hsv = new float[3];
		Color.colorToHSV(initialColor, hsv);
		final LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Each slider's progress is set before its listener is attached, so no change event paints
		// the starting colour; this line does.
		layout.setBackgroundColor(initialColor);
		for (int i = 0; i < 3; i++) {
			sliders[i] = new SeekBar(context);
			sliders[i].setMax(i == 0 ? 360 : 100);
			// Saturation and value go from 0..1 to whole percent (0.666 becomes 67), so reading
			// the sliders back can shift the colour slightly.
			sliders[i].setProgress(Math.round(i == 0 ? hsv[0] : hsv[i] * 100));
			sliders[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
					layout.setBackgroundColor(color());
				}

				public void onStartTrackingTouch(SeekBar bar) {
				}

				public void onStopTrackingTouch(SeekBar bar) {
				}
			});
			layout.addView(sliders[i]);
		}
		setView(layout);
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.colorSelected(color());
					}
				});
		setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel),
				(DialogInterface.OnClickListener) null);
	}

	int color() {
		// Example: progress 0, 100, 100 gives hue 0, saturation 1 and value 1, which is opaque
		// red.
		return Color.HSVToColor(new float[] { sliders[0].getProgress(),
				sliders[1].getProgress() / 100f, sliders[2].getProgress() / 100f });
	}
}
