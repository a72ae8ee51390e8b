/*
 * Shows a list of blood-group strings, one row per entry, each row inflated from the blood-group
 * item layout with its string set into the row's single text view. The list is kept by reference
 * and read on every call.
 */
package com.soltetix.w22androidapp.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soltetix.w22androidapp.R;

import java.util.List;

public class BloodGroupListAdapter extends BaseAdapter{

	private List<String> bloodGroupList;
	private Context context;
	
	public BloodGroupListAdapter(Context context, List<String> bloodGroupList){
		this.context = context;
		this.bloodGroupList = bloodGroupList;
	}
	
	@Override
	public int getCount() {
		return bloodGroupList.size();
	}

	@Override
	public Object getItem(int position) {
		return bloodGroupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled: a freshly inflated view gets a ViewHolder stored as its tag, and a
		// reused view hands that holder back, so findViewById runs once per inflated row rather
		// than once per bind.
		if(convertView == null){
			convertView = View.inflate(context, R.layout.item_userinfo_bloodgroup, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.tv_bloodGroup = (TextView) convertView.findViewById(R.id.tv_item_bloodGroup);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tv_bloodGroup.setText(bloodGroupList.get(position));
		
		return convertView;
	}

	class ViewHolder{
		TextView tv_bloodGroup;
	}
}
