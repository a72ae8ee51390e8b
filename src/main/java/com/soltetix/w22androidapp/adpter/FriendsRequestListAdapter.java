/*
 * Shows incoming friend requests and sends the user's answer to the server. Each row reads sex and
 * name from friendsInfoList, and the ids for the request from friendRelationShipList at the same
 * index, so the two lists must stay the same length and order. Agree sends status "1" and closes
 * the host activity when the reply's statusCode is 1. Refuse sends status "0" and drops the row
 * from both lists when its own code comes back.
 */
package com.soltetix.w22androidapp.adpter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.constant.FriendRelationShip;
import com.soltetix.w22androidapp.constant.FriendsQuery.FriendsInfo;
import com.soltetix.w22androidapp.net.HttpUrlRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsRequestListAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;

	private List<FriendsInfo> friendsInfoList;

	private List<FriendRelationShip> friendRelationShipList;

	private ListView mListView;

	private Activity activity;

	/**
	 * mContext is cast to Activity, so it must be one; that activity is passed to the network
	 * calls and finished after an accepted request.
	 */
	public FriendsRequestListAdapter(List<FriendsInfo> friendsInfoList,
			List<FriendRelationShip> mFriendRelationShipList, Context mContext,
			ListView listView) {
		this.friendsInfoList = friendsInfoList;
		this.friendRelationShipList = mFriendRelationShipList;
		mLayoutInflater = LayoutInflater.from(mContext);
		activity = (Activity) mContext;
		mListView = listView;
	}

	@Override
	public int getCount() {
		return friendsInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return friendsInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		ImageView sex;
		TextView name;
		TextView agree;
		TextView refuse;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// The row is inflated without a parent, so layout parameters from the list are not
			// applied to its root view.
			convertView = mLayoutInflater.inflate(
					R.layout.item_friends_requestlist_lv, null);

			viewHolder.sex = (ImageView) convertView
					.findViewById(R.id.iv_friend_requesticon_sex);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.tv_friendrequest_name);
			viewHolder.agree = (TextView) convertView
					.findViewById(R.id.tv_friend_requesticon_agree);
			viewHolder.refuse = (TextView) convertView
					.findViewById(R.id.tv_friend_requesticon_disagree);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Only the exact string "m" gives the male icon; any other value, null included, shows the
		// female icon.
		String mOrFm = friendsInfoList.get(position).getSex();
		if ("m".equals(mOrFm)) {
			viewHolder.sex
					.setBackgroundResource(R.drawable.icon_wecare_request_male);
		} else {
			viewHolder.sex
					.setBackgroundResource(R.drawable.icon_wecare_request_female);
		}

		viewHolder.name.setText(friendsInfoList.get(position).getName());

		viewHolder.agree.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String status = "1";
				// Both ids come from the relationship list at the row's position, not from
				// friendsInfoList.
				String id1 = friendRelationShipList.get(
						position).getWhoWantMeId();
				String id2 = friendRelationShipList.get(position)
						.getRelationId();
				// The reply comes back as a string and is parsed right away; statu stays 0 if
				// parsing fails, so neither handler's success branch runs.
				String addFriendsResponse = HttpUrlRequest.getInstance()
						.addFriendsResponse(activity, String.valueOf(id1),
								String.valueOf(id2), status, "addfriend.do");
				Log.i("addFriendsResponse", "agree:" + addFriendsResponse);
				Integer statu = 0;
				try {
					JSONObject jsonObject = new JSONObject(addFriendsResponse);
					statu = jsonObject.getInt("statusCode");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// On code 1 the whole activity finishes instead of the list being updated.
				if (statu.equals(1)) {
					activity.finish();
					Log.i("\ufffd\ufffd\u04bb\ufffd\ufffdFragment", "");
				}
			}
		});

		viewHolder.refuse.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String status = "0";
				String id1 = friendRelationShipList.get(
						position).getWhoWantMeId();
				String id2 = friendRelationShipList.get(position)
						.getRelationId();
				String addFriendsResponse = HttpUrlRequest.getInstance()
						.addFriendsResponse(activity, String.valueOf(id1),
								String.valueOf(id2), status, "addfriend.do");
				Log.i("addFriendsResponse", "id1:" + id1 + "id2:" + id2);
				Integer statu = 0;
				try {
					JSONObject jsonObject = new JSONObject(addFriendsResponse);
					statu = jsonObject.getInt("statusCode");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Refuse sends status "0". The row is removed from both lists, and only
				// for this status code.
				if (statu.equals(200004)) {
					// Removing from both lists at the same index keeps them aligned for the rows
					// that follow.
					friendsInfoList.remove(position);
					friendRelationShipList.remove(position);
					notifyDataSetChanged();
					Log.i("shuaxin", "" + statu);
				}
			}
		});

		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

}
