/*
 * Shows a paged list of breath readings, one value and one date per row, fetched from
 * getBreathList.do, with pull-to-refresh and load-more driven by RefreshListView. Network calls
 * run on plain threads and pass their results to the MyHandler by message code: 1 replaces the
 * list after a refresh, 2 appends a loaded page, 1003 handles a page the network did not return,
 * and 1004 reports a failed refresh. Responses are cached in PrefUtils2MyReport under
 * "BR_LIST_DATA_REFRESH" for the latest first page, and under "BR_LIST_DATA_REFRESH" plus the page
 * number for each page fetched through getDataFromNet.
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

public class Br_List_MyReport_Fragment extends Fragment implements RefreshListView.OnRefreshListener,
		AdapterView.OnItemClickListener {

	private RefreshListView mListView;
	private HrListItemAdapter mHrListItemAdapter;
	/**
	 * Backing list for HrListItemAdapter; a refresh clears it, while load-more and the cached-page
	 * fallback append to it.
	 */
	private List<ItemHr> mlist;
	private TextView tv_list_avg;
	private TextView tv_list_date;

	private MyHandler handler;
	/**
	 * Page number sent to getBreathList.do. It is reset to 0 on refresh and incremented before
	 * each load-more, and it is decremented again when a page fails and no cached copy exists.
	 */
	private int loadMoreFlag = 0;

	private View view;
	private FragmentActivity hostActivity;
	private TextView tv_list_middle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_myreport_hr_list, container,
				false);
		hostActivity = getActivity();
		initView(view);
		initListener();
		// Must come after initListener, because the background load in getDefualtData posts to
		// handler.
		getDefualtData();
		return view;
	}

	private void initListener() {
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
		handler = new MyHandler(getActivity()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					String msgStr1 = (String) msg.obj;
					Log.i("msgStr", msgStr1 + "");
					try {
						// Checks that the response has an "info" array before clearing, so a
						// malformed refresh keeps the current rows and goes to the 1004 toast
						// instead.
						new JSONObject(msgStr1).getJSONArray("info");
					} catch (JSONException e) {
						handler.sendEmptyMessage(1004);
						break;
					}
					mlist.clear();
					paresJson(msgStr1);
					mHrListItemAdapter.notifyDataSetChanged();
					mListView.onRefreshComplete(true);// 完成
					// getActivity is null once the fragment is detached, so the toast is skipped
					// then.
					if (getActivity() != null) {
						Toast.makeText(
								getActivity(),
								getResources().getString(
										R.string.text_myreport_refresh_success),
								Toast.LENGTH_SHORT).show();

					}
					break;
				// Rows from a load-more page are appended after the existing ones; nothing is
				// cleared.
				case 2:
					String msgStr = (String) msg.obj;
					Log.i("msgStr", msgStr + "");
					paresJson(msgStr);
					mHrListItemAdapter.notifyDataSetChanged();
					mListView.onRefreshComplete(true);// 完成
					break;
				case 1003:
					// 上拉加载超过最后一页
					int flags = (Integer) msg.obj;
					String temp = PrefUtils2MyReport.getString(hostActivity,
							"BR_LIST_DATA_REFRESH" + flags, "");
					if (!"".equals(temp)) {
						paresJson(temp);
						mHrListItemAdapter.notifyDataSetChanged();
						mListView.onRefreshComplete(true);// 完成
					} else {
						// Steps the page back only if no newer load-more has moved loadMoreFlag
						// meanwhile; e.g. page 2 fails with no cache, loadMoreFlag goes from 2 to
						// 1, and the next load-more asks for page 2 again.
						if (loadMoreFlag == flags) {
							loadMoreFlag--;
						}
						mListView.onRefreshComplete(false);// 完成
						if (getActivity() != null) {
							Toast.makeText(
									getActivity(),
									getResources()
											.getString(
													R.string.text_myreport_loadmore_fail),
									Toast.LENGTH_SHORT).show();

						}
					}

					break;

				// Also reached from case 1 when the response has no "info" array.
				case 1004:// 下拉无数据
					if (getActivity() != null) {
						Toast.makeText(
								getActivity(),
								getResources()
										.getString(
												R.string.text_myreport_unable_to_refresh),
								Toast.LENGTH_LONG).show();

					}
					mHrListItemAdapter.notifyDataSetChanged();
					mListView.onRefreshComplete(true);// 完成
					break;
				default:
					break;
				}
			}

		};
	}

	private void initView(View view) {
		tv_list_middle = (TextView) view.findViewById(R.id.tv_list_middle);
		tv_list_middle.setText(R.string.text_myreport_list_item_br_middle);
		mListView = (RefreshListView) view.findViewById(R.id.hr_myreport_listview);
		
	}

	private void getDefualtData() {
		Log.i("loadMoreFlag+getDefualtData", loadMoreFlag + "");

		// The adapter and list are created here rather than in initView, so showUI and every
		// handler case rely on this method having run first.
		mHrListItemAdapter = new HrListItemAdapter();
		mlist = new ArrayList<ItemHr>();
		String DefualtDataFromSp = PrefUtils2MyReport.getString(getActivity(),
				"BR_LIST_DATA_REFRESH", "");
		// A cached first page is shown without any network call; fresh data then arrives only
		// through pull-to-refresh.
		if (!"".equals(DefualtDataFromSp)) {// 取到值展示sp缓存值
			showUI(DefualtDataFromSp);
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// loadMoreFlag is still 0 here, so this fetches the first page, and
					// getDataFromNet also stores it under "BR_LIST_DATA_REFRESH0".
					final String dataFromNet = getDataFromNet(loadMoreFlag);
					// Posts back through handler so the adapter is set and the cache written there
					// rather than on this worker thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							// "1" is getDataFromNet's marker for a null response. Nothing is cached or
							// shown then, but the empty adapter is set so a later refresh can show rows.
							if (!"1".equals(dataFromNet)) {
								PrefUtils2MyReport.setString(hostActivity,
										"BR_LIST_DATA_REFRESH", dataFromNet);
								showUI(dataFromNet);
							} else {
								mListView.setAdapter(mHrListItemAdapter);
							}
						}
					});
				}
			}).start();
		}
	}

	/**
	 * Fetches one page and caches it under its page-numbered key; a null response becomes the
	 * string "1", which callers check for instead of null.
	 */
	private String getDataFromNet(int flag) {
		String hrlistJsonData = HttpUrlRequest.getInstance().getEcgWeekData(
				getActivity(), "", flag + "", "getBreathList.do");
		if (hrlistJsonData != null) {
			PrefUtils2MyReport.setString(hostActivity,
					"BR_LIST_DATA_REFRESH" + flag,
					hrlistJsonData);
		} else {
			hrlistJsonData = "1";
		}
		return hrlistJsonData;
	}

	/**
	 * Parses into mlist before attaching the adapter, so the list has its rows as soon as it is
	 * set.
	 */
	private void showUI(String paresStr) {
		if (paresStr != null) {
			paresJson(paresStr);
			mListView.setAdapter(mHrListItemAdapter);

		}
	}

	/**
	 * Appends one ItemHr per "info" entry, taking "measureData" as the value and "measuredate" as
	 * the date, and never clears mlist. A JSONException stops the loop but keeps the rows added
	 * before the bad entry.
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
		// Set before the worker starts, so the worker reads 0 and requests the first page.
		loadMoreFlag = 0;
		new Thread(new Runnable() {

			@Override
			public void run() {
				
					try {
						String hrlistJsonData = HttpUrlRequest.getInstance()
								.getEcgWeekData(getActivity(), "",
										loadMoreFlag + "", "getBreathList.do");

						// Saves under the unsuffixed key that getDefualtData reads on the next
						// start, then hands the text to case 1.
						if (hrlistJsonData != null) {
							PrefUtils2MyReport.setString(hostActivity,
									"BR_LIST_DATA_REFRESH",
									hrlistJsonData);
							

							Message message = new Message();
							message.what = 1;
							message.obj = hrlistJsonData;
							handler.sendMessage(message);

						} else {
							handler.sendEmptyMessage(1004);// 无数据空adapter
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

	}

	@Override
	public void onLoadMore() {
		// Incremented on the calling thread before the worker starts, so the worker requests the
		// next page; e.g. right after a refresh the first load-more asks for page 1.
		loadMoreFlag++;
		new Thread(new Runnable() {

			@Override
			public void run() {
				
					try {
						Log.i("loadMoreFlag+onLoadMore", loadMoreFlag + "");
						String hrlistJsonData1 = getDataFromNet(loadMoreFlag);
						if (!"1".equals(hrlistJsonData1)) {
							Message message = new Message();
							message.what = 2;
							message.obj = hrlistJsonData1;
							handler.sendMessage(message);
						} else {
							if ("1".equals(hrlistJsonData1)) {
								Message message = new Message();
								message.what = 1003;
								// The page number travels in the message so case 1003 can look up
								// that page's cache and compare it with loadMoreFlag.
								message.obj = loadMoreFlag;
								handler.sendMessage(message);
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				
			}
		}).start();

	}

	/**
	 * Holds one row's display strings: avgHr from "measureData" and dateHr from "measuredate".
	 */
	private class ItemHr {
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

			// A new row view is inflated on every call and convertView is not reused; tv_list_avg
			// and tv_list_date end up pointing at the most recently built row.
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.item_myreportlist_hr, parent, false);
			tv_list_avg = (TextView) view.findViewById(R.id.tv_mylist_hr_avg);
			tv_list_date = (TextView) view.findViewById(R.id.tv_mylist_hr_date);
			tv_list_avg.setText(mlist.get(position).getAvgHr());
			tv_list_date.setText(mlist.get(position).getDateHr());
			return view;
		}

	}

}
