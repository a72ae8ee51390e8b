/*
 * Shows a pull-to-refresh list of heart-rate rows (a value and a measure date each), loaded page
 * by page from getHrList.do. Requests run on worker threads and post results to the handler built
 * in initHandler, which parses the JSON on the main thread into mlist and refreshes the adapter.
 * Each fetched page is cached under HR_LIST_DATA_REFRESH plus its page number, and the latest
 * first page under the bare key, which is shown at start instead of fetching. loadMoreFlag holds
 * the page and init decides whether a fetched page is appended or shown as the first load.
 * initView and initHandler must run before getDefualtData, which uses the list view and may start
 * a request.
 */
package com.soltetix.w22androidapp.fragment.dayweekmonth;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.net.HttpUrlRequest;
import com.soltetix.w22androidapp.utils.MyHandler;
import com.soltetix.w22androidapp.utils.PrefUtils2MyReport;
import com.soltetix.w22androidapp.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 	心率列表
 */
public class HrList_MyReport_Fragment extends Fragment implements RefreshListView.OnRefreshListener,
				AdapterView.OnItemClickListener{
	/**
	 * Receives every result from the worker threads: 26 and 42 from getDataFromNet, 1 and 1004
	 * from onRefresh, 2 for a page to append and 1003 for the cache fallback.
	 */
	private MyHandler handler;
	private static final int SUCCESS = 26;
	private static final int FAIL = 42;
	
	private RefreshListView mListView;
	
	private List<ItemHr> mlist;
	
	private View view;
	private FragmentActivity hostActivity;
	
	private HrListItemAdapter mHrListItemAdapter;
	
	private Message mess;
	
	private TextView tv_list_avg;
	private TextView tv_list_date;
	
	/**
	 * Page number sent with the request: 0 on refresh, raised by one per load-more, lowered again
	 * when a page is neither fetched nor cached.
	 */
	private int loadMoreFlag =0;
	/**
	 * Latest body from getDataFromNet, written on its worker thread and read by the SUCCESS case;
	 * the initial "1" is checked there so it is never shown.
	 */
	private String hrlistJsonData = "1";
	
	/**
	 * False for the first load, true once onLoadMore has run; it routes a fetched page to the
	 * append case or to the save-and-show path.
	 */
	private boolean init = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_myreport_hr_list, container,false);
		hostActivity = getActivity();
		initView(view);
		initHandler();
		getDefualtData();
		return view;
	}
	
	private void initHandler() {
		handler = new MyHandler(getActivity()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				
				// SUCCESS carries no payload, so the body is read from hrlistJsonData.
				case 26:
					if(init){
						// During load-more the page is re-posted as what 2 so it is appended
						// rather than replacing the list.
						Message message = new Message();
						message.what = 2;
						message.obj = hrlistJsonData;
						
						handler.sendMessage(message);
					}else{
						// First load: the page also becomes the bare-key cache that getDefualtData
						// shows next time.
						if(!"1".equals(hrlistJsonData)){
							PrefUtils2MyReport.setString(hostActivity, "HR_LIST_DATA_REFRESH", hrlistJsonData);
							showUI(hrlistJsonData);
						}
					}
					break;
					
					/**
					 * 下拉刷新
					 */
				case 1:
					String msgStr1 = (String)msg.obj;
					Log.i("msgStr", new StringBuilder(String.valueOf(msgStr1)).toString());
					// The body is checked for an info array before the list is cleared, so a bad
					// refresh response goes to 1004 and the old rows stay.
					try {
						new JSONObject(msgStr1).getJSONArray("info");
					} catch (JSONException e) {
						handler.sendEmptyMessage(1004);
						break;
					}
					mlist.clear();
					paresJson(msgStr1);
					mHrListItemAdapter.notifyDataSetChanged();
					mListView.onRefreshComplete(true);
					
					// The fragment may be detached by the time a message arrives, so the toast is
					// only shown while there is an activity.
					if (getActivity()!=null) 
						Toast.makeText(getActivity(), getResources().getString(R.string.text_myreport_refresh_success), Toast.LENGTH_SHORT).show();
					break;
				
					/**
					 * 上拉加载
					 */
				case 2:
					
					String msgStr = (String)msg.obj;
					Log.i("msgStr", new StringBuilder(String.valueOf(msgStr)).toString());
					
					// Appending keeps earlier pages above the new rows.
					paresJson(msgStr);
					mHrListItemAdapter.notifyDataSetChanged();
					mListView.onRefreshComplete(true);
					
					break;
					
					//获取数据失败,尝试在本地找数据。
				case 42:
					
					// The fetch failed, so the current page number is handed to 1003 to look for a
					// copy saved by an earlier successful fetch.
					mess = new Message();
					mess.what = 1003;
					mess.obj = loadMoreFlag;
					handler.sendMessage(mess);
					
					break;
					
				case 1003:
					int flags = (Integer)msg.obj;
					// The key is the prefix plus the page, e.g. page 2 reads
					// HR_LIST_DATA_REFRESH2; page 0 reads HR_LIST_DATA_REFRESH0, which only
					// getDataFromNet writes, not onRefresh.
					String temp = PrefUtils2MyReport.getString(hostActivity, "HR_LIST_DATA_REFRESH"+flags,"");
					
					if(!"".equals(temp)){
						paresJson(temp);
						mHrListItemAdapter.notifyDataSetChanged();
						mListView.onRefreshComplete(true);
					}else{
						// Undoing the increment from onLoadMore makes the next load-more ask for
						// the same page; e.g. a failed page 3 sets loadMoreFlag back to 2, so the
						// next load-more requests 3 again.
						if (init && loadMoreFlag > 0)
							loadMoreFlag--;
						mListView.onRefreshComplete(false);
						
						if (getActivity()!=null) 
							Toast.makeText(getActivity(), getResources().getString(R.string.text_myreport_loadmore_fail), Toast.LENGTH_SHORT).show();
					}
					break;
					
				case 1004:
					// The list keeps its current items.
					if (getActivity()!=null) 
						Toast.makeText(getActivity(), getResources().getString(R.string.text_myreport_unable_to_refresh), Toast.LENGTH_LONG).show();
					
					mHrListItemAdapter.notifyDataSetChanged();
					mListView.onRefreshComplete(true);
					
					break;

				default:
					break;
				}
			}
		};
	}

	private void initView(View view) {
		mListView = (RefreshListView)view.findViewById(R.id.hr_myreport_listview);
		mListView.setOnRefreshListener(this); 
		mListView.setOnItemClickListener(this);
	}
	
	/**
	 * 获取本地保存的数据
	 */
	private void getDefualtData() {
		Log.i("loadMoreFlag+getDefualtData", new StringBuilder(String.valueOf(loadMoreFlag)).toString());
		// Created before any request starts, because every handler case that touches the list uses
		// them.
		mHrListItemAdapter = new HrListItemAdapter();
		mlist = new ArrayList<HrList_MyReport_Fragment.ItemHr>();
		String DefualtDataFromSp = PrefUtils2MyReport.getString(getActivity(), "HR_LIST_DATA_REFRESH", "");
		// With a cached first page the list is filled from storage and no request is made at
		// start; otherwise an empty adapter is attached and page 0 is fetched.
		if (!"".equals(DefualtDataFromSp)) {
			showUI(DefualtDataFromSp);
		} else {
			init = false;
			mListView.setAdapter(mHrListItemAdapter);
			getDataFromNet(loadMoreFlag);
		}
	}

	/**
	 * 从网络端获取数据，并不展现ui
	 */
	private void getDataFromNet(final int flag) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The result goes into the shared field rather than the message; null means the
				// request failed and leads to FAIL.
				hrlistJsonData = HttpUrlRequest.getInstance().getEcgWeekData(
						getActivity(), "", new StringBuilder(String.valueOf(flag)).toString(), "getHrList.do");
				if (hrlistJsonData!=null) {
					PrefUtils2MyReport.setString(hostActivity, "HR_LIST_DATA_REFRESH"+flag, hrlistJsonData);
					Message mess = new Message();
					mess.what = SUCCESS;
					handler.sendMessage(mess);
				}else {
					Message mess = new Message();
					mess.what = FAIL;
					handler.sendMessage(mess);
				}
				
			}
		}).start();
	}
	
	/**
	 * 展现ui
	 * @param paresStr
	 */
	private void showUI(String paresStr) {
		if (paresStr!=null) {
			paresJson(paresStr);
			mListView.setAdapter(mHrListItemAdapter);
		}
		
	}
	
	/**
	 * Adds one ItemHr per element of info, with measureData as the shown value and measuredate as
	 * the date, both kept as strings; it never clears mlist, so callers choose between append and
	 * replace.
	 */
	private void paresJson(String hrlistJsonData) {
		try {
			JSONObject jsonObject = new JSONObject(hrlistJsonData);
			JSONArray jsonArray = jsonObject.getJSONArray("info");
			
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject2 = jsonArray.getJSONObject(i);
				String measureData = jsonObject2.getString("measureData");
				String measuredate = jsonObject2.getString("measuredate");
				
				ItemHr mItemHr = new ItemHr();
				
				mItemHr.setAvgHr(measureData);
				mItemHr.setDateHr(measuredate);
				
				mlist.add(mItemHr);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		// Refresh restarts from page 0, so the next load-more asks for page 1.
		loadMoreFlag = 0;
		
		 new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// Unlike getDataFromNet, the body travels in the message and is cached
						// under the bare key, the one read at start.
						String hrlistJsonData = HttpUrlRequest.getInstance().getEcgWeekData(
								getActivity(), "", new StringBuilder(String.valueOf(loadMoreFlag)).toString(), "getHrList.do");
						if (hrlistJsonData!=null) {
							PrefUtils2MyReport.setString(hostActivity, "HR_LIST_DATA_REFRESH", hrlistJsonData);
							Message message = new Message();
							message.what = 1;
							message.obj = hrlistJsonData;
							handler.sendMessage(message);
						}else {
							handler.sendEmptyMessage(1004);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		
	}

	@Override
	public void onLoadMore() {
		loadMoreFlag++;
		// Set before the request so its SUCCESS is routed to the append case.
		init = true;
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Log.i("loadMoreFlag+onLoadMore", new StringBuilder(String.valueOf(loadMoreFlag)).toString());
					getDataFromNet(loadMoreFlag);
					
					init = true;
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	
	class HrListItemAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; the two TextView fields are overwritten for
			// each row.
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_myreportlist_hr, parent, false);
			tv_list_avg = (TextView)view.findViewById(R.id.tv_mylist_hr_avg);
			tv_list_date = (TextView)view.findViewById(R.id.tv_mylist_hr_date);
			
			tv_list_avg.setText(mlist.get(position).getAvgHr());
			tv_list_date.setText(mlist.get(position).getDateHr());
			
			return view;
		}
		
	}
	
	class ItemHr{
		private String avgHr;
		private String dateHr;
		public String getAvgHr() {
			return avgHr;
		}
		public void setAvgHr(String avgHr) {
			this.avgHr = avgHr;
		}
		public String getDateHr() {
			return dateHr;
		}
		public void setDateHr(String dateHr) {
			this.dateHr = dateHr;
		}
	}
	
}
