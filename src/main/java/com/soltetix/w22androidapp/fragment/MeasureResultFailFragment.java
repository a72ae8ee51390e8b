/*
 * Shows a measurement layout while the sliding menu cannot be opened by touch, and restores
 * full-screen touch when destroyed. On view creation it also sets GlobalData.isMainFragment to
 * false.
 */
package com.soltetix.w22androidapp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.activity.MainActivity;
import com.braveto.helo.GlobalData;

public class MeasureResultFailFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		GlobalData.isMainFragment = false;
		// With a null parent, the root's layout_ attributes from the XML are not applied.
		View view = inflater.inflate(R.layout.fragment_newui_bp_measure, null);
		MainActivity context = (MainActivity) getActivity();
		// TOUCHMODE_NONE is set while shown. onDestroy restores TOUCHMODE_FULLSCREEN.
		context.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		return view;
	}
	
	@Override
	public void onDestroy() {
		MainActivity context = (MainActivity) getActivity();
		context.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		super.onDestroy();
	}
	
}
