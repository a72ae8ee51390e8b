/*
 * Shows ten placeholder collection entries in a pull-to-refresh list. getData fills an in-memory
 * list of items, each with a fixed value, a date text and a type. It then gives the
 * RefreshListView an adapter over that list, which maps each type to a row icon. The refresh and
 * load-more callbacks and the handler's message switch do nothing.
 */
package com.soltetix.w22androidapp.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.utils.MyHandler;
import com.soltetix.w22androidapp.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MyCollectionFragment extends Fragment implements RefreshListView.OnRefreshListener{
	private View     view;
	private RefreshListView mRefreshListView;
	private List<ItemCollection> mList;
	private int flag = 0;
	/**
	 * Created in onCreate, when getActivity already returns the attached activity.
	 */
	private MyHandler handler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initHandler();
	}
	
	private void initHandler(){
		handler = new MyHandler(getActivity() ){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				default:
					break;
				}
			}
		};
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_leftmenu_collection, container, false);
		initView(view);
		getData();
		return view;
	}

	private void initView(View view) {
		mRefreshListView = (RefreshListView) view.findViewById(R.id.my_collection_listviews1);
		mRefreshListView.setOnRefreshListener(this);
	}

	/**
	 * Inner class holding one row: the value text, the date text and a type string that picks the
	 * row icon.
	 */
	class ItemCollection{
		//数据
		private String data;
		//日期
		private String date;
		//类型(Heart Rate、ECG、BP、BR、MOOD、FATIGUE、SLEEP、STEP)
		private String type;
		
		public String getDate() {
			return date;
		}
		
		public void setDate(String date) {
			this.date = date;
		}
		
		public String getType() {
			return type;
		}
		
		public void setType(String type) {
			this.type = type;
		}

		public String getData() {
			return data;
		}

		public void setData(String data) {
			this.data = data;
		}
	}
	
	private void getData() {
		mList = new ArrayList<ItemCollection>();
		// Only indexes 1 to 8 get a type, so items 0 and 9 keep a null type and their rows get no
		// chosen icon.
		for(int i =0;i<10;i++){
			ItemCollection mItemCollection = new ItemCollection();
			mItemCollection.setData("80");
			mItemCollection.setDate("SAT 29 / 11:32");
			switch(i){
			case 1:
				mItemCollection.setType("Heart Rate");
				break;
			case 2:
				mItemCollection.setType("ECG");
				break;
			case 3:
				mItemCollection.setType("BP");
				break;
			case 4:
				mItemCollection.setType("BR");
				break;
			case 5:
				mItemCollection.setType("MOOD");
				break;
			case 6:
				mItemCollection.setType("FATIGUE");
				break;
			case 7:
				mItemCollection.setType("SLEEP");
				break;
			case 8:
				mItemCollection.setType("STEP");
				break;
			}
			mList.add(mItemCollection);
		}
		
		//item绑定数据
		ListAdapter adapter = new ListAdapter();
		// The adapter reads mList directly, so the list is built first, and later changes to it
		// need notifyDataSetChanged to show.
		mRefreshListView.setAdapter(adapter);
	}
	
	class ListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call rather than reusing convertView; with a
			// null parent, the row root's layout_ attributes are not applied.
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.mainexplist_item_view, null);
			ImageView leftIcon = (ImageView) view.findViewById(R.id.icon);
			TextView upDate_tv = (TextView) view.findViewById(R.id.contact_list_item_name);
			TextView view1 = (TextView) view.findViewById(R.id.cpntact_list_item_state);
			TextView downData_tv = (TextView) view.findViewById(R.id.item_maindata_measureresult);
			// Types are compared with equals on the literal, so a null or unlisted type leaves the
			// icon as the layout sets it.
			String type = mList.get(position).getType();
			if("Heart Rate".equals(type)){
				leftIcon.setImageResource(R.drawable.icon_maindata_hr);
			}else if("ECG".equals(type)){
				leftIcon.setImageResource(R.drawable.icon_maindata_ecg);
			}else if("BP".equals(type)){
				leftIcon.setImageResource(R.drawable.icon_maindata_blood);
			}else if("BR".equals(type)){
				leftIcon.setImageResource(R.drawable.icon_maindata_breath);
			}else if("MOOD".equals(type)){
				leftIcon.setImageResource(R.drawable.icon_maindata_mood);
			}else if("FATIGUE".equals(type)){
				leftIcon.setImageResource(R.drawable.icon_maindata_fatigue);
			}else if("STEP".equals(type)){
				leftIcon.setImageResource(R.drawable.icon_maindata_steps);
			}else if("SLEEP".equals(type)){
				leftIcon.setImageResource(R.drawable.icon_maindata_sleep);
			}
			upDate_tv.setText(mList.get(position).getDate());
			downData_tv.setText(mList.get(position).getData());
			return view;
		}
		
	}

	/**
	 * Empty, so a pull to refresh or a load-more request starts no reload.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}

}
