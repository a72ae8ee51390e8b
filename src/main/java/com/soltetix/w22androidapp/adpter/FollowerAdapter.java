/*
 * Backs a follower list where each entry's app status decides how its row looks and acts. Status
 * "1" lists the shared measurements and allows renaming and deletion. Status "0" shows a waiting
 * state that can only be deleted, and any other status hides the row's content. Deleting removes
 * the entry from the shared list and refreshes the view before deleteFrends tells the server. A
 * long press on a confirmed entry's name opens ModifyRemarksDialogFragment, which sends the new
 * remark to the server and then either writes it into this adapter's list at the stored position
 * or broadcasts a request to reload followers.
 */
package com.soltetix.w22androidapp.adpter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Selection;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.constant.FollowerInfo.FrendsInfo;
import com.soltetix.w22androidapp.net.HttpUrlRequest;
import com.soltetix.w22androidapp.utils.MyUtil;
import com.soltetix.w22androidapp.utils.PrefUtils;
import com.soltetix.w22androidapp.utils.SpUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowerAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<FrendsInfo> frendsinfos;
	private Context context;
	/**
	 * Used as the context for the delete confirmation dialog and for the preference read and
	 * server call in deleteFrends.
	 */
	private Activity activity;
	/**
	 * Fragment whose child fragment manager hosts the remark dialog.
	 */
	private Fragment manager;

	public FollowerAdapter(List<FrendsInfo> frendsinfos, Context context,
			Activity activity, Fragment manager) {
		this.context = context;
		this.frendsinfos = frendsinfos;
		inflater = LayoutInflater.from(context);
		this.activity=activity;
		this.manager=manager;
	}

	@Override
	public int getCount() {
		return this.frendsinfos.size();
	}

	@Override
	public Object getItem(int position) {
		return this.frendsinfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Looked up before the view is bound and declared final so the click and long-press
		// listeners below can capture this entry.
		final FrendsInfo frendsInfo = frendsinfos.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating against the parent with attach set to false gives the row the parent's
			// layout params without adding it; the ListView adds it itself.
			convertView = inflater.inflate(R.layout.item_wecare_follower, parent, false);
			holder.ivgender = (ImageView) convertView
					.findViewById(R.id.iv_wecare_follower_gender);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tv_wecare_follower_frends_name);
			holder.tvShare = (TextView) convertView
					.findViewById(R.id.tv_wecare_follower_share);
			holder.ivdelete = (ImageView) convertView
					.findViewById(R.id.iv_wecare_follower_delete);
			holder.llBackGround=(LinearLayout) convertView.findViewById(R.id.ll_follower);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if ("1".equals(frendsInfo.getAppstatus())) {
			holder.llBackGround.setVisibility(View.VISIBLE);
			holder.llBackGround.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			holder.ivdelete.setImageResource(R.drawable.cancel);
			// Sex "1" and any unknown value both get the male icon; only "2" gets the female one.
			if ("1".equals(frendsInfo.getSex())) {
				holder.ivgender.setImageResource(R.drawable.wecare_men_hui);
			} else if ("2".equals(frendsInfo.getSex())) {
				holder.ivgender.setImageResource(R.drawable.wecare_female_hui);
			} else {
				holder.ivgender.setImageResource(R.drawable.wecare_men_hui);
			}
			// Each measurement flagged "1" adds its label followed by a period. For example, blood
			// pressure and steps flagged give "<blood label>.<step label>." after the share
			// prefix.
			StringBuilder sb = new StringBuilder();
			if ("1".equals(frendsInfo.getCareBloodPressure())) {
				sb.append(""
						+ context.getResources().getString(R.string.measureblood)
						+ ".");
			}

			if ("1".equals(frendsInfo.getCareBreathRate())) {
				sb.append(""
						+ context.getResources().getString(R.string.measurebreath)
						+ ".");
			}

			if ("1".equals(frendsInfo.getCareEcg())) {
				sb.append(""
						+ context.getResources().getString(R.string.measureecg)
						+ ".");
			}

			// Fatigue and mood share one label, added once if either is flagged.
			if ("1".equals(frendsInfo.getCareFatigue())
					|| "1".equals(frendsInfo.getCareMood())) {
				sb.append(""
						+ context.getResources().getString(
								R.string.text_myreport_mf) + ".");
			}

			if ("1".equals(frendsInfo.getCareSleepQuality())) {
				sb.append(""
						+ context.getResources().getString(
								R.string.string_wecare_sleep) + ".");
			}

			if ("1".equals(frendsInfo.getCareHeartRate())) {
				sb.append(""
						+ context.getResources().getString(R.string.measurehr)
						+ ".");
			}

			if ("1".equals(frendsInfo.getCareSteps())) {
				sb.append(""
						+ context.getResources().getString(R.string.measurestep)
						+ ".");
			}
			Log.i("cq", "sb="+sb.toString());
			// With no flags set, sb is empty and the row shows the share prefix alone.
			holder.tvShare.setText(context.getResources().getString(
					R.string.we_care_you_share)
					+ sb);

			// Name priority: a non-empty remark, then a non-empty name, then the no-name string;
			// the first two go through MyUtil.unicodeToUtf8.
			if (frendsInfo.getFollowerRemarks() != null
					&& !"".equals(frendsInfo.getFollowerRemarks())) {
				holder.tvName
						.setText(MyUtil.unicodeToUtf8(frendsInfo
								.getFollowerRemarks()));
			} else {
				if (frendsInfo.getName() != null && !frendsInfo.getName().isEmpty()) {
					holder.tvName.setText(MyUtil.unicodeToUtf8(frendsInfo.getName()));
				} else {
					holder.tvName.setText(R.string.no_name);
				}
			}
			
			// The anonymous listener needs a final reference, and holder itself is assigned in two
			// branches.
			final ViewHolder finalHolder = holder;
			holder.tvName.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// The dialog is prefilled with whatever the row shows, which can be the name
					// or the no-name text when no remark exists.
					String remarkName = finalHolder.tvName.getText().toString();
					ModifyRemarksDialogFragment modifyDialog = new ModifyRemarksDialogFragment(
							remarkName,frendsInfo.getUserId()+"",frendsInfo.getFriendsTableId()+"",position);
					// The nested class's private field can be set directly; it is not kept in the
					// dialog's arguments.
					modifyDialog.adapter = FollowerAdapter.this;
					modifyDialog.show(manager.getChildFragmentManager(), "");
					// Returning false leaves the long press unconsumed.
					return false;
				}
			});

			holder.ivdelete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					AlertDialog.Builder builder = new AlertDialog.Builder(
							activity);
					builder.setTitle(context.getString(R.string.wecare_delete));
					builder.setMessage(context
							.getString(R.string.wecare_delete_follower));
					builder.setPositiveButton(context.getString(
							R.string.excited_sure),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									// The entry leaves the list and the view refreshes before the
									// server call, so the row disappears whatever deleteFrends
									// gets back.
									frendsinfos.remove(position);
									// Only confirmed followers trigger SpUtil.removeAllSp; the
									// waiting branch below skips it.
									SpUtil.removeAllSp(context);
									notifyDataSetChanged();

									// The table id is turned into a String by concatenating it
									// with an empty string.
									deleteFrends(frendsInfo.getFriendsTableId()
											+ "");

								}
							});
					builder.setNegativeButton(context.getString(
							R.string.excited_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							});
					builder.show();
				}
			});
		} else if ("0".equals(frendsInfo.getAppstatus())) {
			holder.llBackGround.setVisibility(View.VISIBLE);
			holder.llBackGround.setBackgroundColor(context.getResources().getColor(R.color.wecare_wait_bg));
			holder.ivdelete.setImageResource(R.drawable.wecare_wait_agree);
			if ("1".equals(frendsInfo.getSex())) {
				holder.ivgender.setImageResource(R.drawable.wecare_men_hui);
			} else if ("2".equals(frendsInfo.getSex())) {
				holder.ivgender.setImageResource(R.drawable.wecare_female_hui);
			} else {
				holder.ivgender.setImageResource(R.drawable.wecare_men_hui);
			}
			holder.tvShare.setText(R.string.wecare_wait_firm);

			if (frendsInfo.getFollowerRemarks() != null
					&& !"".equals(frendsInfo.getFollowerRemarks())) {
				holder.tvName
						.setText(MyUtil.unicodeToUtf8(frendsInfo
								.getFollowerRemarks()));
			} else {
				if (frendsInfo.getName() != null && !frendsInfo.getName().isEmpty()) {
					holder.tvName.setText(MyUtil.unicodeToUtf8(frendsInfo.getName()));
				} else {
					holder.tvName.setText(R.string.no_name);
				}
			}
			// A do-nothing listener replaces any rename listener that a recycled row may still
			// carry from a confirmed entry.
			holder.tvName.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					
					return false;
				}
			});
			
			// Same confirmation flow as for confirmed followers, minus the SpUtil call.
			holder.ivdelete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					AlertDialog.Builder builder = new AlertDialog.Builder(
							activity);
					builder.setTitle(context.getString(R.string.wecare_delete));
					builder.setMessage(context
							.getString(R.string.wecare_delete_follower));
					builder.setPositiveButton(context.getString(
							R.string.excited_sure),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									frendsinfos.remove(position);
									notifyDataSetChanged();

									deleteFrends(frendsInfo.getFriendsTableId()
											+ "");

								}
							});
					builder.setNegativeButton(context.getString(
							R.string.excited_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							});
					builder.show();
				}
			});
		}else{
			// Any status other than "0" or "1", including null, collapses the row's content.
			holder.llBackGround.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Reads the user id from preferences (default empty string) and calls FollowerDeleteFrends
	 * with it, the table id and the delete action path. It runs on the caller's thread, here the
	 * confirm button's click handler. A null response is skipped. A JSON parse error is only
	 * printed and nothing is shown to the user.
	 */
	protected void deleteFrends(String friendsTableId) {
		String re = null;
		String userId = PrefUtils.getString(activity, "User_Info_UserId", "");
		HttpUrlRequest get = HttpUrlRequest.getInstance();
		re = get.FollowerDeleteFrends(activity, userId, friendsTableId,
				"friends/deletefollowerinfobycondition.action");

		Log.i("ZAB", re + "----------------->");
		if (re != null) {
			try {
				JSONObject jsonobject = new JSONObject(re);
				// getInt throws JSONException when statusCode is missing or not numeric; the catch
				// below absorbs it.
				jsonobject.getInt("statusCode");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Caches the row's five views so rebinding a recycled row needs no lookups.
	 */
	class ViewHolder {

		ImageView ivgender;
		TextView tvName;
		TextView tvShare;
		ImageView ivdelete;
		LinearLayout llBackGround;
	}
	
	/**
	 * Dialog for editing a follower's remark, opened with the text currently shown and the entry's
	 * ids and list position. Static (with its adapter handed over), as the fragment manager shows
	 * no inner class. The text, ids and position are kept in its arguments, so a dialog that the
	 * framework re-creates has them too; only the adapter is not handed over again.
	 */
	public static class ModifyRemarksDialogFragment extends DialogFragment {
		/**
		 * Set by FollowerAdapter right after construction; stays null when the framework
		 * re-creates the dialog.
		 */
		private FollowerAdapter adapter;
		private EditText etModifyRemarks;
		private String userId;
		private String friendsTableId;
		private String remarkName;
		/**
		 * Kept so the confirm handler can toggle the keyboard off again.
		 */
		private InputMethodManager inputManager;
		private int position;

		/**
		 * The framework needs a public no-argument constructor to re-create the fragment; state
		 * then comes only from the arguments.
		 */
		public ModifyRemarksDialogFragment() {
		}

		public ModifyRemarksDialogFragment(String remarkName, String userId, String friendsTableId, int position){
			Bundle args = new Bundle();
			args.putString("remarkName", remarkName);
			args.putString("userId", userId);
			args.putString("friendsTableId", friendsTableId);
			args.putInt("position", position);
			setArguments(args);
		}
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Reading everything from the arguments works both for a fresh dialog and for one the
			// framework re-created.
			remarkName = getArguments().getString("remarkName");
			userId = getArguments().getString("userId");
			friendsTableId = getArguments().getString("friendsTableId");
			position = getArguments().getInt("position");
			final Dialog dialog = new Dialog(getActivity());
			dialog.getWindow().getAttributes().windowAnimations = R.style.Animation_CustomDialog;
			// requestFeature has to come before setContentView, or Android throws.
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_wecare_change_name);
			etModifyRemarks =  (EditText) dialog.findViewById(R.id.modifi_remark);
			dialog.setCanceledOnTouchOutside(false);

			etModifyRemarks.setText(remarkName);
			
			Editable etext = etModifyRemarks.getText();
			// Puts the cursor after the prefilled remark so typing appends to it.
			Selection.setSelection(etext, etext.length());
			
			//调用显示软键盘
			inputManager = (InputMethodManager) etModifyRemarks.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			// toggleSoftInput flips the keyboard's visibility instead of setting it, which is why
			// the confirm handler calls it a second time.
			inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			
			Log.i("cq", "remarkName+"+remarkName);
			dialog.findViewById(R.id.tv_yes_modefy).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							String changeName = etModifyRemarks.getText()
									.toString();
							// Only the exact empty string is refused, and the dialog stays open
							// with the error; a remark of spaces is sent as is.
							if ("".equals(changeName)) {
								etModifyRemarks.setError(getString(R.string.error_null));
							} else {
								Log.i("cq", "changeName="+changeName);
								// Sends the user id, the table id, an empty string for the third
								// field and the new remark to the update-remarks action; a null
								// return counts as failure.
								String remarkNickName2ServerWecareDetail = HttpUrlRequest
										.getInstance().remarkNickName2ServerWecareDetail(
										getActivity(), userId,
										friendsTableId, "",
												changeName,
										"friends/updatefriendrequestremarksbycondition.action");
								// The dialog closes whatever the server returns. The local entry
								// is updated only when the response is non-null; a re-created
								// dialog has no adapter, so the follower list reloads instead.
								dismiss();
								//调用去除软键盘
								inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
								if (remarkNickName2ServerWecareDetail != null && adapter != null) {
									// position comes from the arguments and indexes the adapter's
									// list as it was when the dialog opened.
									adapter.frendsinfos.get(position).setFollowerRemarks(changeName);
									adapter.notifyDataSetChanged();
								} else if (remarkNickName2ServerWecareDetail != null) {
									LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
											new Intent("com.braveto.helo.MY_BROADCASTRECEIVER_REFRESH_FOLLOWER"));
								}
							}
						}
					});
			dialog.findViewById(R.id.tv_no_modefy).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Cancel closes the dialog without contacting the server or changing
							// the list.
							dismiss();

						}
					});

			return dialog;
		}
	}
}
