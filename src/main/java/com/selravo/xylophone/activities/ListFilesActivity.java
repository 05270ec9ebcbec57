/*
 * Builds a sorted list of the .wav recordings in the app folder on external storage. When one is
 * tapped, it asks the system to open that file as audio/wav. The listing is read once in onCreate,
 * so files saved while this screen stays open only appear when the screen is created again.
 * onResume hands the interstitial and the screen-view tracking to the base class, which identifies
 * this screen through getContext and getScreenName.
 */
package com.selravo.xylophone.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selravo.xylophone.R;
import com.selravo.xylophone.utils.ScreenNames;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

/**
 * Lists the records saved by MainActivity; tapping one opens it for listening.
 */
public class ListFilesActivity extends AdActivity {

	public static final String SCREEN_NAME = ScreenNames.LIST_FILES;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_files);

		// Final so that the click listener can join a tapped name back onto this same folder to
		// rebuild its full path.
		final File path = new File(Environment.getExternalStorageDirectory(), MainActivity.XYLOPHONE_DIR);

		// list returns null while the folder doesn't exist yet.
		String[] files = path.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(MainActivity.WAVE);
			}
		});
		if (files == null) {
			files = new String[0];
		}
		// Uses String order, so uppercase names sort before lowercase ones, and adapter positions
		// follow this sorted array.
		Arrays.sort(files);

		ListView list = findViewById(R.id.files);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, files));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent listen = new Intent(Intent.ACTION_VIEW);
				listen.setDataAndType(Uri.fromFile(new File(path, (String) parent.getItemAtPosition(position))),
						"audio/wav");
				startActivity(listen);
			}
		});

		configureInterstitialAd();
	}

	@Override
	protected void onResume() {
		super.onResume();

		manageInterstitialAd();

		sendScreenView(this);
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
