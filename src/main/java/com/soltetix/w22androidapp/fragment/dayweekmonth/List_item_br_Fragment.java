/*
 * Inflates the breath rate item layout and registers only its "know more" view with this fragment
 * as click listener. A tap starts Hlep_MyReport_Activity with help_flag 4, the number that screen
 * reads to choose its help.
 */
package com.soltetix.w22androidapp.fragment.dayweekmonth;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.activity.Hlep_MyReport_Activity;

/**
 * Detail screen for one breath rate item. It receives no arguments and opens the breath rate help screen.
 */
public class List_item_br_Fragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_myreport_list_br_item, container,	false);
		view.findViewById(R.id.br_konwaboutmore).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Only br_konwaboutmore has this listener, so the default branch does nothing.
		switch (v.getId()) {
		case R.id.br_konwaboutmore://知道更多
			Intent intent = new Intent(getActivity(),Hlep_MyReport_Activity.class);
			// Each item screen sends its own number: 4 here, 2 from ECG, 3 from blood pressure and
			// 5 from HRV.
			intent.putExtra("help_flag", 4);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

}
