/*
 * Shows a paged, pull-to-refresh list of ECG records, each row holding its measureData value and
 * date. Clicking a row opens EcgListVideoRecActivity with that row's value, date and id. Worker
 * threads fetch pages by the page number loadMoreFlag and send results to the handler as message
 * codes. Code 1 replaces the list after a refresh, 2 appends a loaded page, 1003 falls back to
 * that page's cache and 1004 reports a failed refresh. The first page comes from the
 * "ECG_LIST_DATA_REFRESH" cache when set, otherwise from the network. getDataFromNet also caches
 * each page under that key plus its number. mlist backs the adapter, and every path adds rows to
 * it through paresJson.
 */
package com.soltetix.w22androidapp.fragment.dayweekmonth;

import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.activity.EcgListVideoRecActivity;
import com.soltetix.w22androidapp.net.HttpUrlRequest;
import com.soltetix.w22androidapp.utils.MyHandler;
import com.soltetix.w22androidapp.utils.PrefUtils2MyReport;
import com.soltetix.w22androidapp.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ecg_List_MyReport_Fragment extends Fragment implements
		RefreshListView.OnRefreshListener, AdapterView.OnItemClickListener {

	private View view;
	private FragmentActivity hostActivity;
	private List<ItemHr> mlist;
	private RefreshListView mListView;
	private HrListItemAdapter mHrListItemAdapter;
	private MyHandler handler;
	/**
	 * Page number of the last requested page; 0 is the first page, and onRefresh resets it to 0.
	 */
	private int loadMoreFlag = 0;
	/**
	 * Reassigned in getView for each row, so they hold the views of the row built last.
	 */
	private TextView tv_list_avg, tv_list_date, tv_list_middle;
	private ImageView iv_list_ecg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_myreport_hr_list, container,
				false);
		hostActivity = getActivity();

		initView(view);
		// Must run before getDefualtData hands the first page to the list, so the listeners and
		// handler are in place for later refresh and load-more results.
		initListener();
		getDefualtData();

		return view;
	}

	/**
	 * 设置监听
	 */
	private void initListener() {
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);

		handler = new MyHandler(getActivity()) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {

				case 1:
					// Reply from onRefresh, already cached under the first-page key.
					String msgStr1 = (String) msg.obj;

					Log.i("Ecg_List_MyReport_Fragment", msgStr1 + "");
					// Checked before clearing, so a malformed reply keeps the old rows instead of
					// leaving an empty list.
					if (!isParsable(msgStr1)) {
						sendEmptyMessage(1004);
						break;
					}
					// 清空原有的list数据
					mlist.clear();

					// 解析JSON
					paresJson(msgStr1);

					mHrListItemAdapter.notifyDataSetChanged();
					mListView.onRefreshComplete(true);

					if (getActivity() != null) {
						Toast.makeText(
								getActivity(),
								(getResources()
										.getString(R.string.text_myreport_refresh_success) + ""),
								Toast.LENGTH_SHORT).show();
					}

					break;

				case 2:
					// A load-more page is appended; the list is not cleared.
					String msgStr = (String) msg.obj;

					Log.i("Ecg_List_MyReport_Fragment", msgStr + "");

					// 解析JSON
					paresJson(msgStr);
					mHrListItemAdapter.notifyDataSetChanged();
					mListView.onRefreshComplete(true);

					break;

				case 1003:

					// The page number whose request returned nothing; its cached copy from an
					// earlier load is used if present.
					int flags = (Integer) msg.obj;
					String temp = PrefUtils2MyReport.getString(hostActivity,
							"ECG_LIST_DATA_REFRESH"
									+ flags, "");

					if (!("".equals(temp))) {
						paresJson(temp);
						mHrListItemAdapter.notifyDataSetChanged();
						mListView.onRefreshComplete(true);
					} else {
						// Steps back only if no later load-more has moved the flag since this
						// request.
						if (loadMoreFlag == flags) {
							loadMoreFlag--;
						}
						mListView.onRefreshComplete(false);
						if (getActivity() != null) {
							Toast.makeText(
									getActivity(),
									(getResources()
											.getString(R.string.text_myreport_loadmore_fail) + ""),
									Toast.LENGTH_SHORT).show();
						}
					}

					break;

				case 1004:
					
					if (getActivity() != null) {
						Toast.makeText(
								getActivity(),
								(getResources()
										.getString(R.string.text_myreport_unable_to_refresh) + ""),
								Toast.LENGTH_LONG).show();
					}
					// The rows are unchanged; this only ends the refresh.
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
		tv_list_middle = (TextView) view.findViewById(R.id.tv_list_middle);
		tv_list_middle.setText(R.string.text_myreport_list_item_ecg_middle);
		mListView = (RefreshListView) view
				.findViewById(R.id.hr_myreport_listview);
	}

	private void getDefualtData() {
		Log.i("loadMoreFlag+getDefualtData", loadMoreFlag + "");

		mHrListItemAdapter = new HrListItemAdapter();
		// Must exist before setAdapter, since the adapter's methods read mlist.
		mlist = new ArrayList<ItemHr>();
		mListView.setAdapter(mHrListItemAdapter);

		String DefualtDataFromSp = PrefUtils2MyReport.getString(getActivity(),
				"ECG_LIST_DATA_REFRESH", "");

		// The cached first page is preferred. The network is queried, on a worker thread, only
		// when nothing is cached.
		if (!("".equals(DefualtDataFromSp))) {
			showUI(DefualtDataFromSp);
		} else {
			// Copied into a final local for the anonymous Runnable.
			final int flag = loadMoreFlag;
			new Thread(new Runnable() {

				@Override
				public void run() {
					final String dataFromNet = getDataFromNet(flag);
					// "1" is getDataFromNet's marker for a null reply; nothing is cached or shown
					// then.
					if (!("1".equals(dataFromNet))) {
						PrefUtils2MyReport.setString(hostActivity,
								"ECG_LIST_DATA_REFRESH", dataFromNet);
						// post runs showUI on the UI thread, because it changes the adapter's data
						// and the list view.
						mListView.post(new Runnable() {

							@Override
							public void run() {
								showUI(dataFromNet);
							}
						});
					}
				}
			}).start();

		}
	}

	/**
	 * Returns the JSON for page flag and caches it under "ECG_LIST_DATA_REFRESH" plus the number,
	 * e.g. "ECG_LIST_DATA_REFRESH2"; a null reply becomes "1".
	 */
	private String getDataFromNet(int flag) {
		String hrlistJsonData = HttpUrlRequest.getInstance()
				.getEcgWeekData(getActivity(), "", (flag + ""), "getEcgList.do");

		if (hrlistJsonData != null) {
			PrefUtils2MyReport.setString(hostActivity,
					"ECG_LIST_DATA_REFRESH" + flag,
					hrlistJsonData);
		} else {
			hrlistJsonData = "1";
		}

		return hrlistJsonData;

	}

	/**
	 * Appends the parsed rows and sets the adapter again so the list redraws.
	 */
	private void showUI(String paresStr) {
		if (null != paresStr) {
			paresJson(paresStr);
			mListView.setAdapter(mHrListItemAdapter);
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
			View view = LayoutInflater
					.from(getActivity())
					.inflate(R.layout.item_myreportlist_hr, parent, false);
			iv_list_ecg = (ImageView) view.findViewById(R.id.iv_mylist_hr_device);
			iv_list_ecg.setImageResource(R.drawable.iv_ecg_list_device);
			tv_list_avg = (TextView) view.findViewById(R.id.tv_mylist_hr_avg);
			tv_list_date = (TextView) view.findViewById(R.id.tv_mylist_hr_date);

			// avgHr holds the record's measureData text.
			tv_list_avg.setText(mlist.get(position).getAvgHr());
			tv_list_date.setText(mlist.get(position).getDateHr());

			return view;
		}

	}

	/**
	 * Appends to mlist and never clears it. A JSONException stops the loop at the bad item,
	 * keeping the items added before it.
	 */
	private void paresJson(String hrlistJsonData) {
		try {
			JSONObject jsonObject = new JSONObject(hrlistJsonData);
			JSONArray jsonArray = jsonObject.getJSONArray("info");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject2 = jsonArray.getJSONObject(i);
				String measureData = jsonObject2.getString("measureData");
				String measuredate = jsonObject2.getString("measuredate");
				
				int ecgID = jsonObject2.getInt("id");
				String ecgStrid = String.valueOf(ecgID);
				
				ItemHr mItemHr = new ItemHr();
				mItemHr.setAvgHr(measureData);
				mItemHr.setDateHr(measuredate);		
				mItemHr.setEcg_id(ecgStrid);
				mlist.add(mItemHr);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Makes the same reads as paresJson, so true means paresJson will add every item.
	 */
	private boolean isParsable(String hrlistJsonData) {
		try {
			JSONArray jsonArray = new JSONObject(hrlistJsonData).getJSONArray("info");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject2 = jsonArray.getJSONObject(i);
				jsonObject2.getString("measureData");
				jsonObject2.getString("measuredate");
				jsonObject2.getInt("id");
			}
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	@Override
	public void onRefresh() {
		loadMoreFlag = 0;
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					String hrlistJsonData = HttpUrlRequest.getInstance()
							.getEcgWeekData(getActivity(), "",
									(loadMoreFlag + ""), "getEcgList.do");

					if (hrlistJsonData != null) {
						// Stored under the key with no page number, the one getDefualtData reads
						// first on the next start.
						PrefUtils2MyReport.setString(hostActivity,
								"ECG_LIST_DATA_REFRESH",
								hrlistJsonData);
						Message message = new Message();
						message.what = 1;
						message.obj = hrlistJsonData;
						handler.sendMessage(message);
					} else {
						// A null reply sends 1004 so the refresh ends with the old rows kept.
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
		// Incremented before the request and decremented when the page fails with no cache, so the
		// next load-more asks for that page again.
		loadMoreFlag++;
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {

					Log.i("loadMoreFlag+onLoadMore", loadMoreFlag + "");
					String hrlistJsonData = getDataFromNet(loadMoreFlag);

					if (!("1".equals(hrlistJsonData))) {
						Message message = new Message();
						message.what = 2;
						message.obj = hrlistJsonData;
						handler.sendMessage(message);
					} else if ("1".equals(hrlistJsonData)) {
						Message message = new Message();
						message.what = 1003;
						// The page number goes with the message so the handler can read that
						// page's cache and compare it with the current flag.
						message.obj = loadMoreFlag;
						handler.sendMessage(message);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Intent intent = new Intent(getActivity(), EcgListVideoRecActivity.class);
		// The row's measureData, date and id are passed on as string extras.
		intent.putExtra("ecglist_item", mlist.get(position)
				.getAvgHr());
		intent.putExtra("ecglist_time", mlist.get(position)
				.getDateHr());
		//传递ecgid
		intent.putExtra("ecglist_id", mlist.get(position)
				.getEcg_id());
		
		startActivity(intent);
	}

	/**
	 * One list row: avgHr holds measureData, dateHr holds measuredate and ecg_id holds the numeric
	 * id as text.
	 */
	class ItemHr {
		private String avgHr;
		private String dateHr;
		private String ecg_id;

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

		public String getEcg_id() {
			return ecg_id;
		}

		public void setEcg_id(String ecg_id) {
			this.ecg_id = ecg_id;
		}

	}

}
