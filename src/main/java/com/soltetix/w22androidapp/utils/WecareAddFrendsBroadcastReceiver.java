/*
 * Turns a broadcast about a friend request into a dialog where the user picks which health data to
 * share, then reports the answer to the server. The receiver reads the request's name and id from
 * the intent and passes them to a new AddDialogFragment as arguments. In the dialog, seven
 * checkboxes set 0/1 flags and keep a count that enables the accept button. Accept or refuse posts
 * to the same friends action with a different appstatus, while later only closes the dialog.
 */
package com.soltetix.w22androidapp.utils;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.net.HttpNetworkAccess;
import com.soltetix.w22androidapp.net.HttpUrlRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Opens one AddDialogFragment per received broadcast, using the FragmentManager it was built with.
 */
public class WecareAddFrendsBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Needed by show(), so the receiver has to be created with the manager of the screen that will
	 * host the dialog.
	 */
	private FragmentManager manager;
	/**
	 * Holds the values of the latest broadcast only long enough to copy them into the dialog's
	 * arguments.
	 */
	private String name;
	private long id;
	
	public WecareAddFrendsBroadcastReceiver(FragmentManager manager) {
		this.manager = manager;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {

		// Each broadcast hands its own values to its own dialog as arguments, so a dialog that is
		// already showing keeps the request it was shown for.
		name = intent.getStringExtra("name");
		// An intent without an "id" extra falls back to 1, so such a broadcast still posts id=1
		// when answered.
		id = intent.getLongExtra("id", 1);
		AddDialogFragment dialogFragment = new AddDialogFragment();
		Bundle args = new Bundle();
		args.putString("name", name);
		args.putLong("id", id);
		dialogFragment.setArguments(args);
		// The empty tag means these dialogs cannot be told apart by tag, and each broadcast stacks
		// another dialog.
		dialogFragment.show(manager, "");
	}

	/**
	 * Static nested class, so it can be recreated; it reads name and id from its arguments.
	 */
	public static class AddDialogFragment extends DialogFragment {

		private String name;
		private long id;

		/**
		 * Each flag is 0 or 1 and is posted as the string "0" or "1" by the accept button, so
		 * unchecked items are still sent as 0.
		 */
		private int careBP = 0;// 血压
		private int careBR = 0;// 呼吸頻率
		private int careECG = 0;// 心電圖
		private int careMF = 0;// 情緒&疲劳
		private int careHR = 0;// 心跳率
		private int careSteps = 0;// 運動步數
		private int careSQ = 0;// 睡眠品质
		// one entry per checked box; the accept button is enabled while it is non-empty
		private List<Integer> selectedCares = new ArrayList<Integer>();

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Dialog dialog = new Dialog(getActivity());
			// Values come back from the arguments rather than from constructor fields, so the
			// fragment still has them when the framework rebuilds it.
			name = getArguments().getString("name");
			id = getArguments().getLong("id");
			// The title feature has to be requested before setContentView, or the window rejects
			// the request.
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_wecaer_adduser);

			TextView name_tv = (TextView) dialog
					.findViewById(R.id.tv_add_user_name);

			// If the broadcast carried no name, string concatenation puts the text "null" in front
			// of the message.
			name_tv.setText(name + getString(R.string.wecare_add_dialog));

			CheckBox heart_rate_cb = (CheckBox) dialog
					.findViewById(R.id.cb_herat_rate);
			CheckBox steps_cb = (CheckBox) dialog.findViewById(R.id.cb_steps);
			CheckBox blood_pressure_cb = (CheckBox) dialog
					.findViewById(R.id.cb_blood_pressure);
			CheckBox breath_rate_cb = (CheckBox) dialog
					.findViewById(R.id.cb_breath_rate);
			CheckBox ecg_cb = (CheckBox) dialog.findViewById(R.id.cb_ecg);
			CheckBox mood_fatigue_cb = (CheckBox) dialog
					.findViewById(R.id.cb_mood_fatigue);
			CheckBox sleep_quality_cb = (CheckBox) dialog
					.findViewById(R.id.cb_sleep_quality);

			final TextView accept_tv = (TextView) dialog
					.findViewById(R.id.tv_accept);
			// Accept starts disabled because no box is checked yet, and the refuse background
			// marks it inactive.
			accept_tv.setEnabled(false);
			accept_tv.setBackgroundResource(R.drawable.wecare_refuse);

			blood_pressure_cb
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							// Every listener follows the same pattern: checking sets its flag to 1
							// and adds one entry, and unchecking sets it to 0 and drops one entry.
							CheckBox checkbox = (CheckBox) buttonView;
							if (isChecked) {
								careBP = 1;
								// Every entry is the value 1, so the list only works as a count of
								// checked boxes.
								selectedCares.add(1);
								accept_tv.setEnabled(true);
								accept_tv
										.setBackgroundDrawable(getResources()
												.getDrawable(
														R.drawable.wecare_accept));

							} else {
								careBP = 0;
								// remove(0) takes out the entry at index 0, so the list shrinks by
								// one no matter which box was cleared. For example, check blood
								// pressure and steps (size 2), then clear blood pressure: size 1
								// and accept stays enabled. Clear steps too: size 0, and accept
								// goes back to disabled.
								selectedCares.remove(0);
								if (selectedCares == null
										|| selectedCares.size() == 0) {
									accept_tv.setEnabled(false);
									accept_tv
											.setBackgroundDrawable(getResources()
													.getDrawable(
															R.drawable.wecare_refuse));

								}
							}

						}
					});

			heart_rate_cb
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							CheckBox checkbox = (CheckBox) buttonView;
							if (isChecked) {
								careHR = 1;
								selectedCares.add(1);
								accept_tv.setEnabled(true);
								accept_tv
										.setBackgroundDrawable(getResources()
												.getDrawable(
														R.drawable.wecare_accept));
							} else {
								// Here the entry is dropped before the flag is reset, the reverse
								// of the other listeners, but the result is the same because the
								// two steps are independent.
								selectedCares.remove(0);
								careHR = 0;
								if (selectedCares == null
										|| selectedCares.size() == 0) {
									accept_tv.setEnabled(false);
									accept_tv
											.setBackgroundDrawable(getResources()
													.getDrawable(
															R.drawable.wecare_refuse));

								}

							}
						}
					});

			steps_cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					CheckBox checkbox = (CheckBox) buttonView;
					if (isChecked) {
						careSteps = 1;
						selectedCares.add(1);
						accept_tv.setEnabled(true);
						accept_tv.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.wecare_accept));
					} else {
						careSteps = 0;
						selectedCares.remove(0);
						if (selectedCares == null || selectedCares.size() == 0) {
							accept_tv.setEnabled(false);
							accept_tv.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.wecare_refuse));

						}

					}
				}
			});

			breath_rate_cb
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							CheckBox checkbox = (CheckBox) buttonView;
							if (isChecked) {
								careBR = 1;
								selectedCares.add(1);
								accept_tv.setEnabled(true);
								accept_tv
										.setBackgroundDrawable(getResources()
												.getDrawable(
														R.drawable.wecare_accept));
							} else {
								careBR = 0;
								selectedCares.remove(0);
								if (selectedCares == null
										|| selectedCares.size() == 0) {
									accept_tv.setEnabled(false);
									accept_tv
											.setBackgroundDrawable(getResources()
													.getDrawable(
															R.drawable.wecare_refuse));

								}
							}
						}
					});

			ecg_cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					CheckBox checkbox = (CheckBox) buttonView;
					if (isChecked) {
						careECG = 1;
						selectedCares.add(1);
						accept_tv.setEnabled(true);
						accept_tv.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.wecare_accept));
					} else {
						careECG = 0;
						selectedCares.remove(0);
						if (selectedCares == null || selectedCares.size() == 0) {
							accept_tv.setEnabled(false);
							accept_tv.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.wecare_refuse));

						}

					}
				}
			});

			mood_fatigue_cb
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							CheckBox checkbox = (CheckBox) buttonView;
							if (isChecked) {
								// This single box drives careMF, which the accept request sends
								// under two names.
								careMF = 1;
								selectedCares.add(1);
								accept_tv.setEnabled(true);
								accept_tv
										.setBackgroundDrawable(getResources()
												.getDrawable(
														R.drawable.wecare_accept));
							} else {
								careMF = 0;
								selectedCares.remove(0);
								if (selectedCares == null
										|| selectedCares.size() == 0) {
									accept_tv.setEnabled(false);
									accept_tv
											.setBackgroundDrawable(getResources()
													.getDrawable(
															R.drawable.wecare_refuse));

								}

							}
						}
					});

			sleep_quality_cb
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							CheckBox checkbox = (CheckBox) buttonView;
							if (isChecked) {
								careSQ = 1;
								selectedCares.add(1);
								accept_tv.setEnabled(true);
								accept_tv
										.setBackgroundDrawable(getResources()
												.getDrawable(
														R.drawable.wecare_accept));
							} else {
								careSQ = 0;
								selectedCares.remove(0);
								if (selectedCares == null
										|| selectedCares.size() == 0) {
									accept_tv.setEnabled(false);
									accept_tv
											.setBackgroundDrawable(getResources()
													.getDrawable(
															R.drawable.wecare_refuse));

								}

							}
						}
					});

			// Later closes the dialog without any request, so the friend request stays unanswered
			// on the server.
			dialog.findViewById(R.id.tv_later).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							dismiss();
						}
					});

			// Refuse sends appstatus 2 and none of the care flags, since nothing is shared with a
			// refused friend.
			dialog.findViewById(R.id.tv_refuse).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							String result = null;
							// With no connection the user sees a toast, and the dialog still
							// closes at the end, so the answer is not sent again.
							if (HttpNetworkAccess
									.isNetworkAvailableIntime(getActivity())) {
								StringBuilder webURL = new StringBuilder();
								// HttpUrlRequest is given an empty builder and the action path,
								// and the builder it returns is what gets posted to.
								webURL = HttpUrlRequest.getInstance().getUri(
										"friends/updatefriendsrequestappstatus.action",
										webURL);
								NameValuePair idvalue = new BasicNameValuePair(
										"id", id + "");
								NameValuePair statusvalue = new BasicNameValuePair(
										"appstatus", "2");
								// The signed-in user's id comes from preferences and is an empty
								// string if none is stored.
								String userId = PrefUtils.getString(
										getActivity(), "User_Info_UserId", "");
								NameValuePair userValue = new BasicNameValuePair(
										"userId", userId);
								List<NameValuePair> list = new ArrayList<NameValuePair>();
								list.add(idvalue);
								list.add(statusvalue);
								list.add(userValue);
								// The POST runs inside the click handler, and its reply is kept
								// only for the log line below.
								result = HttpNetworkAccess.getPostRequest(
										getActivity(), webURL.toString(), list);
							} else {
								UIToastUtil.setToast(
										getActivity(),
										getActivity().getResources()
												.getString(
														R.string.text_toast_loginnocnn));
							}
							// When offline, result is still null here, so the log shows "null".
							Log.i("cqrefuse", "result=------------->" + result);
							dismiss();
						}
					});

			// Accept can only be clicked while at least one box is checked, because the listeners
			// enable it only then.
			dialog.findViewById(R.id.tv_accept).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							String result = null;
							if (HttpNetworkAccess
									.isNetworkAvailableIntime(getActivity())) {
								StringBuilder webURL = new StringBuilder();
								webURL = HttpUrlRequest.getInstance().getUri(
										"friends/updatefriendsrequestappstatus.action",
										webURL);
								NameValuePair idvalue = new BasicNameValuePair(
										"id", id + "");
								// Appstatus 1 marks acceptance, while the refuse button sends 2 to
								// the same action.
								NameValuePair statusvalue = new BasicNameValuePair(
										"appstatus", "1");
								String userId = PrefUtils.getString(
										getActivity(), "User_Info_UserId", "");
								NameValuePair userValue = new BasicNameValuePair(
										"userId", userId);
								// Each care field reads its flag at click time, so only boxes
								// checked when accept is pressed count. For example, with steps
								// and ECG checked, careSteps and careEcg are "1" and the other
								// five fields are "0".
								NameValuePair BPvalue = new BasicNameValuePair(
										"careBloodPressure", careBP + "");
								NameValuePair BRvalue = new BasicNameValuePair(
										"careBreathRate", careBR + "");
								NameValuePair ECGvalue = new BasicNameValuePair(
										"careEcg", careECG + "");
								NameValuePair MFvalue = new BasicNameValuePair(
										"careFatigue", careMF + "");
								NameValuePair HRvalue = new BasicNameValuePair(
										"careHeartRate", careHR + "");
								NameValuePair stepsvalue = new BasicNameValuePair(
										"careSteps", careSteps + "");
								// careMood reuses careMF, so the one mood and fatigue box sets
								// both careFatigue and careMood to the same value.
								NameValuePair MOODvalue = new BasicNameValuePair(
										"careMood", careMF + "");
								NameValuePair SQvalue = new BasicNameValuePair(
										"careSleepQuality", careSQ + "");
								// The request sends id, appstatus and userId first, then eight
								// care fields, with careMF's value in two of them.
								List<NameValuePair> list = new ArrayList<NameValuePair>();
								list.add(idvalue);
								list.add(statusvalue);
								list.add(userValue);
								list.add(SQvalue);
								list.add(BPvalue);
								list.add(BRvalue);
								list.add(ECGvalue);
								list.add(MFvalue);
								list.add(HRvalue);
								list.add(MOODvalue);
								list.add(stepsvalue);

								result = HttpNetworkAccess.getPostRequest(
										getActivity(), webURL.toString(), list);
							} else {
								UIToastUtil.setToast(
										getActivity(),
										getActivity().getResources()
												.getString(
														R.string.text_toast_loginnocnn));
							}

							Log.i("cqrefuse", "result=------------->" + result);
							// The dialog closes whether the POST ran or the offline toast was
							// shown.
							dismiss();
						}
					});

			// The DialogFragment shows this dialog, and the listeners above keep the views and
			// flags alive for as long as it is open.
			return dialog;

		}

	}
}
