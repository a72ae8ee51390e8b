/*
 * Shows a plain search layout and disables the host activity's sliding-menu swipe while this
 * fragment lives. onCreateView sets the touch mode above to TOUCHMODE_NONE, and onDestroy puts
 * back TOUCHMODE_FULLSCREEN. Both casts assume the host is MainActivity.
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

public class TempPluginSearchFragment extends Fragment {
	
	private View view;

	public TempPluginSearchFragment() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_temp_plungin_search, null);
		
		MainActivity mainActivity = (MainActivity) getActivity();
		mainActivity.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		return view;
	}

	private void initView(View view1) {
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// onDestroy comes before the fragment detaches, so getActivity still returns the host
		// here.
		MainActivity mainActivity = (MainActivity) getActivity();
		mainActivity.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

}
