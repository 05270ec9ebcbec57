/*
 * Drives MainActivity end to end under Robolectric through bar touches, menu clicks, dialog
 * buttons and lifecycle steps. It checks the titles, audio buffers, stored preferences, saved WAV
 * files, started intents and log lines that result. start() gives each test a freshly set-up
 * activity, plus a listener that collects every buffer written to an AudioTrack together with its
 * track, in write order. Helpers build multi-finger MotionEvents aimed at bar centres, record a
 * tune through the menu and fill in the save prompt. Record files are looked up in the folder that
 * ListFilesActivity lists.
 */
package com.selravo.xylophone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.selravo.xylophone.activities.ListFilesActivity;
import com.selravo.xylophone.activities.MainActivity;
import com.selravo.xylophone.utils.UtilAds;
import com.selravo.xylophone.views.XylophoneView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	/**
	 * Parallel to tracks: entry i of both lists comes from the same write, so played.get(i) went
	 * to tracks.get(i).
	 */
	private final List<byte[]> played = new ArrayList<byte[]>();
	private final List<AudioTrack> tracks = new ArrayList<AudioTrack>();

	@Before
	public void start() {
		// The field is static, so it is cleared to keep an ad object left by an earlier test out
		// of this one.
		UtilAds.INTERSTITIAL_AD = null;
		// Registered before setup(), so any audio written while the activity is created is
		// captured too.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			played.add(data);
			tracks.add(track);
		});
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	private String title() {
		return activity.getSupportActionBar().getTitle().toString();
	}

	private void touch(int action, int... bars) {
		XylophoneView view = activity.findViewById(R.id.balafon);
		// Width of one bar: the view width less both side margins and the NB - 1 gaps, divided by
		// NB in integer arithmetic. With a width of 1000, margins of 20, padding 10 and NB 8, that
		// is (1000 - 40 - 70) / 8 = 111.
		int barWidth = (view.getWidth() - view.MARGIN_X * 2 - view.PADDING * (XylophoneView.NB - 1)) / XylophoneView.NB;
		MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[bars.length];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[bars.length];
		for (int i = 0; i < bars.length; i++) {
			fingers[i] = new MotionEvent.PointerProperties();
			// Pointer ids follow the order of bars, so pointer index i touches bars[i].
			fingers[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			// Centre of bar bars[i]: with the example sizes above, bar 3 is at 20 + 121 * 3 + 55.5
			// = 438.5.
			at[i].x = view.MARGIN_X + (barWidth + view.PADDING) * bars[i] + barWidth / 2f;
			at[i].y = view.getHeight() / 2f;
		}
		// Every event lists all fingers at once; for pointer actions, the index packed into action
		// picks which finger went down or up. The zero times and flags and the precision of 1 are
		// plain defaults.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, bars.length, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private void touchBar(int bar) {
		// Up follows down at once, which is enough to start a note and release its finger.
		touch(MotionEvent.ACTION_DOWN, bar);
		touch(MotionEvent.ACTION_UP, bar);
	}

	/**
	 * Reads the whole asset in one call sized by available(), then drops the 44-byte header to get
	 * the same bytes the player writes to its track.
	 */
	private byte[] noteSamples(int note) throws IOException {
		InputStream is = activity.getAssets().open(note + ".wav");
		byte[] wav = new byte[is.available()];
		is.read(wav);
		return Arrays.copyOfRange(wav, 44, wav.length);
	}

	/**
	 * Starts a recording, taps each bar, ends it and returns the save prompt that ending opens;
	 * with no bars the recording holds no notes.
	 */
	private MaterialDialog record(int... bars) {
		shadowOf(activity).clickMenuItem(R.id.start_record);
		for (int bar : bars) {
			touchBar(bar);
		}
		shadowOf(activity).clickMenuItem(R.id.end_record);
		return (MaterialDialog) ShadowDialog.getLatestDialog();
	}

	private void save(MaterialDialog prompt, String name) {
		// userInput is the prompt's text field, read when the positive button is clicked.
		activity.userInput.setText(name);
		prompt.getActionButton(DialogAction.POSITIVE).performClick();
	}

	private File recordFile(String name) {
		return new File(new File(Environment.getExternalStorageDirectory(), MainActivity.XYLOPHONE_DIR), name);
	}

	@Test
	public void startShowsVolumeAndCookiesNoticeUntilOk() {
		// The volume starts at its maximum of 10, and the first dialog is the cookies notice.
		assertEquals("Volume 10", title());
		MaterialDialog notice = (MaterialDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.msg_cookies), notice.getContentView().getText().toString());

		notice.dismiss();
		// Dismissing alone does not count as accepting, so the notice shows again on the next
		// start.
		controller.pause().stop().start();
		notice = (MaterialDialog) ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());

		notice.getActionButton(DialogAction.POSITIVE).performClick();
		// After OK, a restart opens no new dialog; the latest one is still the accepted notice,
		// which is no longer showing.
		controller.stop().start();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void touchingABarPlaysItsNoteUntilLifted() throws IOException {
		// Pressing bar 3 writes exactly one buffer, holding that note's samples, and leaves its
		// track playing.
		touch(MotionEvent.ACTION_DOWN, 3);
		assertEquals(1, played.size());
		assertArrayEquals(noteSamples(3), played.get(0));
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, tracks.get(0).getPlayState());

		touch(MotionEvent.ACTION_UP, 3);
		assertEquals(AudioTrack.PLAYSTATE_STOPPED, tracks.get(0).getPlayState());

		// A second finger plays its own bar, and lifting it stops only that note.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		touch(MotionEvent.ACTION_DOWN, 3);
		touch(MotionEvent.ACTION_POINTER_DOWN | second, 3, 5);
		// The writes so far are bar 3, bar 3 again and then bar 5, so the third buffer belongs to
		// bar 5.
		assertArrayEquals(noteSamples(5), played.get(2));
		touch(MotionEvent.ACTION_POINTER_UP | second, 3, 5);
		// The second track, bar 3 on the first finger, keeps playing while the third, bar 5, has
		// stopped.
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, tracks.get(1).getPlayState());
		assertEquals(AudioTrack.PLAYSTATE_STOPPED, tracks.get(2).getPlayState());
	}

	@Test
	public void volumeStepsWithinBoundsIsStoredAndReadOnResume() {
		// Raising the volume at the maximum leaves it at 10.
		shadowOf(activity).clickMenuItem(R.id.volume_up);
		assertEquals("Volume 10", title());

		// Ten steps reach 0, and the two extra steps are clamped there.
		for (int i = 0; i < 12; i++) {
			shadowOf(activity).clickMenuItem(R.id.volume_down);
		}
		assertEquals("Volume 0", title());
		shadowOf(activity).clickMenuItem(R.id.volume_up);
		assertEquals("Volume 1", title());
		// Each step is stored under current_volume, which is the key the player's configureVolume
		// reads.
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("current_volume", -1));

		PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("current_volume", 7).commit();
		// A value written straight into the preferences is picked up on resume and shown in the
		// title.
		controller.pause().resume();
		assertEquals("Volume 7", title());
	}

	@Test
	public void recordSavesOneWavOfTheNotesPlayed() throws IOException {
		// A menu built by hand shows how onPrepareOptionsMenu toggles start and end once recording
		// has begun.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		shadowOf(activity).clickMenuItem(R.id.start_record);
		activity.onPrepareOptionsMenu(menu);
		assertEquals("Volume 10 - " + activity.getString(R.string.recording), title());
		assertFalse(menu.findItem(R.id.start_record).isVisible());
		assertTrue(menu.findItem(R.id.end_record).isVisible());

		touchBar(0);
		touchBar(5);
		shadowOf(activity).clickMenuItem(R.id.end_record);
		// The spaces around the name are trimmed and .wav is appended, giving tune.wav.
		save((MaterialDialog) ShadowDialog.getLatestDialog(), " tune ");

		assertEquals("Volume 10", title());
		File file = recordFile("tune.wav");
		// The saved toast puts the file's absolute path in place of #file#.
		assertEquals(activity.getString(R.string.record_saved).replace("#file#", file.getAbsolutePath()),
				ShadowToast.getTextOfLatestToast());
		byte[] wav = Files.readAllBytes(file.toPath());
		byte[] c = noteSamples(0);
		byte[] a = noteSamples(5);
		ByteBuffer header = ByteBuffer.wrap(wav, 0, 44).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals("RIFF", new String(wav, 0, 4));
		// The RIFF size is the file length less 8, as WaveHeader writes 36 + data bytes.
		assertEquals(wav.length - 8, header.getInt(4));
		assertEquals("WAVEfmt ", new String(wav, 8, 8));
		assertEquals(1, header.getShort(20));
		assertEquals(1, header.getShort(22));
		assertEquals(44100, header.getInt(24));
		// Byte rate 88200 = 44100 Hz * 2 bytes per mono 16-bit frame; block align is 2.
		assertEquals(88200, header.getInt(28));
		assertEquals(2, header.getShort(32));
		assertEquals(16, header.getShort(34));
		assertEquals("data", new String(wav, 36, 4));
		// Both notes are saved in full, even though each was lifted right after it was pressed.
		assertEquals(c.length + a.length, header.getInt(40));
		assertArrayEquals(c, Arrays.copyOfRange(wav, 44, 44 + c.length));
		// Samples are stored in the order the bars were played, bar 0 first.
		assertArrayEquals(a, Arrays.copyOfRange(wav, 44 + c.length, wav.length));
	}

	@Test
	public void blankNameOrFailedSaveKeepsNotesCancelOrBackDropsThemExistingNameGetsSuffix() throws IOException {
		// A blank name shows enter_filename and keeps the prompt open with its notes.
		MaterialDialog prompt = record(2);
		save(prompt, "  ");
		assertEquals(activity.getString(R.string.enter_filename), ShadowToast.getTextOfLatestToast());
		assertTrue(prompt.isShowing());

		File folder = recordFile("song.wav").getParentFile();
		folder.getParentFile().mkdirs();
		// A plain file placed where the record folder should be makes the save fail, so
		// record_not_saved shows and the prompt stays open.
		assertTrue(folder.createNewFile());
		save(prompt, "song");
		assertEquals(activity.getString(R.string.record_not_saved), ShadowToast.getTextOfLatestToast());
		assertTrue(prompt.isShowing());

		folder.delete();
		save(prompt, "song");
		// Once the blocking file is gone, the same prompt saves the single kept note: a 44-byte
		// header plus the note's samples.
		long oneNote = 44 + noteSamples(2).length;
		assertEquals(oneNote, recordFile("song.wav").length());

		// A name that already ends in .wav is not given a second extension, and since song.wav
		// exists, -1 is added before the extension.
		save(record(4), "song.wav");
		assertEquals(oneNote, recordFile("song-1.wav").length());

		// Negative and cancel both drop their notes: the empty recording that follows saves a
		// 44-byte header only.
		record(1).getActionButton(DialogAction.NEGATIVE).performClick();
		record(3).cancel();
		save(record(), "empty");
		assertEquals(44, recordFile("empty.wav").length());
	}

	@Test
	public void listRecordsShowsSavedFilesAndOpensOne() {
		// Saved as b and then a, to show that the list is sorted rather than kept in save order.
		save(record(0), "b");
		save(record(1), "a");
		shadowOf(activity).clickMenuItem(R.id.list_records);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ListFilesActivity.class.getName(), started.getComponent().getClassName());

		ListFilesActivity list = Robolectric.buildActivity(ListFilesActivity.class, started).setup().get();
		ListView files = list.findViewById(R.id.files);
		assertEquals(2, files.getCount());
		assertEquals("a.wav", files.getItemAtPosition(0));
		assertEquals("b.wav", files.getItemAtPosition(1));
		// Entry 0 of the tracker log is MainActivity's screen view from setup, so entry 1 belongs
		// to the list screen.
		assertTrue(ShadowLog.getLogsForTag("Tracker").get(1).msg.endsWith("screen view: ListFiles"));

		// Position 1 is b.wav after sorting, so the viewer intent must point at b.wav.
		shadowOf(files).performItemClick(1);
		Intent listen = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, listen.getAction());
		assertEquals("audio/wav", listen.getType());
		assertEquals(recordFile("b.wav").getAbsolutePath(), listen.getData().getPath());
	}

	@Test
	public void listRecordsWithoutFolderIsEmpty() {
		// No record folder exists yet, so the null listing becomes an empty list.
		ListFilesActivity list = Robolectric.buildActivity(ListFilesActivity.class).setup().get();
		assertEquals(0, ((ListView) list.findViewById(R.id.files)).getCount());
	}

	private String menuLink(int item) {
		// Clicks the item and returns the data of the intent it started.
		shadowOf(activity).clickMenuItem(item);
		return shadowOf(activity).getNextStartedActivity().getDataString();
	}

	@Test
	public void menuOpensAboutAndStoreLinks() {
		shadowOf(activity).clickMenuItem(R.id.about);
		MaterialDialog about = (MaterialDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.about_title), about.getTitleView().getText().toString());
		assertEquals(activity.getString(R.string.about_msg), about.getContentView().getText().toString());

		assertEquals("market://details?id=com.selravo.xylophone", menuLink(R.id.rate));
		assertEquals("market://search?q=Alex+Sample&c=apps", menuLink(R.id.other_apps));
		assertEquals("market://details?id=com.selravo.xylophone.pro", menuLink(R.id.remove_ads));
	}

	private int interstitialsShown() {
		// The ad class logs one line under this tag each time an interstitial shows.
		return ShadowLog.getLogsForTag("InterstitialAd").size();
	}

	@Test
	public void interstitialShowsOnceDueAndCountsAgain() {
		// setup()'s resume plus four more make five resumes, DISPLAY_EVERY, so the first
		// interstitial shows.
		for (int resume = 1; resume < UtilAds.DISPLAY_EVERY; resume++) {
			controller.pause().resume();
		}
		assertEquals(1, interstitialsShown());
		// Showing the ad resets the count, so four more resumes stay below the threshold.
		for (int resume = 1; resume < UtilAds.DISPLAY_EVERY; resume++) {
			controller.pause().resume();
		}
		assertEquals(1, interstitialsShown());
		// The tenth resume shows the second interstitial, and each of the ten resumes sent one
		// screen view.
		controller.pause().resume();
		assertEquals(2, interstitialsShown());
		assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.endsWith("screen view: Main"));
		assertEquals(2 * UtilAds.DISPLAY_EVERY, ShadowLog.getLogsForTag("Tracker").size());
	}

	@Test
	public void interstitialNeedsANetwork() {
		ConnectivityManager manager = activity.getSystemService(ConnectivityManager.class);
		// No active network means isConnected is false, so six resumes still show no ad.
		shadowOf(manager).setActiveNetworkInfo(null);
		for (int resume = 0; resume < UtilAds.DISPLAY_EVERY; resume++) {
			controller.pause().resume();
		}
		assertEquals(0, interstitialsShown());
	}
}
