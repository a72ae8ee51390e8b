/*
 * Shows one heart-rate value received through its arguments with a " Bmp" suffix, and opens the
 * report help screen when its "know more" view is tapped.
 */
package com.soltetix.w22androidapp.fragment.dayweekmonth;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.activity.Hlep_MyReport_Activity;

public class List_item_Hr_Fragment extends Fragment implements View.OnClickListener {

	private View view;
	private TextView avg_tv;
	private TextView tv_konw_about_more;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_myreport_list_hr_item, container,	false);
		initView(view);
		getData();
		return view;
	}

	private void initView(View view) {
		avg_tv = (TextView) view.findViewById(R.id.average_text_tv);
		tv_konw_about_more=(TextView) view.findViewById(R.id.hr_konwaboutmore);
		tv_konw_about_more.setOnClickListener(this);
	}

	private void getData() {
		// 获取list_item传来的hr_list_item
		Bundle bundle = getArguments();
		if (bundle != null) {
			// The value is read once at view creation under the key "hr_list_item", so a new value
			// needs a new fragment or new arguments.
			avg_tv.setText(bundle.getString("hr_list_item") + " Bmp");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hr_konwaboutmore://知道更多
			int flag =1;
			Intent intent = new Intent(getActivity(),Hlep_MyReport_Activity.class);
			// help_flag 1 is the only extra the help screen gets from this fragment.
			intent.putExtra("help_flag", flag);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

}
