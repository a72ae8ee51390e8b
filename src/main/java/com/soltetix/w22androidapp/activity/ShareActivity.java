package com.soltetix.w22androidapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.utils.TimeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Puts the reading a detail screen hands over ("flag" = kind 1..8, also the request code; "data" =
 * value; "date"; for sleep "sleepLight"/"sleepDeep" minutes) on a share card, saves a picture of
 * it as a PNG and returns its path as the result extra "filePath". A result intent is always set.
 */
public class ShareActivity extends Activity {

	private static final String TAG = ShareActivity.class.getSimpleName();
	/** By flag: 1 heart rate, 2 ECG, 3 blood pressure, 4 breath rate, 5 mood, 6 fatigue, 7 steps, 8 sleep. */
	private static final int[] ICONS = { 0, R.drawable.icon_maindata_hr, R.drawable.icon_maindata_ecg,
			R.drawable.icon_maindata_blood, R.drawable.icon_maindata_breath, R.drawable.icon_maindata_mood,
			R.drawable.icon_maindata_fatigue, R.drawable.icon_maindata_steps, R.drawable.icon_maindata_sleep };
	private static final int[] UNITS = { 0, R.string.main_show_hrBmp, R.string.main_ECG, R.string.main_show_bpmmHg,
			R.string.main_show_brTimes, R.string.main_Mood, R.string.main_Fatigue, R.string.text_share_steps_uint,
			R.string.main_Sleep };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		Intent in = getIntent();
		int flag = in.getIntExtra("flag", 0);
		String data = in.getStringExtra("data");
		if (flag == 8) {
			// The sleep screen counts light and deep sleep in minutes; the card shows their sum as hh:mm.
			data = TimeUtils.secToTime((long) (in.getFloatExtra("sleepLight", 0) + in.getFloatExtra("sleepDeep", 0)));
		}
		if (flag > 0 && flag < ICONS.length) {
			((ImageView) findViewById(R.id.share_style_ig)).setImageResource(ICONS[flag]);
			((TextView) findViewById(R.id.share_uint)).setText(UNITS[flag]);
		}
		((TextView) findViewById(R.id.share_value)).setText(data == null ? "--" : data);
		((TextView) findViewById(R.id.share_date)).setText(in.getStringExtra("date"));

		setResult(RESULT_OK, new Intent().putExtra("filePath", saveCard(findViewById(R.id.share_img))));
		finish();
	}

	/** Lays the card out at a fixed width, draws it and writes it as a PNG; null when it can't be written. */
	private String saveCard(View card) {
		int width = 720;
		card.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		card.layout(0, 0, width, card.getMeasuredHeight());
		Bitmap picture = Bitmap.createBitmap(width, card.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		card.draw(new Canvas(picture));
		File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
		File file = new File(dir, "share_" + System.currentTimeMillis() + ".png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return file.getAbsolutePath();
		} catch (IOException e) {
			Log.e(TAG, "share card not saved", e);
			return null;
		}
	}
}
