/*
 * Counts app starts and keeps the time of the first one in a private preferences file. It offers a
 * rating dialog once at least STARTS_UNTIL_PROMPT starts are counted and DAYS_UNTIL_PROMPT days
 * have passed since that first start. showRateDialogIfNeeded only reads what onStart writes. If no
 * first start is stored, the time falls back to zero, so only the count and the flag gate the
 * prompt. Rate and never set a flag that stops all later prompts.
 */
package com.selravo.xylophone.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.format.DateUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.selravo.xylophone.R;

/**
 * Asks the user to rate the app once it has been started often enough over a few days.
 */
public class AppRater {

	public static final int STARTS_UNTIL_PROMPT = 5;
	public static final int DAYS_UNTIL_PROMPT = 3;

	private static final String PREFERENCES = "appRater";
	private static final String START_COUNT = "startCount";
	private static final String FIRST_START = "firstStart";
	private static final String DONT_SHOW_AGAIN = "dontShowAgain";

	public static void onStart(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putInt(START_COUNT, settings.getInt(START_COUNT, 0) + 1);
		// Written only once, so later starts never move the due date.
		if (!settings.contains(FIRST_START)) {
			editor.putLong(FIRST_START, System.currentTimeMillis());
		}
		editor.commit();
	}

	public static void showRateDialogIfNeeded(final Context context) {
		final SharedPreferences settings = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);

		// The int days are multiplied by the long DAY_IN_MILLIS in long arithmetic, so a first
		// start at time T is due at T + 259,200,000 ms.
		long due = settings.getLong(FIRST_START, 0) + DAYS_UNTIL_PROMPT * DateUtils.DAY_IN_MILLIS;
		if (settings.getBoolean(DONT_SHOW_AGAIN, false)
				|| settings.getInt(START_COUNT, 0) < STARTS_UNTIL_PROMPT
				|| System.currentTimeMillis() < due) {
			return;
		}

		// Later only closes the dialog, so it asks again on a later start.
		new MaterialDialog.Builder(context)
				.title(R.string.rate_title)
				.content(R.string.rate_msg)
				.positiveText(R.string.rate)
				.neutralText(R.string.rate_later)
				.negativeText(R.string.rate_never)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						// Opens the store page and then sets the flag, so the prompt never returns
						// after the user chooses to rate.
						InfosWrapper.rate(context);
						settings.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
					}
				})
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						settings.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
					}
				})
				.show();
	}
}
