/*
 * Shows a titleless, animated dialog with two spinners for an upper and a lower blood-pressure
 * value. Each spinner's selection listener copies the chosen array entry and its index into
 * fields. The confirm button reads those fields, checks them, and then sends the pair through
 * WriteToDevice.sendStandardBP, saves them to preferences and closes the dialog. If the check
 * fails, it shows a toast instead. The cancel button only dismisses.
 */
package com.soltetix.w22androidapp.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.utils.PrefUtils;
import com.soltetix.w22androidapp.utils.UIToastUtil;
import com.braveto.helo.ble.WriteToDevice;

public class BPDialogFragment extends DialogFragment {
	private static final String TAG = BPDialogFragment.class.getSimpleName();
	private Spinner spinnerMeasureBpHigh;
	private Spinner spinnerMeasureBpLow;
	/**
	 * These defaults, and the "0" positions, are what confirm uses until a spinner's selection
	 * listener has run.
	 */
	private String strHigh = "80";
	private String strLow = "50";
	private String positionHigh = "0";
	private String positionLow = "0";

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());

		dialog.getWindow().getAttributes().windowAnimations = R.style.Animation_CustomDialog;
		// requestFeature has to run before setContentView on the next step; Android rejects window
		// features that are requested after content has been added.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.layout_dialog_blood_pressure);

		spinnerMeasureBpHigh = (Spinner) dialog.findViewById(R.id.spinner_measurebp_high);
		spinnerMeasureBpHigh.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The spinner position is used as an index into R.array.high, so the spinner's
				// entries must be in the same order as that array, with no more items than it has.
				String[] highArray = getResources().getStringArray(R.array.high);
				strHigh = highArray[position];
				positionHigh = "" + position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		spinnerMeasureBpLow = (Spinner) dialog.findViewById(R.id.spinner_measurebp_low);
		spinnerMeasureBpLow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// This is the same lookup against R.array.low; the local array keeps the name
				// highArray even though it holds the low entries.
				String[] highArray = getResources().getStringArray(R.array.low);
				strLow = highArray[position];
				positionLow = "" + position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		dialog.findViewById(R.id.bt_yes).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// parseInt throws NumberFormatException if the selected array entry is not a plain
				// integer.
				int systolic = Integer.parseInt(strHigh);
				int diastolic = Integer.parseInt(strLow);
				// For example, 120/80 passes. 80/80 fails because the upper value must be strictly
				// greater than the lower one, and 0 or 300 fail the open 1–299 range.
				if (systolic > 0 && systolic < 300 && diastolic > 0 && diastolic < 300 && systolic > diastolic) {
					WriteToDevice.sendStandardBP(getActivity(), systolic, diastolic);
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.isActive();
					Log.i(TAG, "strHigh = " + strHigh + "  strLow = " + strLow);
					// The pair is saved as one string, upper#lower#upperIndex#lowerIndex, for
					// example "120#80#4#3", so a reader must split on '#' and expect four fields.
					PrefUtils.setString(getActivity(), "bp_measument_to_local", strHigh + "#" + strLow + "#" + positionHigh + "#" + positionLow);
					dismiss();
				} else {
					UIToastUtil.setToast(getActivity(), getString(R.string.string_measure_bp_toast));
				}

			}
		});

		dialog.findViewById(R.id.bt_no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		return dialog;
	}
}
