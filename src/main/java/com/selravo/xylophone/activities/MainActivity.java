/*
 * Runs the xylophone screen: it shows the current volume in the action bar title and records
 * played note ids into a WAV file in a "xylophone" folder on external storage. On the first start
 * it shows a notice dialog until OK is pressed. A recording starts from the menu, which clears the
 * shared notes list. playNote then appends ids while isRecording is set. Ending the recording
 * opens a filename prompt, whose save path runs saveRecord, which picks a free name, and then
 * saveSound. saveSound writes one header followed by each note asset's audio without that asset's
 * own 44-byte header.
 */
package com.selravo.xylophone.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.selravo.xylophone.R;
import com.selravo.xylophone.audio.AudioTrackSoundPlayer;
import com.selravo.xylophone.audio.WaveHeader;
import com.selravo.xylophone.utils.AppRater;
import com.selravo.xylophone.utils.InfosWrapper;
import com.selravo.xylophone.utils.ScreenNames;
import com.selravo.xylophone.utils.Util;
import com.selravo.xylophone.utils.UtilInfos;
import com.selravo.xylophone.views.XylophoneView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class MainActivity extends AdActivity {

	private XylophoneView xylophoneView;
	/**
	 * Note ids in the order they were played. saveSound writes them in this order, and the list is
	 * cleared on a new start, after a successful save and on cancel.
	 */
	private ArrayList<Integer> notes = new ArrayList<Integer>();
	/**
	 * Decides which of the two record menu items is visible and whether playNote keeps ids.
	 */
	private boolean isRecording = false;

	public static final String SCREEN_NAME = ScreenNames.MAIN;

	public static final String XYLOPHONE_DIR = "xylophone";
	public static final String IS_FIRST_RUN = "isFirstRun";

	public static final String WAVE = ".wav";

	/**
	 * Input field of the filename prompt. It is set once the prompt is shown and read by its save
	 * button.
	 */
	public EditText userInput;

	@Override
	protected void onStart() {
		super.onStart();

		final SharedPreferences settings = getSharedPreferences("localPreferences", MODE_PRIVATE);

		// The flag defaults to true and only OK clears it, so closing the dialog any other way
		// shows it again on the next onStart.
		if (settings.getBoolean(IS_FIRST_RUN, true)) {
			new MaterialDialog.Builder(this)
					.content(R.string.msg_cookies)
					.positiveText(android.R.string.ok)
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
							settings.edit().putBoolean(IS_FIRST_RUN, false).commit();
						}
					})
					.show();
		}

		if (InfosWrapper.isGoogle()) {
			AppRater.onStart(this);
			AppRater.showRateDialogIfNeeded(this);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		xylophoneView = findViewById(R.id.balafon);
		xylophoneView.setActivity(this);

		configureInterstitialAd();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The returned volume becomes the title through updateVolume.
		int volume = AudioTrackSoundPlayer.configureVolume(this);
		updateVolume(volume);

		manageInterstitialAd();

		sendScreenView(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// startRecord and endRecord call invalidateOptionsMenu, which reruns this, so only one of
		// the two record items shows at a time.
		menu.findItem(R.id.start_record).setVisible(!isRecording);
		menu.findItem(R.id.end_record).setVisible(isRecording);

		menu.findItem(R.id.remove_ads).setVisible(InfosWrapper.isGoogle() && !InfosWrapper.isGooglePro());

		return super.onPrepareOptionsMenu(menu);
	}


	private void updateVolume(int volume) {
		// The volume replaces the "#volume#" placeholder, so a volume of 5 puts "5" in its place.
		getSupportActionBar().setTitle(getString(R.string.volume_title).replace("#volume#", "" + volume));
	}

	private void startRecord() {
		isRecording = true;
		// Notes left by a prompt closed with the back key are not carried into this recording.
		notes.clear();

		ActionBar aBar = getSupportActionBar();
		// The recording label is appended to the current title. endRecord removes it by rebuilding
		// the title from the volume.
		aBar.setTitle(aBar.getTitle() + " - " + getString(R.string.recording));
		invalidateOptionsMenu();
	}

	private void endRecord() {
		isRecording = false;
		updateVolume(AudioTrackSoundPlayer.CURRENT_VOLUME);
		invalidateOptionsMenu();

		// The notes are still held here, and the prompt decides whether they are saved or dropped.
		chooseFilename();
	}

	/**
	 * A null or blank name counts as not existing. mkdirs creates the folder as a side effect of
	 * the check.
	 */
	private boolean checkIfExists(String filename) {
		boolean exists = false;

		if (filename != null && !"".equals(filename.trim())) {
			File path = new File(Environment.getExternalStorageDirectory(), XYLOPHONE_DIR);
			path.mkdirs();
			File file = new File(path, filename);

			exists = file.exists();
		}

		return exists;
	}

	/**
	 * Null or blank names are ignored. The trimmed name gets ".wav" appended unless it already
	 * ends with it, so "tune " becomes "tune.wav". Returns whether the record was saved.
	 */
	private boolean saveRecord(String filename) {

		if (filename != null && !"".equals(filename.trim())) {
			String tmp = filename.trim();

			if (!tmp.endsWith(WAVE)) {
				tmp += WAVE;
			}

			// If "tune.wav" exists, the loop tries "tune-1.wav", then "tune-2.wav", and so on
			// until a name is free. The base name has ".wav" removed first.
			int ext = 1;
			String name = tmp.substring(0, tmp.length() - WAVE.length());

			while (checkIfExists(tmp)) {
				tmp = name + "-" + ext++ + WAVE;
			}

			return saveSound(tmp);
		}

		return false;
	}

	private boolean saveSound(String filename) {

		// Ids with no entry in SOUND_LENGTHS add nothing. The total is summed before writing
		// because the header goes into the file ahead of any note data.
		int audioLength = 0;

		for (int id : notes) {
			Integer len = AudioTrackSoundPlayer.SOUND_LENGTHS.get(id);
			if (len != null) {
				audioLength += len;
			}
		}

		WaveHeader waveHeader = new WaveHeader((short) 1, (short) 1, 44100, (short) 16, audioLength);

		File path = new File(Environment.getExternalStorageDirectory(), XYLOPHONE_DIR);
		path.mkdirs();
		File file = new File(path, filename);

		FileOutputStream fos = null;
		boolean saved = false;

		try {
			fos = new FileOutputStream(file);

			waveHeader.write(fos);

			for (int id : notes) {
				writeNote(fos, this, id);
			}
			// This is reached only after every note has been written. Any IOException,
			// FileNotFoundException included, leaves saved false, while an error on close does not
			// change it.
			saved = true;

		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {

				}
			}
		}

		// A failed save keeps the notes for another try and leaves no partial file.
		if (!saved) {
			file.delete();
			Toast.makeText(this, R.string.record_not_saved, Toast.LENGTH_SHORT).show();
			return false;
		}

		// The recorded notes are cleared after a save, so the next recording starts empty.
		notes.clear();

		if (file != null) {

			Toast.makeText(this,
					getString(R.string.record_saved).replace("#file#", file.getAbsolutePath()),
					Toast.LENGTH_SHORT).show();
		}

		return true;
	}

	private void chooseFilename() {
		MaterialDialog dialog = new MaterialDialog.Builder(MainActivity.this)
				.customView(R.layout.prompt, true)
				// The buttons dismiss the prompt themselves, so a blank name leaves it open.
				.autoDismiss(false)
				.positiveText(R.string.save)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

						String value = null;
						if (userInput != null) {
							value = userInput.getText().toString();
						}

						// A blank name saves nothing and only shows a hint toast. The notes are
						// kept for another try, as they are when the save fails.
						if (value != null && !"".equals(value.trim())) {
							// A failed save returns early, so the prompt stays open and the notes
							// stay available for another name.
							if (!saveRecord(value)) {
								return;
							}

							try {
								dialog.dismiss();
							} catch (Exception e) {
							}
						} else {
							Toast.makeText(getApplicationContext(), R.string.enter_filename, Toast.LENGTH_SHORT).show();
						}

					}
				})
				.negativeText(R.string.cancel)
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						// Cancel drops the recorded notes along with the prompt.
						notes.clear();
						dialog.dismiss();
					}
				})
				.show();
		// The field is looked up after show, once the custom view exists. The save callback reads
		// it later.
		userInput = dialog.getCustomView().findViewById(R.id.input);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;

		// Each listed item returns true. Any other id is passed to the superclass.
		switch (item.getItemId()) {
			case R.id.start_record:
				startRecord();
				handled = true;
				break;
			case R.id.end_record:
				endRecord();
				handled = true;
				break;
			case R.id.volume_down:
				int volumeDown = AudioTrackSoundPlayer.volumeDown();
				// The new volume is stored in preferences under "current_volume" and then shown in
				// the title.
				Util.saveInPreferences(this, "current_volume", volumeDown);
				updateVolume(volumeDown);
				handled = true;
				break;
			case R.id.volume_up:
				int volumeUp = AudioTrackSoundPlayer.volumeUp();
				Util.saveInPreferences(this, "current_volume", volumeUp);
				updateVolume(volumeUp);
				handled = true;
				break;
			case R.id.list_records:
				Intent toListRecords = new Intent(this, ListFilesActivity.class);
				// If ListFilesActivity is already in the task, the activities above it are cleared
				// instead of stacking a new copy.
				toListRecords.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(toListRecords);
				handled = true;
				break;
			case R.id.about:
				UtilInfos.showAbout(this);
				handled = true;
				break;
			case R.id.other_apps:
				InfosWrapper.otherApps(this);
				handled = true;
				break;
			case R.id.rate:
				InfosWrapper.rate(this);
				handled = true;
				break;
			case R.id.remove_ads:
				UtilInfos.launchMarketLink(this, getString(R.string.app_package_pro));
				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	public void writeNote(OutputStream os, Context context, int note) throws IOException {

		final String filename = note + ".wav";
		byte[] buffer = new byte[4096];

		// Each note id maps to an asset named after it, so id 3 opens "3.wav".
		InputStream is = context.getAssets().open(filename);

		int count;

		// Skip the wav-header.
		final int WAV_HEADER_SIZE = 44;

		try {
			// This first read drops the asset's 44 header bytes, so only audio data follows the
			// single header written by saveSound.
			is.read(buffer, 0, WAV_HEADER_SIZE);

			while ((count = is.read(buffer, 0, buffer.length)) != -1) {
				os.write(buffer, 0, count);
			}
		} finally {
			is.close();
		}
	}

	public void playNote(int id) {
		// Ids played outside a recording are ignored.
		if (isRecording) {
			notes.add(id);
		}
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public String getScreenName() {
		return SCREEN_NAME;
	}
}
