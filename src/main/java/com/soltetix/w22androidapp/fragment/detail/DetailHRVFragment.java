/*
 * Shows a stress detail page from the host activity's intent, writing the date and value text to
 * two text views. The chart gets fixed values and none taken from the extras.
 */
package com.soltetix.w22androidapp.fragment.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.view.HRVDetailDataView;

/**
 * 类描述:压力指标详情页面,表格展示
 */
public class DetailHRVFragment extends Fragment {

	private View view;
	private HRVDetailDataView mHRVDetailDataView;
	private TextView tv_date, tv_up_data;
	private String title, datacount, datadate, dataday;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.detail_hrv_fragment, container, false);
		initView(view);
		getData();
		return view;
	}

	private void initView(View view) {
	}

	private void getData() {
		Intent intent = getActivity().getIntent();
		title = intent.getStringExtra("title");
		datacount = intent.getStringExtra("data");
		datadate = intent.getStringExtra("date");
		dataday = intent.getStringExtra("dateday");

		tv_date.setText(datadate);// 显示日期
		tv_up_data.setText(datacount);
		// The chart range is fixed at 25 and 75, whatever data holds.
		float left = 25f;
		float right = 75f;
		mHRVDetailDataView.setData(left, right);
	}
}
