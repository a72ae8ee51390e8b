/*
 * Shows the friends found by a phone lookup as list rows, each with a sex icon, the friend's name
 * and phone number. Inflated rows keep their child views in a ViewHolder stored as the row's tag.
 * A recycled convertView reuses those lookups, and only the data is rebound. The list passed in is
 * used directly, not copied, so the count and items follow whatever it holds when the list asks.
 */
package com.soltetix.w22androidapp.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.constant.FriendsQueryByPhone;

import java.util.List;

public class NewWeCareFriendsListAdapter extends BaseAdapter {

	private List<FriendsQueryByPhone.FriendsOne> friendsOneList; 
	private LayoutInflater mLayoutInflater;
	
	public NewWeCareFriendsListAdapter(Context context,
			List<FriendsQueryByPhone.FriendsOne> friendsInfo) {	
		this.friendsOneList = friendsInfo;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return friendsOneList.size();
	}

	@Override
	public Object getItem(int position) {
		return friendsOneList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		System.out.println("viewHolder = ");
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(
					R.layout.item_friendslist_by_phone_lv, null);
			viewHolder.sex = (ImageView) convertView
					.findViewById(R.id.iv_addnewfriends_friendicon_sex);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.item_newfriend_name);
			viewHolder.remark = (TextView) convertView
					.findViewById(R.id.item_newfriend_remark);
			// Storing the holder as the tag lets later binds of a recycled row skip findViewById.
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		String mOrFm = friendsOneList.get(position).getSex();
		// Only the exact string "m" selects the male icon; any other value, including null, gets
		// the female icon.
		if ("m".equals(mOrFm)) {
			viewHolder.sex.setBackgroundResource(R.drawable.icon_wecare_male);
		} else {
			viewHolder.sex.setBackgroundResource(R.drawable.icon_wecare_female);
		}

		viewHolder.name.setText(friendsOneList.get(position).getName());
		// The remark field displays the friend's phone number.
		viewHolder.remark.setText(friendsOneList.get(position).getPhoneNumber());
		
		return convertView;
	}

	class ViewHolder {
		ImageView sex;
		TextView name;
		TextView remark;
	}
}
