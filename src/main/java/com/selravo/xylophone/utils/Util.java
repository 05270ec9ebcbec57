package com.selravo.xylophone.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.util.TypedValue;

public class Util {

	/**
	 * Stores in the default preferences, where AudioTrackSoundPlayer.configureVolume reads.
	 */
	public static void saveInPreferences(Context context, String key, int value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
	}

	public static int convertDpToPixels(int dp, Resources resources) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
	}

	/**
	 * Text width grows in proportion to the text size, so one measure gives the size at which the
	 * text is width pixels wide.
	 */
	public static float calculateTextSize(String text, int width, Paint paint) {
		final float probeSize = 100f;
		Paint probe = new Paint(paint);
		probe.setTextSize(probeSize);
		return probeSize * width / probe.measureText(text);
	}
}
