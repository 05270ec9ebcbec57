package com.selravo.xylophone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.selravo.xylophone.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (README): starts the launcher activity as the app's host does, draws its
 * window to target/screen.png and prints the title. Surefire's test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class Launcher {

	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		View window = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Title: " + activity.getSupportActionBar().getTitle());
	}
}
