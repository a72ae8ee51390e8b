/*
 * Feeds a list of followed friends into a list view and draws each row by its app status: "1" rows
 * show accepted friends with gender, name, last update time and an unread marker, "0" rows show
 * waiting requests and "2" rows show refused ones. For a non-VIP user (vip 0), only the status-1
 * row at noVipCanShow is drawn normally, and the others are dimmed and can only be deleted. Each
 * delete tap opens a confirm dialog. Its positive button removes the item from the shared
 * frendsInfos list, calls the server through deletefrends and redraws the list. noVipDecide
 * recomputes which row a non-VIP user sees in full.
 */
package com.soltetix.w22androidapp.adpter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.constant.FollowingInfo.FollowingFrendsInfo;
import com.soltetix.w22androidapp.fragment.wecare.WeCareStatusListener;
import com.soltetix.w22androidapp.net.HttpUrlRequest;
import com.soltetix.w22androidapp.utils.MyUtil;
import com.soltetix.w22androidapp.utils.PrefUtils;
import com.soltetix.w22androidapp.utils.SpUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 
* @ClassName: FollowingAdapter 
* @Description: WeCare listview 
*
 */
public class FollowingAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<FollowingFrendsInfo> frendsInfos;
	private Activity activity;
	private WeCareStatusListener mWeCareStatusListener;
	/**
	 * A value of 0 means a non-VIP user; any other value shows every accepted row in full.
	 */
	private int vip = 0;
	/**
	 * Filled once in the constructor and not updated when rows are removed.
	 */
	private int waitFlag = 0;// 等待或拒绝状态的数量
	private Context context;
	/**
	 * Index of the one status-1 row a non-VIP user sees in full; the caller supplies the first
	 * value and noVipDecide updates it after deletions.
	 */
	private int noVipCanShow = 0;
	
	public FollowingAdapter(List<FollowingFrendsInfo> frendsInfos, Context context, Activity activity, 
			int vip, WeCareStatusListener mWeCareStatusListener, int noVipCanShow) {
		this.inflater = LayoutInflater.from(context);
		this.activity = activity;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.frendsInfos = frendsInfos;
		this.vip = vip;
		this.mWeCareStatusListener = mWeCareStatusListener;
		this.noVipCanShow = noVipCanShow;
		
		// Counts rows whose status is "0" or "2"; for example, statuses "1","0","2" give waitFlag
		// 2.
		for (int i = 0; i < frendsInfos.size(); i++) {
			if ("0".equals(frendsInfos.get(i).getAppstatus()) || "2".equals(frendsInfos.get(i).getAppstatus())) {
				waitFlag++;
			}
		}
		Log.d("sqs", "waitFlag:" + waitFlag);
	}

	@Override
	public int getCount() {
		return this.frendsInfos.size();
	}
	@Override
	public Object getItem(int position) {
		return this.frendsInfos.get(position);
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	class ViewHolder{
		ImageView ivGender;
		ImageView ivNewMessage;
		ImageView ivDelete;
		TextView tvName;
		TextView tvUpdateTime;
		LinearLayout llBackGround;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent){
		ViewHolder holder;
		
		// Rows are recycled: a view is inflated and its children cached in a ViewHolder tag only
		// the first time, so later calls skip findViewById.
		if(convertView==null){			
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_wecare_following,
					parent, false);
			//初始化布局内控件
			holder.ivGender = (ImageView)convertView
					.findViewById(R.id.iv_wecare_following_gender);
			holder.ivNewMessage = (ImageView)convertView
					.findViewById(R.id.iv_wecare_following_new_message);
			holder.ivDelete = (ImageView)convertView
					.findViewById(R.id.wecare_following_delete);
			holder.tvName = (TextView)convertView
					.findViewById(R.id.tv_wecare_following_frends_name);
			holder.tvUpdateTime = (TextView)convertView
					.findViewById(R.id.tv_wecare_following_lastupdate);
			holder.llBackGround = (LinearLayout)convertView.findViewById(R.id.ll_following_item);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// The click handlers below capture both this info object and the position; the position is
		// used to remove the row and the object supplies the friend-table id.
		final FollowingFrendsInfo frendsInfo = this.frendsInfos.get(position);
		// Each branch sets its own background, delete icon and gender icon, because a recycled
		// view may still show another status's look.
		if ("1".equals(frendsInfo.getAppstatus())) {
			holder.llBackGround.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			holder.ivDelete
					.setImageResource(R.drawable.icon_maincontent_clickto);
			// Sex "1" and "2" pick the male and female icons and null picks a grey one; any other
			// value leaves whatever icon the recycled view already had.
			if ("1".equals(frendsInfo.getSex()))
				holder.ivGender.setImageResource(R.drawable.wecare_men);
			if ("2".equals(frendsInfo.getSex()))
				holder.ivGender.setImageResource(R.drawable.wecare_female);
			if (frendsInfo.getSex() == null)
				holder.ivGender.setImageResource(R.drawable.wecare_men_hui);
			// The displayed name prefers the remark, then the name, then a fixed no-name string;
			// remark and name both pass through MyUtil.unicodeToUtf8.
			if (frendsInfo.getRemarks() != null && !frendsInfo.getRemarks().isEmpty()) {
				Log.d("sqs", frendsInfo.getRemarks().length() + "remark 长度！");
				holder.tvName.setText(MyUtil.unicodeToUtf8(frendsInfo.getRemarks()));
			} else if (frendsInfo.getName() != null && !frendsInfo.getName().isEmpty()) {
				holder.tvName.setText(MyUtil.unicodeToUtf8(frendsInfo.getName()));
			} else {
				holder.tvName.setText(R.string.no_name);
			}
			holder.tvName.setTextColor(context.getResources().getColor(
					R.color.main_toasttextcolor));
			holder.tvUpdateTime.setText(context.getResources()
					.getString(R.string.last_update)
					+ frendsInfo.getTestDataUpdateTimeStr());
			// A read status of 0 shows the new-message marker; any other value hides it.
			if (frendsInfo.getReadStatus() == 0)
				holder.ivNewMessage.setVisibility(View.VISIBLE);
			else
				holder.ivNewMessage.setVisibility(View.GONE);
			// Non-VIP rows other than noVipCanShow get dimmed colours, a blurred gender icon and a
			// delete button; for example, with noVipCanShow 2, status-1 rows 0, 1 and 3 are
			// dimmed.
			if (vip == 0 && position != noVipCanShow) {
				Log.d("sqs", "vip设置透明度.");
				holder.tvName.setTextColor(context.getResources().getColor(
						R.color.vip_word2));
				holder.tvUpdateTime.setTextColor(context.getResources().getColor(
						R.color.vip_word2));
				holder.ivDelete
						.setImageResource(R.drawable.cancel);
				holder.ivGender.setImageResource(R.drawable.vip_wecare_mohu);
				holder.ivDelete
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// deleteSomeOne asks for confirmation, but preferences are cleared right
						// at tap time, before the user answers.
						deleteSomeOne(frendsInfo.getFriendsTableId() + "", position);
						SpUtil.removeAllSp(context);
					}
				});
			} else {
				// VIP users, and the one row a non-VIP user sees in full, get a delete view that
				// is not clickable.
				holder.ivDelete.setClickable(false);
			}
		} else if ("0".equals(frendsInfo.getAppstatus())) {
			// Waiting rows use a grey date colour, the waiting background and grey gender icons;
			// any sex other than "2" falls back to the grey male icon.
			holder.tvUpdateTime.setTextColor(Color.parseColor("#949599"));
			holder.llBackGround.setBackgroundResource(R.drawable.wecare_following_wait_bg);
			holder.ivDelete.setImageResource(R.drawable.cancel);
			if ("1".equals(frendsInfo.getSex()))
				holder.ivGender.setImageResource(R.drawable.wecare_men_hui);
			else if ("2".equals(frendsInfo.getSex()))
				holder.ivGender.setImageResource(R.drawable.wecare_female_hui);
			else
				holder.ivGender.setImageResource(R.drawable.wecare_men_hui);
			holder.ivNewMessage.setVisibility(View.GONE);
			if (frendsInfo.getRemarks() != null && !frendsInfo.getRemarks().isEmpty()) {
				holder.tvName.setText(MyUtil.unicodeToUtf8(frendsInfo.getRemarks()));
			} else if (frendsInfo.getName() != null && !frendsInfo.getName().isEmpty()) {
				holder.tvName.setText(MyUtil.unicodeToUtf8(frendsInfo.getName()));
			} else {
				holder.tvName.setText(R.string.no_name);
			}
			holder.tvName.setTextColor(context.getResources().getColor(R.color.main_toasttextcolor));
			holder.tvUpdateTime.setText(R.string.wait);
			holder.ivDelete
			.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// noVipDecide runs on tap, before the dialog is answered, so it still sees
					// this row in the list.
					noVipDecide();
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle("提示");
					builder.setMessage("确定删除吗");
					// Add the buttons
					builder.setPositiveButton(context.getString(R.string.excited_sure), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							
							if (frendsInfos != null || frendsInfos.size() != 0) {
								// Removes by the position captured when the row was drawn, so the
								// list must not have shifted since the last redraw.
								frendsInfos.remove(position);
							}
							// notify the data has been changed;
							notifyDataSetChanged();
							// The server call comes after the local list has already changed; its
							// result does not restore the row.
							deletefrends(frendsInfo.getFriendsTableId() + "");
							// wait 就是 带状态0 拒绝得 是2
							SpUtil.removeAllSp(context);
							
						}
					});
					builder.setNegativeButton(context.getString(R.string.excited_cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					// Create the AlertDialog
					builder.show();
					
					// show() does not wait for an answer, so this check runs as soon as the dialog
					// opens, on the list before any removal from it.
					if (frendsInfos.size() == 0) {
						if (mWeCareStatusListener != null) {
							Log.d("sqs", "wecare 删除 添加按钮改变");
							mWeCareStatusListener.moreFriendsFollowing();
							return;
						}
					}
					
				}
			});
		} else if ("2".equals(frendsInfo.getAppstatus())) {
			holder.tvUpdateTime.setTextColor(Color.parseColor("#949599"));
			// Refused rows mirror the waiting layout but use the refuse background, a white delete
			// icon and the refuse label.
			holder.llBackGround.setBackgroundResource(R.drawable.wecare_following_refuse);
			holder.ivDelete.setImageResource(R.drawable.cancel_bai);
			if ("1".equals(frendsInfo.getSex()))
				holder.ivGender.setImageResource(R.drawable.wecare_men_hui);
			if ("2".equals(frendsInfo.getSex()))
				holder.ivGender.setImageResource(R.drawable.wecare_female_hui);
			if (frendsInfo.getSex() == null)
				holder.ivGender.setImageResource(R.drawable.wecare_men_hui);
			holder.ivNewMessage.setVisibility(View.GONE);
			if (frendsInfo.getRemarks() != null && !frendsInfo.getRemarks().isEmpty()) {
						holder.tvName.setText(MyUtil.unicodeToUtf8(frendsInfo
								.getRemarks()));
			} else if (frendsInfo.getName() != null && !frendsInfo.getName().isEmpty()) {
				holder.tvName.setText(MyUtil.unicodeToUtf8(frendsInfo.getName()));
			} else {
				holder.tvName.setText(R.string.no_name);
			}

			holder.tvName.setTextColor(context.getResources().getColor(
					R.color.main_toasttextcolor));
			holder.tvUpdateTime.setText(R.string.refuse);
			holder.ivDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle("提示");
					builder.setMessage("确定删除吗");
					// Add the buttons
					builder.setPositiveButton(context.getString(R.string.excited_sure), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// In this branch noVipDecide runs after the removal, so the index
							// moves to the first status-1 row of the shortened list.
							frendsInfos.remove(position);
							noVipDecide();
							// notify the data has been changed;
							notifyDataSetChanged();
							deletefrends(frendsInfo.getFriendsTableId() + "");
							// wait 就是 带状态0 拒绝得 是2
							SpUtil.removeAllSp(context);
						}
					});
					builder.setNegativeButton(context.getString(R.string.excited_cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.show();
					// As in the waiting branch, this runs when the dialog opens, not after
					// confirmation.
					if (frendsInfos.size() == 0) {
						if (mWeCareStatusListener != null) {
							Log.d("sqs", "wecare 删除 添加按钮改变");
							mWeCareStatusListener.moreFriendsFollowing();
						}
					}
				}
			});
		}
		return convertView;

	}
	/**
	 * Sends the delete request with the user id read from preferences and returns 1 only when the
	 * JSON reply has statusCode 1; a null reply, a parse error or any other code gives 0.
	 */
	private int deletefrends(String friendsTableId) {
		String userid = PrefUtils.getString(activity, "User_Info_UserId", "");
		String jsonString;
		jsonString = HttpUrlRequest.getInstance().DeleteFrends(activity, userid,
				friendsTableId, "/friends/deletefollowinginfobycondition.action");
		if (jsonString != null) {
			try {
				JSONObject jsonobject = new JSONObject(jsonString);
				int statuscode = jsonobject.getInt("statusCode");
				if (statuscode == 1) {
					return 1;
				} else {
					return 0;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	/**
	 * Confirm dialog for deleting an accepted friend; on confirmation it calls the server first,
	 * then drops the row at position and recomputes the visible index before redrawing.
	 */
	private void deleteSomeOne(final String friendsTableId, final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(
				activity.getString(R.string.we_care_new_delete_title1));
		builder.setMessage(
				activity.getString(R.string.we_care_new_delete_title2));
		builder.setIcon(R.drawable.icon_left_main_quit);
		// Add the buttons
		builder.setPositiveButton(
				activity.getString(R.string.excited_sure),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						deletefrends(friendsTableId);
						frendsInfos.remove(position);
						noVipDecide();
						// notify the data has been changed;
						notifyDataSetChanged();
					}
				});
		builder.setNegativeButton(
				activity.getString(R.string.excited_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		// Create the AlertDialog
		builder.show();
	}
	
	/**
	 * For a non-VIP user, sets noVipCanShow to the index of the first status-1 row, or 0 if there
	 * is none; for example, statuses "0","2","1","1" give 2. For a VIP user the old value is kept.
	 */
	private void noVipDecide() {
		if (vip == 0) {
			noVipCanShow = 0;
			for (int i = 0; i < frendsInfos.size(); i++) {
				if ("1".equals(frendsInfos.get(i).getAppstatus())) {
					noVipCanShow = i;
					return;
				}
			}
		}
		return;
	}
}
