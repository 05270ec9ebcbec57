/*
 * Restarts MainActivity under Robolectric and moves the shadow clock to check three things: the
 * rating prompt needs both enough starts and enough days, rate and no thanks end it, and later
 * lets it return on the next start.
 */
package com.selravo.xylophone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.selravo.xylophone.activities.MainActivity;
import com.selravo.xylophone.utils.AppRater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

// Instrumented, AppRater reads the clock that ShadowSystemClock moves.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.selravo.xylophone.utils")
public class AppRaterTest {

	/**
	 * setup() already counts as one start, so four restarts in the first test make five starts
	 * while the days have not yet passed.
	 */
	private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

	/** Starts the app again; returns the rate prompt when it shows. */
	private MaterialDialog restart() {
		// Pause, stop and start stand for the user leaving and reopening the app, which counts one
		// more start.
		controller.pause().stop().start();
		Dialog latest = ShadowDialog.getLatestDialog();
		String title = controller.get().getString(R.string.rate_title);
		// Returns null unless the latest dialog is a showing MaterialDialog with the rating title,
		// so other dialogs the activity opens are not taken for the prompt.
		return latest instanceof MaterialDialog && latest.isShowing()
				&& title.equals(((MaterialDialog) latest).getTitleView().getText().toString())
				? (MaterialDialog) latest : null;
	}

	private void advanceDays() {
		ShadowSystemClock.advanceBy(Duration.ofDays(AppRater.DAYS_UNTIL_PROMPT));
	}

	@Test
	public void waitsForTheDaysThenRateStopsIt() {
		for (int start = 1; start < AppRater.STARTS_UNTIL_PROMPT; start++) {
			assertNull(restart());
		}
		// Moves the shadow clock past the due time, so the next restart, the sixth start, shows
		// the prompt.
		advanceDays();
		restart().getActionButton(DialogAction.POSITIVE).performClick();
		assertEquals("market://details?id=com.selravo.xylophone",
				shadowOf(controller.get()).getNextStartedActivity().getDataString());
		assertNull(restart());
	}

	@Test
	public void waitsForTheStartsLaterAsksAgainNoThanksStopsIt() {
		advanceDays();
		// With the days already past, setup plus three restarts make four starts, one short; the
		// next restart is the fifth start and shows the prompt.
		for (int start = 2; start < AppRater.STARTS_UNTIL_PROMPT; start++) {
			assertNull(restart());
		}
		restart().getActionButton(DialogAction.NEUTRAL).performClick();
		restart().getActionButton(DialogAction.NEGATIVE).performClick();
		assertNull(restart());
	}
}
