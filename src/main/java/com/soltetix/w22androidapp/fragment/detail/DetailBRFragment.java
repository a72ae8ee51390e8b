/*
 * Shows one breathing rate reading from the host activity's intent: the date, the value text and a
 * one-value chart, with a share button that opens ShareActivity. initView binds the views before
 * getData writes to them.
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
import com.soltetix.w22androidapp.view.BrDetailDataView;

/**
 * 类描述:呼吸率指标详情页面，表格展示，分享
 */
public class DetailBRFragment extends Fragment {

	private View view;
	private BrDetailDataView mBrDetailDataView;
	private TextView tv_date, tv_up_data;
	private TextView ig_share;
	private String title, datacount, datadate, dataday;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.detail_br_fragment, container, false);
		initView(view);
		getData();
		return view;
	}

	private void initView(View view) {
		tv_date = (TextView) view.findViewById(R.id.tv_br_day_detail_titledate);
		tv_up_data = (TextView) view.findViewById(R.id.tv_br_day__detail_up_data);
		mBrDetailDataView = (BrDetailDataView) view.findViewById(R.id.dataview_br_day_detail);
		ig_share = (TextView) view.findViewById(R.id.tv_br_day_detail_share);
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
		float a1br = 00f;
		// "--" marks a missing reading and draws 0; any other text must parse as a float, so "16"
		// draws 16 and a word throws NumberFormatException.
		if (!"--".equals(datacount)) {
			a1br = Float.parseFloat(datacount);
		}
		mBrDetailDataView.setData(a1br);
	}

	private class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// flag 4 and request code 4 mark a breathing rate share; the result goes to the
			// activity's onActivityResult.
			Intent intent = new Intent(getActivity(), ShareActivity.class);
			intent.putExtra("flag", 4);
			intent.putExtra("data", datacount);
			intent.putExtra("date", datadate);
			getActivity().startActivityForResult(intent, 4);
		}

	}
}
