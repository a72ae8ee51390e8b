/*
 * Shows one blood pressure reading passed in through the host activity's intent: the date, the
 * systolic/diastolic text and a chart of both values, plus a share button that opens
 * ShareActivity. onCreateView binds the views in initView before getData writes to them.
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
import com.soltetix.w22androidapp.activity.ShareActivity;
import com.soltetix.w22androidapp.view.BpDetailDataView;

/**
 * 类描述:血压指标详情页面，表格展示，分享
 */
public class DetailBPFragment extends Fragment {

	private View view;
	private BpDetailDataView mBpDetailDataView;
	private TextView tv_date, tv_up_data;
	private TextView ig_share;
	private String title, datacount, datadate, dataday;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.detail_bp_fragment, container, false);
		initView(view);
		getData();
		return view;
	}

	private void initView(View view) {
		tv_date = (TextView) view.findViewById(R.id.tv_bp_day_detail_titledate);
		tv_up_data = (TextView) view.findViewById(R.id.tv_bp_day__detail_up_data);
		mBpDetailDataView = (BpDetailDataView) view.findViewById(R.id.dataview_bp_day_detail);
		ig_share = (TextView) view.findViewById(R.id.tv_bp_day_detail_share);
		ig_share.setOnClickListener(new MyClickListener());
	}

	private void getData() {
		// The data and date extras must be present, because getData splits data and cuts date with
		// no null check.
		Intent intent = getActivity().getIntent();
		title = intent.getStringExtra("title");
		datacount = intent.getStringExtra("data");
		datadate = intent.getStringExtra("date");
		dataday = intent.getStringExtra("dateday");

		tv_date.setText(datadate + "");// 显示日期
		// 只保留前两段：高压/低压
		String[] split2 = datacount.split("/");
		datacount = split2[0] + "/" + split2[1];
		tv_up_data.setText(datacount);// 数据为高压/低压
		// Needs a date of at least 11 characters, else substring throws.
		String substring = datadate.substring(9, 11);
		String[] split = datacount.split("/");
		float a1bp = 00f;
		float a2bp = 00f;
		// A "--" in either half leaves both chart values at 0, so "--/80" draws 0 and 0.
		if (!"--".equals(split[0]) && !"--".equals(split[1])) {
			a1bp = Float.parseFloat(split[0]);// 高压
			a2bp = Float.parseFloat(split[1]);// 低压
		}
		mBpDetailDataView.setData(a1bp, a2bp);
	}

	private class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// flag 3 and request code 3 mark a blood pressure share; the trimmed reading is sent,
			// and the result goes to the activity, not to this fragment.
			Intent intent = new Intent(getActivity(), ShareActivity.class);
			intent.putExtra("flag", 3);
			intent.putExtra("data", datacount);
			intent.putExtra("date", datadate);
			getActivity().startActivityForResult(intent, 3);
		}
	}

}
