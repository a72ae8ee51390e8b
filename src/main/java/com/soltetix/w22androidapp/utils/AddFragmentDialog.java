/*
 * Shows a dialog that lets the user accept, refuse or postpone a follower request, and pick with
 * seven check boxes which health readings the follower may see. The full constructor copies the
 * chosen list entry's care values into seven 0/1 flags and stores position, name and id in the
 * arguments, where onCreateDialog reads them back. onCreateDialog ticks the boxes from those flags
 * and counts ticked boxes in checkedItems. The accept button is enabled only while that count is
 * above zero. Accept posts the id, status 1, the user id and the flags to the server and then
 * updates the list entry and adapter; refuse posts status 2 with no flags.
 */
package com.soltetix.w22androidapp.utils;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.adpter.FollowerAdapter;
import com.soltetix.w22androidapp.constant.FollowerInfo;
import com.soltetix.w22androidapp.net.HttpNetworkAccess;
import com.soltetix.w22androidapp.net.HttpUrlRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddFragmentDialog extends DialogFragment {
	/**
	 * Name shown in the dialog title; it is restored from the arguments in onCreateDialog.
	 */
	private String name;
	/**
	 * Id of the follower request, sent as the "id" parameter of both server calls.
	 */
	private long frendsid;
	/**
	 * Index into frendsinfos of the entry this dialog edits; init and the accept handler both read
	 * that entry.
	 */
	private int position;
	private FollowerAdapter adapter;
	/**
	 * Each care flag is 0 or 1 while the dialog runs: init fills it from the entry, a check box
	 * listener sets it, and accept sends it as a string.
	 */
	private int careBP = 0;
	private int careBR = 0;
	private int careECG = 0;
	private int careHR = 0;
	/**
	 * One flag drives the mood/fatigue box and is sent as both careFatigue and careMood.
	 */
	private int careMF = 0;
	private int careSteps = 0;
	private int careSQ = 0;
	// one entry per checked box; only its size is used
	private List<Integer> checkedItems = new ArrayList<Integer>();
	/**
	 * Shared with the caller's adapter, so writing into an entry here changes what the adapter
	 * shows once it is notified.
	 */
	private List<FollowerInfo.FrendsInfo> frendsinfos;

	/**
	 * Leaves every care flag at 0 and the list and adapter null. The framework re-creates the
	 * dialog with it; the position, name and id come back from its arguments.
	 */
	public AddFragmentDialog() {

	}

	/**
	 * Used to open the dialog from the follower list with the entry at position in frendsinfos.
	 */
	public AddFragmentDialog(int position, String name, long frendsid,
			FollowerAdapter adapter, List<FollowerInfo.FrendsInfo> frendsinfos) {
		this.position = position;
		this.frendsid = frendsid;
		this.name = name;
		this.adapter = adapter;
		this.frendsinfos = frendsinfos;
		// Runs after the fields are set, because init reads frendsinfos and position.
		init();
		// Only these three values survive a re-creation; the list, the adapter and the care flags
		// do not.
		Bundle args = new Bundle();
		args.putInt("position", position);
		args.putString("name", name);
		args.putLong("frendsid", frendsid);
		setArguments(args);

	}

	/**
	 * Copies the entry's care strings into the flags with Integer.valueOf, leaving a flag at 0
	 * where its string is null. It returns at once on a null or empty list; otherwise position
	 * must be a valid index, and a non-numeric string throws NumberFormatException. Only the full
	 * constructor calls it, so a re-created dialog starts with all flags at 0.
	 */
	private void init() {
		if (frendsinfos == null || frendsinfos.size() == 0) {
			return;
		} else {
			if (frendsinfos.get(position).getCareBloodPressure() != null) {
				careBP = Integer.valueOf(frendsinfos.get(position)
						.getCareBloodPressure());
			}
			if (frendsinfos.get(position).getCareBreathRate() != null) {
				careBR = Integer.valueOf(frendsinfos.get(position)
						.getCareBreathRate());
			}
			if (frendsinfos.get(position).getCareEcg() != null) {
				careECG = Integer.valueOf(frendsinfos.get(position).getCareEcg());
			}
			if (frendsinfos.get(position).getCareHeartRate() != null) {
				careHR = Integer.valueOf(frendsinfos.get(position)
						.getCareHeartRate());
			}
			// Both the fatigue and mood strings must be non-null, and only the mood value is read
			// into careMF.
			if (frendsinfos.get(position).getCareFatigue() != null && frendsinfos.get(position).getCareMood() != null) {
					careMF = Integer.valueOf(frendsinfos.get(position)
							.getCareMood());
					
			}
			if (frendsinfos.get(position).getCareSteps() != null) {
				careSteps = Integer.valueOf(frendsinfos.get(position)
						.getCareSteps());
			}
			if (frendsinfos.get(position).getCareSleepQuality() != null) {
				careSQ = Integer.valueOf(frendsinfos.get(position)
						.getCareSleepQuality());
			}
		}
	}

	/**
	 * Pairs box i with value i: 1 ticks the box and counts it in checkedItems, 0 unticks it. Any
	 * other value leaves the box as the layout set it and does not count it. Both arguments must
	 * be in the same order, and the array must be at least as long as the list.
	 */
	private void checkPointDefault(List<CheckBox> checkBoxList,
			int[] defualtCheckInt) {
		for (int i = 0; i < checkBoxList.size(); i++) {
			switch (defualtCheckInt[i]) {
			case 0:
				checkBoxList.get(i).setChecked(false);
				break;
			case 1:
				checkBoxList.get(i).setChecked(true);
				// This count stands in for the listeners, which are attached only after this call
				// and so do not fire for these ticks.
				checkedItems.add(1);
				break;

			default:
				break;
			}
		}

	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		// Reads the values back from the arguments so they are right after the framework
		// re-creates the fragment through the empty constructor.
		position = getArguments().getInt("position");
		name = getArguments().getString("name");
		frendsid = getArguments().getLong("frendsid");
		final Dialog dialog = new Dialog(getActivity());
		// Requested before setContentView, since Android accepts window features only before
		// content is added.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_wecaer_adduser);
		final TextView tvName = (TextView) dialog
				.findViewById(R.id.tv_add_user_name);
		// The user's name is followed by a fixed string resource, so the name comes first.
		tvName.setText(name + getString(R.string.wecare_add_dialog));
		CheckBox cb_herat_rate = (CheckBox) dialog
				.findViewById(R.id.cb_herat_rate);
		CheckBox cb_steps = (CheckBox) dialog.findViewById(R.id.cb_steps);
		CheckBox cb_blood_pressure = (CheckBox) dialog
				.findViewById(R.id.cb_blood_pressure);
		CheckBox cb_breath_rate = (CheckBox) dialog
				.findViewById(R.id.cb_breath_rate);
		CheckBox cb_ecg = (CheckBox) dialog.findViewById(R.id.cb_ecg);
		CheckBox cb_mood_fatigue = (CheckBox) dialog
				.findViewById(R.id.cb_mood_fatigue);
		CheckBox cb_sleep_quality = (CheckBox) dialog
				.findViewById(R.id.cb_sleep_quality);
		final TextView accept = (TextView) dialog.findViewById(R.id.tv_accept);
	
		accept.setEnabled(false);
		accept.setBackgroundResource(R.drawable.wecare_refuse);
		
		List<CheckBox> checkBoxList = new ArrayList<CheckBox>();
		checkBoxList.add(cb_herat_rate);
		checkBoxList.add(cb_steps);
		checkBoxList.add(cb_blood_pressure);
		checkBoxList.add(cb_breath_rate);
		checkBoxList.add(cb_ecg);
		checkBoxList.add(cb_mood_fatigue);
		checkBoxList.add(cb_sleep_quality);
		// The order must match checkBoxList: heart rate, steps, blood pressure, breath rate, ECG,
		// mood/fatigue, sleep quality. For example, careBP is the third value and goes to
		// cb_blood_pressure.
		int[] checkBoxDefualtArrayInt = { careHR, careSteps, careBP, careBR,
				careECG, careMF, careSQ };
		checkPointDefault(checkBoxList, checkBoxDefualtArrayInt);
		
		// Replaces the disabled state set above: if any flag was 1, the accept button starts
		// enabled.
		if(checkedItems==null||checkedItems.size()==0){
			
			accept.setEnabled(false);
			accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.wecare_refuse));
		}else{
			
			
			accept.setEnabled(true);
			accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.wecare_accept));
		}
		
		
		// Each listener follows the same pattern: ticking sets its flag to 1, adds to the count
		// and enables accept. Unticking sets the flag to 0 and drops one count, and accept is
		// disabled once the count reaches zero. Example: with two boxes ticked, unticking one
		// leaves a size of 1 and accept stays enabled.
		cb_blood_pressure
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {
							careBP = 1;

							checkedItems.add(1);
							accept.setEnabled(true);
							accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.wecare_accept));
						
						} else {
							careBP = 0;
							// Removes by index, not by value; every entry is 1, so only the size
							// changes.
							checkedItems.remove(0);
							if(checkedItems==null||checkedItems.size()==0){
								
								accept.setEnabled(false);
								accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.wecare_refuse));
							}
						
						}
					}
				});
		cb_herat_rate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if (isChecked) {
					careHR = 1;
				
					checkedItems.add(1);
					
					accept.setEnabled(true);
					accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.wecare_accept));
					
				} else {
					checkedItems.remove(0);
					careHR = 0;
					if(checkedItems==null||checkedItems.size()==0){
						
						accept.setEnabled(false);
						accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.wecare_refuse));
					}
				}
			}
		});

		cb_steps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					careSteps = 1;
					checkedItems.add(1);
					
					accept.setEnabled(true);
					accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.wecare_accept));
					
				} else {
					careSteps = 0;
					checkedItems.remove(0);
					if(checkedItems==null||checkedItems.size()==0){
						
						accept.setEnabled(false);
						accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.wecare_refuse));
					}
				}
			}
		});

		cb_breath_rate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if (isChecked) {
					careBR = 1;
					checkedItems.add(1);
			
					accept.setEnabled(true);
					accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.wecare_accept));
					
				} else {
					careBR = 0;
					checkedItems.remove(0);
					if(checkedItems==null||checkedItems.size()==0){
						
						accept.setEnabled(false);
						accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.wecare_refuse));
					}
				}
			}
		});

		cb_ecg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if (isChecked) {
					careECG = 1;
					checkedItems.add(1);
					
					accept.setEnabled(true);
					accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.wecare_accept));
				} else {
					careECG = 0;
					checkedItems.remove(0);
					if(checkedItems==null||checkedItems.size()==0){
						
						accept.setEnabled(false);
						accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.wecare_refuse));
					}
				}
			}
		});

		cb_mood_fatigue
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {
							careMF = 1;
							checkedItems.add(1);
							
							accept.setEnabled(true);
							accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.wecare_accept));
						} else {
							careMF = 0;
							checkedItems.remove(0);
							if(checkedItems==null||checkedItems.size()==0){
								
								accept.setEnabled(false);
								accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.wecare_refuse));
							}
						}
					}
				});

		cb_sleep_quality
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {
							careSQ = 1;
							checkedItems.add(1);

							accept.setEnabled(true);
					accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.wecare_accept));
						} else {
							careSQ = 0;
							checkedItems.remove(0);
							if(checkedItems==null||checkedItems.size()==0){
								
								accept.setEnabled(false);
								accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.wecare_refuse));
							}
						}
					}
				});

		// Closes the dialog without any request, leaving the entry and its flags as they were.
		dialog.findViewById(R.id.tv_later).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();

					}
				});
		// The refuse handler sends status 2 with the id and user id but no care flags, and it
		// closes the dialog whether or not a request was sent.
		dialog.findViewById(R.id.tv_refuse).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Stays null when there is no network, so the log line below then records
						// null.
						String result = null;
						if (HttpNetworkAccess
								.isNetworkAvailableIntime(getActivity())) {

							StringBuilder uri = new StringBuilder();
							uri = HttpUrlRequest
									.getInstance()
									.getUri(
											"friends/updatefriendsrequestappstatus.action",
											uri);
							BasicNameValuePair id = new BasicNameValuePair(
									"id", frendsid + "");
							BasicNameValuePair appstatus = new BasicNameValuePair(
									"appstatus", "2");
							// Falls back to an empty string when no user id is stored, and that
							// value is still sent.
							String userIdStr = PrefUtils
									.getString(getActivity(),
											"User_Info_UserId", "");
							BasicNameValuePair userId = new BasicNameValuePair(
									"userId", userIdStr);
							List<NameValuePair> lis = new ArrayList<NameValuePair>();
							lis.add(id);
							lis.add(appstatus);
							lis.add(userId);
							// The request runs inside onClick, so the click waits for
							// getPostRequest to return.
							result = HttpNetworkAccess.getPostRequest(
									getActivity(), uri.toString(), lis);

						} else {
							UIToastUtil.setToast(getActivity(), getActivity()
									.getResources().getString(
											R.string.text_toast_loginnocnn));

						}
						Log.i("cqrefuse", "result=------------->" + result);
						dismiss();

					}
				});
		// This is the same view held in accept, so clicks only reach this handler while the checks
		// above keep it enabled.
		dialog.findViewById(R.id.tv_accept).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						String result = null;
						if (HttpNetworkAccess
								.isNetworkAvailableIntime(getActivity())) {

							StringBuilder uri = new StringBuilder();
							uri = HttpUrlRequest
									.getInstance()
									.getUri(
											"friends/updatefriendsrequestappstatus.action",
											uri);
							BasicNameValuePair id = new BasicNameValuePair(
									"id", frendsid + "");
							BasicNameValuePair appstatus = new BasicNameValuePair(
									"appstatus", "1");
							String userIdStr = PrefUtils
									.getString(getActivity(),
											"User_Info_UserId", "");
							BasicNameValuePair userId = new BasicNameValuePair(
									"userId", userIdStr);
							// Each flag is sent as the string "0" or "1".
							BasicNameValuePair careBloodPressure = new BasicNameValuePair(
									"careBloodPressure", careBP + "");
							BasicNameValuePair careBreathRate = new BasicNameValuePair(
									"careBreathRate", careBR + "");
							BasicNameValuePair careEcg = new BasicNameValuePair(
									"careEcg", careECG + "");
							BasicNameValuePair careFatigue = new BasicNameValuePair(
									"careFatigue", careMF + "");
							BasicNameValuePair careHeartRate = new BasicNameValuePair(
									"careHeartRate", careHR + "");
							// The local variable shadows the field with the same name, so the
							// field is reached through AddFragmentDialog.this.
							BasicNameValuePair careSteps = new BasicNameValuePair(
									"careSteps", AddFragmentDialog.this.careSteps
											+ "");
							BasicNameValuePair careMood = new BasicNameValuePair(
									"careMood", careMF + "");
							BasicNameValuePair careSleepQuality = new BasicNameValuePair(
									"careSleepQuality", careSQ + "");
							// Parameters are added in this order: id, status, user id, then the
							// care flags starting with sleep quality.
							List<NameValuePair> lis = new ArrayList<NameValuePair>();
							lis.add(id);
							lis.add(appstatus);
							lis.add(userId);
							lis.add(careSleepQuality);
							lis.add(careBloodPressure);
							lis.add(careBreathRate);
							lis.add(careEcg);
							lis.add(careFatigue);
							lis.add(careHeartRate);
							lis.add(careMood);
							lis.add(careSteps);

							result = HttpNetworkAccess.getPostRequest(
									getActivity(), uri.toString(), lis);

						} else {
							UIToastUtil.setToast(getActivity(), getActivity()
									.getResources().getString(
											R.string.text_toast_loginnocnn));

						}
						// The dialog closes whether or not a request was sent; the local entry is
						// marked accepted only when the request returned a result. A re-created
						// dialog has no list, so the follower list reloads instead.
						Log.i("cqrefuse", "result=------------->" + result);
						dismiss();
						if (result != null && frendsinfos == null) {
							LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(
									"com.braveto.helo.MY_BROADCASTRECEIVER_REFRESH_FOLLOWER"));
						} else if (result != null) {
						// Writes the same values that were posted into the shared entry, so the
						// list shows the request as accepted with the chosen readings. Here
						// careSteps is the field again, because the local variable is out of
						// scope.
						frendsinfos.get(position).setAppstatus("1");
						frendsinfos.get(position).setCareBloodPressure(
								careBP + "");
						frendsinfos.get(position).setCareBreathRate(
								careBR + "");
						frendsinfos.get(position).setCareEcg(careECG+"" );
						frendsinfos.get(position).setCareFatigue(careMF+"" );
						frendsinfos.get(position).setCareHeartRate(
								careHR+"" );
						frendsinfos.get(position).setCareMood(careMF+"");
						frendsinfos.get(position).setCareSleepQuality(
								careSQ + "");
						frendsinfos.get(position)
								.setCareSteps(careSteps + "");
						
						// Needed because the entry was changed in place, and the adapter redraws
						// only when notified.
						adapter.notifyDataSetChanged();
						}
					}
				});
		// The listeners hold the local accept view and the fragment's fields, so they act on this
		// dialog and this fragment.
		return dialog;
	}

}
