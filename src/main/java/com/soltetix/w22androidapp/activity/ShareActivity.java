package com.soltetix.w22androidapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Draws the reading a detail screen hands over ("flag" = kind 1..8, "data" = value, "date") onto
 * a share card, saves it as a PNG and returns its path as the result extra "filePath". A result
 * intent is always set, since the callers read it without a null check.
 */
public class ShareActivity extends Activity {

	private static final String TAG = ShareActivity.class.getSimpleName();
	private static final String[] KINDS = { "", "Heart Rate", "ECG", "Blood Pressure", "Breath Rate", "Mood",
			"Fatigue", "Steps", "Sleep" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		int flag = in.getIntExtra("flag", 0);
		String data = in.getStringExtra("data");
		String date = in.getStringExtra("date");
		if (flag == 8) {
			data = "light " + in.getFloatExtra("sleepLight", 0) + " / deep " + in.getFloatExtra("sleepDeep", 0);
		}
		Intent result = new Intent();
		String path = saveCard(flag >= 0 && flag < KINDS.length ? KINDS[flag] : "", data, date);
		if (path != null) {
			result.putExtra("filePath", path);
		}
		setResult(RESULT_OK, result);
		finish();
	}

	private String saveCard(String kind, String data, String date) {
		Bitmap card = Bitmap.createBitmap(600, 320, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(card);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(36);
		canvas.drawText(kind, 30, 70, paint);
		paint.setTextSize(64);
		paint.setColor(Color.BLACK);
		canvas.drawText(data == null ? "--" : data, 30, 170, paint);
		paint.setTextSize(30);
		paint.setColor(Color.GRAY);
		canvas.drawText(date == null ? "" : date, 30, 260, paint);
		File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
		File file = new File(dir, "share_" + System.currentTimeMillis() + ".png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			card.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return file.getAbsolutePath();
		} catch (IOException e) {
			Log.e(TAG, "share card not saved", e);
			return null;
		}
	}
}
