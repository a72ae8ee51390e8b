/*
 * Shows a help screen with two HRV bars: onCreateView inflates the help layout, finds the blue and
 * green ProgressHRV_DataView widgets and fills them with fixed values, so nothing is fetched or
 * stored.
 */
package com.soltetix.w22androidapp.fragment.dayweekmonth;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.view.ProgressHRV_DataView;

public class Help_Myreport_HRVFragment extends Fragment{
	
	private ProgressHRV_DataView  mProgressHRV_DataView_blue,mProgressHRV_DataView_green;
	
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.fragment_help_myreport_hrv, container,false);
		
		mProgressHRV_DataView_blue = (ProgressHRV_DataView)view.findViewById(R.id.dataview_hrv_day_blue_help);
		mProgressHRV_DataView_green = (ProgressHRV_DataView)view.findViewById(R.id.dataview_hrv_day_green_help);
		
		getData();
		
		return view;
	}

	private void getData() {
		// Fixed values, not user data; getData must run after both views are found in
		// onCreateView, since it calls them directly.
		mProgressHRV_DataView_blue.setData(200.0F,1);
		mProgressHRV_DataView_green.setData(150.0F,2);
	}
}
