/*
 * Shows the selected date and a fatigue picture with its label, chosen from the code in
 * ChildMainClickDataActivity.datacount. Both values are read from that activity's static fields
 * when the view is created.
 */
package com.soltetix.w22androidapp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.activity.ChildMainClickDataActivity;

public class MyFatigueChildFragment extends Fragment{
	private ImageView iv_fatigue;
	private TextView tv_data_value,tv_title_date;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_counts_fatigue, null);
		initUI(view);
		getData();
		return view;
	}

	private void initUI(View view) {
		iv_fatigue = (ImageView) view.findViewById(R.id.fatigue_pic_iv);
		tv_title_date = (TextView) view.findViewById(R.id.tv_childenblood_itemtitledate);
		tv_title_date.setText(""+ChildMainClickDataActivity.datadate);
		tv_data_value = (TextView) view.findViewById(R.id.fatigue_emotional_state_value);
	}

	/**
	 * 疲劳度  图片和文字
	 */
	private void getData() {
		// Nothing is set when dataday is empty or null, so the picture and label keep their layout
		// defaults. The literal-first equals check cannot throw on null.
		if(!("".equals(ChildMainClickDataActivity.dataday))&&(!(ChildMainClickDataActivity.dataday==null)))
		{
			
			// Codes "0" to "2" each set one drawable and one string. Code "3" sets only the
			// drawable and leaves the label unchanged. Any other value changes nothing.
			if("0".equals(ChildMainClickDataActivity.datacount))
			{
				iv_fatigue.setImageResource(R.drawable.icon_mood_onepoint_upset);
				// getActivity() is non-null here because this runs from onCreateView.
				tv_data_value.setText(getActivity().getResources().getString(R.string.str_MyFatigueChildFragment_normal));
			}else if("1".equals(ChildMainClickDataActivity.datacount))
			{
				iv_fatigue.setImageResource(R.drawable.icon_mood_onepoint_calm);
				tv_data_value.setText(getActivity().getResources().getString(R.string.str_MyFatigueChildFragment_tired));
			}else if("2".equals(ChildMainClickDataActivity.datacount))
			{
				iv_fatigue.setImageResource(R.drawable.icon_mood_onepoint_happy);
				tv_data_value.setText(getActivity().getResources().getString(R.string.str_MyFatigueChildFragment_verytired));
			}else if("3".equals(ChildMainClickDataActivity.datacount))
			{
				iv_fatigue.setImageResource(R.drawable.icon_mood_onepoint_invali);
			}
		}
	}
	
}
