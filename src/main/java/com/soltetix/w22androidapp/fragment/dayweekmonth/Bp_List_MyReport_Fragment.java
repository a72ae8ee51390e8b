/*
 * Shows a pull-to-refresh list of blood-pressure readings, each row giving a measureData value and
 * its measuredate, fetched page by page from "getBpList.do". Network calls run on new threads and
 * report back through a MyHandler whose message codes drive the list: 1 replaces it with a
 * refreshed first page, 2 appends a loaded page, 1003 and 1004 handle failed loads. Fetched pages
 * are cached in preferences under "BP_LIST_DATA_REFRESH" plus the page number, and the first page
 * also under the bare key, which getDefualtData reads before going to the network. The string "1"
 * marks a failed fetch.
 */
package com.soltetix.w22androidapp.fragment.dayweekmonth;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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

public class Bp_List_MyReport_Fragment extends Fragment implements RefreshListView.OnRefreshListener,AdapterView.OnItemClickListener{
	private View view;
	/**
	 * Captured in onCreateView; background threads and the handler write preferences through it
	 * rather than through getActivity.
	 */
	private FragmentActivity hostActivity;
	private RefreshListView mListView;
	private List<ItemHr> mlist;
	private HrListItemAdapter mHrListItemAdapter;
	private MyHandler handler;
	/**
	 * Page number of the last load: 0 is the first page, onLoadMore raises it and onRefresh resets
	 * it.
	 */
	private int loadMoreFlag = 0;
	private TextView tv_list_avg;
	private TextView tv_list_date;
	private TextView tv_list_middle;
	public Bp_List_MyReport_Fragment() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_myreport_hr_list,
				container, false);
		hostActivity = getActivity();
		initView(view);
		// The handler must exist before getDefualtData, whose network thread posts its result
		// through it.
		initHandler();
		getDefualtData();//加载默认数据
		return view;
	}

	private void initHandler() {
		handler = new MyHandler(getActivity()){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1://获取第一页数据进行刷新
					String msgStr1 = (String) msg.obj;
					// Checks only that the response has an "info" array; otherwise the refresh is
					// reported as 1004 and the current rows stay, since the clear below is not
					// reached.
					try {
						new JSONObject(msgStr1).getJSONArray("info");
					} catch (JSONException e) {
						handler.sendEmptyMessage(1004);
						break;
					}
					// Clearing before parsing makes a refresh replace the list instead of
					// appending to it.
					mlist.clear();
					paresJson(msgStr1);
					mHrListItemAdapter.notifyDataSetChanged();
					mListView.onRefreshComplete(true);
					if (getActivity()!=null) {
						Toast.makeText(getActivity(), getResources().getString(R.string.text_myreport_refresh_success), Toast.LENGTH_SHORT).show();
					}
					break;
				case 2://向服务器请求数据并解释加载更多
					String msgStr = (String) msg.obj;
					paresJson(msgStr);
					mHrListItemAdapter.notifyDataSetChanged();
					mListView.onRefreshComplete(true);
					break;
				case 1004:
					if (getActivity()!=null) {
						Toast.makeText(getActivity(), getResources().getString(R.string.text_myreport_unable_to_refresh), Toast.LENGTH_LONG).show();
					}
					mHrListItemAdapter.notifyDataSetChanged();
					mListView.onRefreshComplete(true);
					break;
				case 1003:
					// obj carries the page number that failed; the fallback is that page's earlier
					// cached copy.
					int flags = (Integer) msg.obj;
					String temp = PrefUtils2MyReport.getString(hostActivity, "BP_LIST_DATA_REFRESH"+flags, "");
					if (!"".equals(temp)) {//从sp拿，已经加载更多过
						paresJson(temp);
						mHrListItemAdapter.notifyDataSetChanged();
						mListView.onRefreshComplete(true);
					}else{//无法加载更多了
						// Steps back only if no newer refresh or load has moved the counter, so
						// the next load-more retries the same page: page 3 failing with no cache
						// sets the flag to 2, and the next pull asks for 3 again.
						if (loadMoreFlag == flags) {
							loadMoreFlag--;
						}
						mListView.onRefreshComplete(false);
						if (getActivity()!=null) {
							Toast.makeText(getActivity(), getResources().getString(R.string.text_myreport_loadmore_fail), Toast.LENGTH_SHORT).show();
						}
					}
						break;
				default:
					break;
				}
			};
		};
	}
	private void initView(View view) {
		tv_list_middle = (TextView) view.findViewById(R.id.tv_list_middle);
		tv_list_middle.setText(R.string.text_myreport_list_item_bp_middle);
		mListView = (RefreshListView) view.findViewById(R.id.hr_myreport_listview);
		mListView.setOnRefreshListener(this);//下拉刷新
		mListView.setOnItemClickListener(this);
	}
	
	/**
	 * Creates the list and adapter that the handler cases update, then fills them from the cached
	 * first page if one exists, otherwise from a network fetch of the current page.
	 */
	private void getDefualtData() {
		mHrListItemAdapter = new HrListItemAdapter();
		mlist = new ArrayList<ItemHr>();
		String DefualtDataFromSp = PrefUtils2MyReport.getString(getActivity(), "BP_LIST_DATA_REFRESH", "");
		if (!"".equals(DefualtDataFromSp)) {//本地有数据.
			showUI(DefualtDataFromSp);
		}else{//本地无数据,请求数据
			new Thread(new Runnable() {
				public void run() {
					final String dataFromNet = getDataFromNet(loadMoreFlag);
					handler.post(new Runnable() {
						public void run() {
							// On a failed fetch only the empty adapter is attached.
							if (!"1".equals(dataFromNet)) {
								// getDataFromNet has already cached this response under the
								// numbered key too.
								PrefUtils2MyReport.setString(hostActivity, "BP_LIST_DATA_REFRESH", dataFromNet);
								showUI(dataFromNet);
							}else{
								mListView.setAdapter(mHrListItemAdapter);
							}
						}
					});
				}
			}).start();
		}
	}
	/**
	 * Runs on a background thread; caches a non-null response under the key for its page and turns
	 * null into "1" so callers test a single string.
	 */
	private String getDataFromNet(int flag) {
		String hrlistJsonData = HttpUrlRequest.getInstance().getEcgWeekData(getActivity(),"",""+flag,"getBpList.do");
		if (hrlistJsonData != null) {
			PrefUtils2MyReport.setString(hostActivity, "BP_LIST_DATA_REFRESH"+flag, hrlistJsonData);
		}else{
			hrlistJsonData = "1";
		}
		return hrlistJsonData;
	}
	private void showUI(String paresStr) {
		// A "1" reaching here would fail to parse in paresJson and leave the list unchanged.
		if (null!= paresStr) {//"1"也算读到数据.
			paresJson(paresStr);
			mListView.setAdapter(mHrListItemAdapter);
		}
	}

	/**
	 * Appends one row per element of "info"; a JSONException is printed and keeps the rows parsed
	 * before it.
	 */
	private void paresJson(String hrlistJsonData) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(hrlistJsonData);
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
	public void onRefresh() {//下拉刷新
		loadMoreFlag = 0;
		new Thread(new Runnable() {
			public void run() {
				try {
					// Reads loadMoreFlag when the thread runs, after it was set to 0 above, and
					// stores the result under the bare key so the next start of the fragment shows
					// it.
					String hrlistJsonData = HttpUrlRequest.getInstance().getEcgWeekData(getActivity(),"",""+loadMoreFlag,"getBpList.do");
					if (hrlistJsonData != null) {
						PrefUtils2MyReport.setString(hostActivity, "BP_LIST_DATA_REFRESH", hrlistJsonData);
						Message message = new Message();
						message.what = 1;
						message.obj = hrlistJsonData;
						handler.sendMessage(message);
					}else{
						handler.sendEmptyMessage(1004);//无法刷新.
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onLoadMore() {//加载更多
		// Incremented before the request so the new page number is both what is fetched and what
		// the 1003 case compares against on failure.
		loadMoreFlag++;
		new Thread(new Runnable() {
			public void run() {
				try {
					String hrlistJsonData = getDataFromNet(loadMoreFlag);
					if (!"1".equals(hrlistJsonData)) {//解析
						Message message = new Message();
						message.what = 2;
						message.obj = hrlistJsonData;
						handler.sendMessage(message);
					}else if ("1".equals(hrlistJsonData)){//没获取到
						Message message = new Message();
						message.what = 1003;
						// Boxing the page number lets the 1003 case look up that page's cache and
						// compare it with the current counter.
						message.obj = loadMoreFlag;
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Row model: avgHr holds the raw measureData string and dateHr the measuredate string.
	 */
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
	@SuppressLint("ViewHolder")
	protected class HrListItemAdapter extends BaseAdapter{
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
			// Inflates a new row on every call rather than reusing convertView.
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_myreportlist_hr, parent,false);
			 tv_list_avg = (TextView) view.findViewById(R.id.tv_mylist_hr_avg);
			 tv_list_date = (TextView) view.findViewById(R.id.tv_mylist_hr_date);
			 tv_list_avg.setText(mlist.get(position).getAvgHr());
			 tv_list_date.setText(mlist.get(position).getDateHr());
			return view;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	
}
