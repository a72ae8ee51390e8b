/*
 * Fills a list view with friends, one row per FriendsQuery.FriendsInfo, showing a gender icon, the
 * name and an online or offline icon. The constructor stores the list and builds an inflater from
 * the context. The list widget then calls getCount and getView for each visible row. getView keeps
 * a ViewHolder in each row's tag, so the three child views are looked up only when a row is first
 * inflated and are reused after that.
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
import com.soltetix.w22androidapp.constant.FriendsQuery;

import java.util.List;

/**
 * 好友列表适配器
 *
 * */

public class WeCareFriendsListAdapter extends BaseAdapter {

	//从父控件获取的值
	private List<FriendsQuery.FriendsInfo> friendsInfoList;
	//布局转换器
	private LayoutInflater mLayoutInflater;
	
	//构造器
	public WeCareFriendsListAdapter(Context context,List<FriendsQuery.FriendsInfo> friendsInfo) {
		// The list is kept by reference, not copied, so later changes the caller makes to it are
		// what getCount and getView read.
		friendsInfoList=friendsInfo;
		mLayoutInflater = LayoutInflater.from(context);
	}
	
	public WeCareFriendsListAdapter() {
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
		// The row position serves as the id, so an id follows the slot and not the friend when the
		// list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		System.out.println("viewHolder = ");
		// Only a new row is inflated and searched; a recycled convertView already carries its
		// holder in the tag.
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView = mLayoutInflater.inflate(
					R.layout.item_friendslist_lv, null);
			//初始化控件
			viewHolder.sex =(ImageView) convertView.findViewById(R.id.iv_friendicon_sex);
			viewHolder.name=(TextView)convertView.findViewById(R.id.tv_friendlist_name);
			viewHolder.whetherOnline=(ImageView)convertView.findViewById(R.id.iv_friendicon_online);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
			
		}
		
		String mOrFm = friendsInfoList.get(position).getSex();
		// Only exactly "m" gets the male icon; any other value, null included, gets the female
		// icon.
		if("m".equals(mOrFm)){
			viewHolder.sex.setBackgroundResource(R.drawable.icon_wecare_male);
		}else {
			viewHolder.sex.setBackgroundResource(R.drawable.icon_wecare_female);
		}
		
		viewHolder.name.setText(friendsInfoList.get(position).getName());
		
		String onlin = friendsInfoList.get(position).getOnlin();

		// Only the string "2" shows as online; every other value, null included, shows the offline
		// icon.
		if("2".equals(onlin)){
			viewHolder.whetherOnline.setBackgroundResource(R.drawable.icon_wecare_online);
		}else{
			viewHolder.whetherOnline.setBackgroundResource(R.drawable.icon_wecare_offline);
		}
		
		return convertView;
	}

	class ViewHolder {
		ImageView sex;
		TextView name;
		ImageView whetherOnline;
	}

}
