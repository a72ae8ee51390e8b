/*
 * Shows the static help page from layout fragment_help_myreport_step, with no data or clicks;
 * attachToRoot is false because the fragment system adds the returned view to the container
 * itself.
 */
package com.soltetix.w22androidapp.fragment.dayweekmonth;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soltetix.w22androidapp.R;

public class Help_Myreport_StepFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_help_myreport_step, container, false);
	}
}
