/*
 * Shows one fatigue reading from the host activity's intent: the date, a chart level and the state
 * text, with a share button that opens ShareActivity. The chart level is chosen by matching fixed
 * English words. The displayed text instead goes through dealWithMoodAndEnergy, which matches
 * against string resources. initView binds the views before getData writes to them.
 */
package com.soltetix.w22androidapp.fragment.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.activity.ShareActivity;
import com.soltetix.w22androidapp.view.FatigueDetailDataView;

/**
 * 类描述:疲劳指标详情页面，表格展示，分享
 */
public class DetailFatigueFragment extends Fragment {
	private View view;
	private FatigueDetailDataView mFatigueDetailDataView;
	private TextView tv_date, tv_up_data;
	private TextView ig_share;
	private String title, datacount, datadate, dataday;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.detail_fatigue_fragment, container, false);
		initView(view);
		getData();
		return view;
	}

	private void initView(View view) {
		tv_date = (TextView) view.findViewById(R.id.tv_fatigue_day_detail_titledate);
		tv_up_data = (TextView) view.findViewById(R.id.tv_fatigue_day__detail_up_data);
		mFatigueDetailDataView = (FatigueDetailDataView) view.findViewById(R.id.dataview_fatigue_day_detail);
		ig_share = (TextView) view.findViewById(R.id.tv_fatigue_day_detail_share);
		ig_share.setOnClickListener(new MyClickListener());
	}

	private void getData() {
		Intent intent = getActivity().getIntent();
		title = intent.getStringExtra("title");
		datacount = intent.getStringExtra("data");
		datadate = intent.getStringExtra("date");
		dataday = intent.getStringExtra("dateday");

		tv_date.setText(datadate + "");// 显示日期
		// Needs a date of at least 11 characters, else substring throws.
		String substring = datadate.substring(9, 11);
		Log.i("substring---------", substring + "");
		// Levels are 25 for "Normal", 50 for "Tired", 75 for "Very tired" and 0 for anything else;
		// matching is exact and case-sensitive.
		float a1fatigue = 0f;
		if ("Normal".equals(datacount)) {
			a1fatigue = 25f;
		} else if ("Tired".equals(datacount)) {
			a1fatigue = 50f;
		} else if ("Very tired".equals(datacount)) {
			a1fatigue = 75f;
		}
		mFatigueDetailDataView.setData(a1fatigue);
		String t = dealWithMoodAndEnergy(datacount);
		tv_up_data.setText(t + "");// 显示疲劳状态
	}

	/**
	 * Replaces the value with a main_ string when it equals the paired str_ string, for six mood
	 * and energy states. A value matching none is returned unchanged, and null stays null, so the
	 * caller shows "null". The checks run in order on the updated value, so a replaced string is
	 * still tested by the later checks.
	 */
	private String dealWithMoodAndEnergy(String str) {
		String data = str;
		if (getResources().getString(R.string.str_Depression).equals(data)) {
			data = getResources().getString(R.string.main_Depression);
		}
		if (getResources().getString(R.string.str_Calm).equals(data)) {
			data = getResources().getString(R.string.main_Calm);
		}
		if (getResources().getString(R.string.str_Normal).equals(data)) {
			data = getResources().getString(R.string.main_Normal);
		}
		if (getResources().getString(R.string.str_Excitement).equals(data)) {
			data = getResources().getString(R.string.main_Excitement);
		}
		if (getResources().getString(R.string.str_Tired).equals(data)) {
			data = getResources().getString(R.string.main_Tired);
		}
		if (getResources().getString(R.string.str_Verytired).equals(data)) {
			data = getResources().getString(R.string.main_Verytired);
		}
		return data;
	}

	private class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), ShareActivity.class);
			// flag 6 and request code 6 mark a fatigue share; the untranslated value is sent.
			intent.putExtra("flag", 6);
			intent.putExtra("data", datacount);
			intent.putExtra("date", datadate);
			getActivity().startActivityForResult(intent, 6);
		}
	}
}
