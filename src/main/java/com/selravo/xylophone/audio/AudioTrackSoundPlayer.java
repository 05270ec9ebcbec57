package com.selravo.xylophone.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.preference.PreferenceManager;

import com.selravo.xylophone.views.XylophoneView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays the note assets N.wav (16-bit mono 44100 Hz PCM) through AudioTrack, one static track
 * for each sounding note, at the current volume.
 */
public class AudioTrackSoundPlayer {

	public static final int MAX_VOLUME = 10;
	public static int CURRENT_VOLUME = MAX_VOLUME;

	/**
	 * Note id to the byte count of its samples, the asset less its 44-byte header.
	 */
	public static final Map<Integer, Integer> SOUND_LENGTHS = new HashMap<Integer, Integer>();

	private static final int WAV_HEADER_SIZE = 44;

	private final byte[][] sounds = new byte[XylophoneView.NB][];
	private final AudioTrack[] tracks = new AudioTrack[XylophoneView.NB];

	public AudioTrackSoundPlayer(Context context) {
		for (int id = 0; id < XylophoneView.NB; id++) {
			try {
				InputStream is = context.getAssets().open(id + ".wav");
				ByteArrayOutputStream samples = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int count;

				is.skip(WAV_HEADER_SIZE);
				while ((count = is.read(buffer)) != -1) {
					samples.write(buffer, 0, count);
				}
				is.close();

				sounds[id] = samples.toByteArray();
				SOUND_LENGTHS.put(id, sounds[id].length);
			} catch (IOException e) {
				throw new IllegalStateException("Missing note asset " + id + ".wav", e);
			}
		}
	}

	public void playNote(int id) {
		stopNote(id);

		byte[] note = sounds[id];
		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, note.length, AudioTrack.MODE_STATIC);
		track.write(note, 0, note.length);

		float gain = (float) CURRENT_VOLUME / MAX_VOLUME;
		track.setStereoVolume(gain, gain);
		track.play();
		tracks[id] = track;
	}

	public boolean isNotePlaying(int id) {
		return tracks[id] != null && tracks[id].getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
	}

	public void stopNote(int id) {
		if (tracks[id] != null) {
			// release stops the track first.
			tracks[id].release();
			tracks[id] = null;
		}
	}

	public static int volumeDown() {
		CURRENT_VOLUME = Math.max(0, CURRENT_VOLUME - 1);
		return CURRENT_VOLUME;
	}

	public static int volumeUp() {
		CURRENT_VOLUME = Math.min(MAX_VOLUME, CURRENT_VOLUME + 1);
		return CURRENT_VOLUME;
	}

	/**
	 * Reads the volume that Util.saveInPreferences stored under "current_volume"; the maximum when
	 * none is stored.
	 */
	public static int configureVolume(Context context) {
		CURRENT_VOLUME = PreferenceManager.getDefaultSharedPreferences(context)
				.getInt("current_volume", MAX_VOLUME);
		return CURRENT_VOLUME;
	}
}
