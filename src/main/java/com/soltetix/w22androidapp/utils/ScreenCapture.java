package com.soltetix.w22androidapp.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Saves a region of an activity's window as a PNG to share. */
public class ScreenCapture {

	/**
	 * Draws the window and saves the region (screen coordinates) to
	 * <external storage>/Helo/screenshot.png. Returns the file's path, or null for an empty region.
	 */
	public static String getBitmap(Activity act, int x, int y, int width, int height) throws IOException {
		View decor = act.getWindow().getDecorView();
		if (width <= 0 || height <= 0 || decor.getWidth() <= 0 || decor.getHeight() <= 0) {
			return null;
		}
		Bitmap window = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(window));
		int[] origin = new int[2];
		decor.getLocationOnScreen(origin);
		int left = Math.max(0, x - origin[0]);
		int top = Math.max(0, y - origin[1]);
		width = Math.min(width, window.getWidth() - left);
		height = Math.min(height, window.getHeight() - top);
		if (width <= 0 || height <= 0) {
			return null;
		}
		Bitmap region = Bitmap.createBitmap(window, left, top, width, height);
		File dir = new File(Environment.getExternalStorageDirectory(), "Helo");
		dir.mkdirs();
		File file = new File(dir, "screenshot.png");
		FileOutputStream out = new FileOutputStream(file);
		try {
			region.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		return file.getAbsolutePath();
	}
}
