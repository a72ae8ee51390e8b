/*
 * Shows a paged list of HRV results, each row a fatigue/mood pair with its measurement time, in a
 * pull-to-refresh list. On first display it parses a cached response if one exists, and otherwise
 * fetches page 0 on a worker thread. Pull-to-refresh reloads page 0 and replaces the list, while
 * load-more asks for the next page and appends it. Worker threads hand results to a Handler
 * through message codes 1, 2, 1003 and 1004. Every response is cached in preferences, so a failed
 * page load can fall back to that page's last saved copy. The fragment keeps one shared item list,
 * one adapter and one page counter, and every path goes through them.
 */
package com.soltetix.w22androidapp.fragment.dayweekmonth;

import android.os.Bundle;
import android.os.Handler;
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
import com.soltetix.w22androidapp.utils.PrefUtils2MyReport;
import com.soltetix.w22androidapp.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Hrv_List_MyReport_Fragment extends Fragment implements RefreshListView.OnRefreshListener, AdapterView.OnItemClickListener{

	private View view;
	private FragmentActivity hostActivity;
	private TextView tv_list_middle;
	private TextView tv_list_avg;
	private TextView tv_list_date;
	private Handler handler;
	/**
	 * Shared by the adapter and every parse. paresJson only appends to it; only a successful
	 * refresh (message 1) clears it first.
	 */
	private List<ItemHr>mlist;
	private RefreshListView mListView;
	private HrListItemAdapter mHrListItemAdapter;
	/**
	 * The page number most recently requested: 0 for the first page, raised by load-more, reset by
	 * refresh, and lowered again when a load-more fails with no cache.
	 */
	private int loadMoreFlag=0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_myreport_hr_list, container,
				false);
		hostActivity = getActivity();
		initView(view);
		getDefualtData();
		return view;
	}
	
	private void initView(View view) {
		tv_list_middle=(TextView)view.findViewById(R.id.tv_list_middle);
		tv_list_middle.setText(R.string.text_myreport_list_item_hrv_middle);
		mListView = (RefreshListView) view.findViewById(R.id.hr_myreport_listview);
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position,long id) {
	}
	
	/**
	 * Only runs the network request when the cache key is empty. If a cached copy exists, it is
	 * shown as is until the user pulls to refresh.
	 */
	private void getDefualtData() {
		Log.i("loadMoreFlag+getDefualtData",loadMoreFlag+"");
		mHrListItemAdapter = new HrListItemAdapter();
		mlist = new ArrayList<ItemHr>();
		String DefualtDataFromSp = PrefUtils2MyReport.getString(getActivity(), "HRV_LIST_DATA_REFRESH", "");
		if (!("").equals(DefualtDataFromSp)) {
					showUI(DefualtDataFromSp);
		}else{
			//加载第一页数据
			mListView.setAdapter(mHrListItemAdapter);
			// The request runs off the main thread, and the result is posted back so that
			// preferences and views are updated on the handler's looper.
			new Thread(new Runnable() {
				public void run() {
					final String dataFromNet = getDataFromNet(loadMoreFlag);
					handler.post(new Runnable() {
						public void run() {
							// "1" is the failure sentinel from getDataFromNet. On failure nothing
							// is shown, and the empty adapter set above stays in place.
							if(!("1").equals(dataFromNet)){
								PrefUtils2MyReport.setString(hostActivity, "HRV_LIST_DATA_REFRESH",
										dataFromNet);
								showUI(dataFromNet);
							}
						}
					});
				}
			}).start();
		}
	}
	
	/**
	 * Requests one page with the page number sent as a string. A good reply is also saved under a
	 * key with the page number appended (for example "HRV_LIST_DATA_REFRESH2" for page 2), which
	 * is what message 1003 reads back later.
	 */
	private String getDataFromNet(int flag) {
		String hrlistJsonData = HttpUrlRequest.getInstance().getEcgWeekData(getActivity(),"",flag+"","getHRVList.do");
		if (hrlistJsonData!=null) {
			PrefUtils2MyReport.setString(hostActivity, "HRV_LIST_DATA_REFRESH"+flag, hrlistJsonData);
		}else {
			// 请求失败时返回"1"
			hrlistJsonData="1";
		}
		return hrlistJsonData;
	}
	
	/**
	 * Appends the parsed rows and then sets the adapter again so the list redraws from the top
	 * with mlist's new contents.
	 */
	private void showUI(String paresStr) {
		if (paresStr != null) {
			paresJson(paresStr);
			mListView.setAdapter(mHrListItemAdapter);
		}
	}	
	/**
	 * Each entry of "hrvlist" becomes a row whose text is "fatigue/mood". A JSONException stops
	 * the loop, and the rows added before it stay in mlist.
	 */
	private void paresJson(String hrlistJsonData) {
		String measuredate;
		String measureFatigueData;
		String measureMoodData;
		JSONArray jsonArray;
		try {
			JSONObject jsonObject1 = new JSONObject(hrlistJsonData);
			jsonArray = jsonObject1.getJSONArray("hrvlist");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject2 = jsonArray.getJSONObject(i);
				measureFatigueData = jsonObject2.getString("fatigue");
				measureMoodData = jsonObject2.getString("mood");
				measuredate = jsonObject2.getString("fatiguetime");
				ItemHr mItemHr =new ItemHr();
				String splitStr=measureFatigueData+"/"+measureMoodData;
				mItemHr.setAvgHr(splitStr);
				mItemHr.setDateHr(measuredate);
				mlist.add(mItemHr);
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}
	class HrListItemAdapter extends BaseAdapter {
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
			Log.i("mlist", mlist.size()+"");
			// A fresh row is inflated on every call and convertView is never reused. The two
			// fragment fields below end up holding the views of the row bound last.
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_myreportlist_hr,
					parent, false);
			tv_list_avg = (TextView) view.findViewById(R.id.tv_mylist_hr_avg);
			tv_list_date = (TextView) view.findViewById(R.id.tv_mylist_hr_date);
				String avgHr = mlist.get(position).getAvgHr();
				
				if(avgHr.contains("/")){
					// The limit of -1 keeps empty parts, so "Tired/" gives two elements and
					// split[1] is "". Each part is mapped on its own, then the two are joined
					// again with "/".
					String[] split = avgHr.split("/", -1);
					String energy = dealWithMoodAndEnergy(split[0]);
					String mood = dealWithMoodAndEnergy(split[1]);
					avgHr = energy+"/"+mood;
				}
				tv_list_avg.setText(avgHr);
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
	
	@Override
	public void onRefresh() {
		// Refresh always starts over at page 0. The reply is cached under the base key without a
		// page suffix, the same key getDefualtData reads at startup.
		loadMoreFlag=0;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String hrlistJsonData = HttpUrlRequest.getInstance().getEcgWeekData(getActivity(), "", loadMoreFlag+"", "getHRVList.do");
					if (hrlistJsonData!=null) {
						PrefUtils2MyReport.setString(hostActivity, "HRV_LIST_DATA_REFRESH", hrlistJsonData);
						Message message = new Message();
						message.what = 1;
						message.obj = hrlistJsonData;
						handler.sendMessage(message);
					}else{
						// A null reply turns into message 1004, which shows the "unable to
						// refresh" toast and closes the refresh header.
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
		// The counter is advanced before the request and goes back in case 1003 when that page has
		// no cached copy either.
		loadMoreFlag++;
		new Thread(new Runnable() {
 			@Override
			public void run() {
				try {
					Log.i("loadMoreFlag+onLoadMore",loadMoreFlag+"");
					// getDataFromNet saves each good page under its own page key, which is the
					// copy message 1003 falls back to.
					String hrlistJsonData1 = getDataFromNet(loadMoreFlag);
					if(!("1").equals(hrlistJsonData1)){
						Message message = new Message();
						message.what = 2;
						message.obj = hrlistJsonData1;
						handler.sendMessage(message);
					}else if(("1").equals(hrlistJsonData1)){
						Message message1 = new Message();
						message1.what = 1003;
						// The page number goes along with the message because loadMoreFlag may
						// change before the handler runs.
						message1.obj = loadMoreFlag;
						handler.sendMessage(message1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	//处理喜怒哀乐标记
private String dealWithMoodAndEnergy(String serverData){
	// Swaps a server label for its display text by comparing it against the str_* resources.
	// Unmatched text, or any text while the fragment is detached, comes back unchanged. For
	// example, text equal to str_Calm comes back as the text of main_Calm.
	String str=serverData;
	if(getActivity()!=null){
		if(getResources().getString(R.string.str_Depression).equals(str)){
			str=getResources().getString(R.string.main_Depression);
		}
		if(getResources().getString(R.string.str_Calm).equals(str)){
			str = getResources().getString(R.string.main_Calm);
		}
		if(getResources().getString(R.string.str_Normal).equals(str)){
			str = getResources().getString(R.string.main_Normal);
		}
		if(getResources().getString(R.string.str_Excitement).equals(str)){
			str = getResources().getString(R.string.main_Excitement);
		}
		if(getResources().getString(R.string.str_Tired).equals(str)){
			str = getResources().getString(R.string.main_Tired);
		}
		if(getResources().getString(R.string.str_Verytired).equals(str)){
			str = getResources().getString(R.string.main_Verytired);
		}
	}
	return str;
}
	
	//更新数据handler
	{
		// Created in an instance initializer, so it exists before onCreateView and binds to the
		// looper of the thread that constructs the fragment.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);				
				switch (msg.what) {
				case 1:// 刷新
					String msgStr = (String) msg.obj;
					Log.i("msgStr", msgStr+"");
					try {
						// Checks that "hrvlist" is present before clearing, so a malformed refresh
						// reply keeps the old rows and falls through to the 1004 toast.
						new JSONObject(msgStr).getJSONArray("hrvlist");
					} catch (JSONException e) {
						handler.sendEmptyMessage(1004);
						break;
					}
					mlist.clear();
					paresJson(msgStr);
					mHrListItemAdapter.notifyDataSetChanged();
					mListView.onRefreshComplete(true);
					if(getActivity()!=null){
						Toast.makeText(getActivity(), getResources().getString(R.string.text_myreport_refresh_success), Toast.LENGTH_SHORT).show();
					}
					break;
				case 2:// 加载更多
					String msgStr2 = (String) msg.obj;
					Log.i("msgStr", msgStr2+"");
					// Load-more appends without clearing, so page n's rows follow those already
					// shown.
					paresJson(msgStr2);
					mHrListItemAdapter.notifyDataSetChanged();
					mListView.onRefreshComplete(true);
					break;
				case 1003:// 加载更多失败，读取缓存
					int flags=(Integer) msg.obj;
					// The network load for this page failed, so the last saved copy of this page
					// is tried instead.
					String temp = PrefUtils2MyReport.getString(hostActivity, "HRV_LIST_DATA_REFRESH"+flags, "");
						if(!("").equals(temp)){
							paresJson(temp);
							mHrListItemAdapter.notifyDataSetChanged();
							mListView.onRefreshComplete(true);
						}else {
							// The counter is only lowered if no later request has moved it. For
							// example, if page 2 fails with no copy, the counter drops to 1 and
							// the next load-more asks for page 2 again.
							if(loadMoreFlag == flags){
								loadMoreFlag--;
							}
							mListView.onRefreshComplete(false);
							if(getActivity()!=null){
								Toast.makeText(getActivity(), getResources().getString(R.string.text_myreport_loadmore_fail), Toast.LENGTH_SHORT).show();
							}
						}
					break;
				case 1004:// 获取不到列表数据后显示的UI
					if(getActivity()!=null){
						Toast.makeText(getActivity(), getResources().getString(R.string.text_myreport_unable_to_refresh), Toast.LENGTH_LONG).show();
					}
					mHrListItemAdapter.notifyDataSetChanged();
					mListView.onRefreshComplete(true);	
					break;
				default:
					break;
				}
			}
		};
	}
}
