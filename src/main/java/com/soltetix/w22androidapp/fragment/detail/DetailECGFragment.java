/*
 * Shows one ECG result from the host activity's intent: the date, the result text and a chart
 * value derived from that text, with a share button that opens ShareActivity. initView binds the
 * views before getData writes to them.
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
import com.soltetix.w22androidapp.view.EcgDetailDataView;

/**
 * 类描述:心电指标详情页面
 */
public class DetailECGFragment extends Fragment {

	private View view;
	private EcgDetailDataView mEcgDetailDataView;
	private TextView tv_date, tv_up_data;
	private TextView ig_share;
	private String title, datacount, datadate, dataday;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.detail_ecg_fragment, container, false);
		initView(view);
		getData();
		return view;
	}

	private void initView(View view) {
		tv_date = (TextView) view.findViewById(R.id.tv_ecg_day_detail_titledate);
		tv_up_data = (TextView) view.findViewById(R.id.tv_ecg_day__detail_up_data);
		mEcgDetailDataView = (EcgDetailDataView) view.findViewById(R.id.dataview_ecg_day_detail);
		ig_share = (TextView) view.findViewById(R.id.tv_ecg_day_detail_share);
		ig_share.setOnClickListener(new MyClickListener());
	}

	private void getData() {
		Intent intent = getActivity().getIntent();
		title = intent.getStringExtra("title");
		datacount = intent.getStringExtra("data");
		datadate = intent.getStringExtra("date");
		dataday = intent.getStringExtra("dateday");

		tv_date.setText(datadate + "");// 显示日期
		tv_up_data.setText(datacount + "");
		// Needs a date of at least 11 characters, else substring throws; the cut part is only
		// logged.
		String substring = datadate.substring(9, 11);
		Log.i("substring---------", substring + "");
		Log.i("datacount---------", datacount + "");
		// The chart gets 100 for "Normal", 200 for "Abnormal" and -1 for anything else, including
		// null or another case such as "normal"; the text view shows the raw value either way.
		float a1ecg = -1f;
		if ("Normal".equals(datacount)) {
			a1ecg = 100f;
		} else if ("Abnormal".equals(datacount)) {
			a1ecg = 200f;
		}
		mEcgDetailDataView.setData(a1ecg);
	}

	private class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// flag 2 and request code 2 mark an ECG share; the raw result text is sent.
			Intent intent = new Intent(getActivity(), ShareActivity.class);
			intent.putExtra("flag", 2);
			intent.putExtra("data", datacount);
			intent.putExtra("date", datadate);
			getActivity().startActivityForResult(intent, 2);
		}

	}
}
