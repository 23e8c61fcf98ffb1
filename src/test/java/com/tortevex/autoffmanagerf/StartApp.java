/*
 * Runs MainActivity through its full start-up lifecycle under Robolectric with native graphics. It
 * then draws the decor view into a bitmap, writes it as a PNG under target and prints the title
 * and path.
 */
package com.tortevex.autoffmanagerf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.tortevex.autoffmanagerf.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Starts the app as its launcher does and saves a picture of its window: mvn -q test -Dtest=StartApp */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View window = activity.getWindow().getDecorView();
		// createBitmap rejects a zero width or height, so this needs the decor view to be laid out
		// by the time setup returns.
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		File file = new File("target/start.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 is ignored.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Window of " + activity.getTitle() + " saved to " + file);
	}
}
