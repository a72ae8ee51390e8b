/*
 * Shows a pull-to-refresh list of sleep records, one row per entry of the "info" array from the
 * getSleepList.do request, each with its measureData value and startSleepTime date. On creation it
 * shows the cached first page from preferences if there is one; otherwise it fetches page 0 on a
 * worker thread. A refresh resets the page index to 0 and replaces the rows. A load-more raises
 * the index and appends the next page, falling back to that page's cached copy when the request
 * returns null. Worker threads never touch mlist, the adapter or the list view: they send numbered
 * messages or post runnables to the handler, which parses into mlist and notifies the adapter.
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
 * 列表
 * Sleep_List_MyReport_Fragment
 */
public class Sleep_List_MyReport_Fragment extends Fragment implements
        RefreshListView.OnRefreshListener, AdapterView.OnItemClickListener {
    /**
     * Zero-based page index sent with each request: reset to 0 by onRefresh, raised by onLoadMore
     * and lowered in case 1003. The worker threads of onRefresh and onLoadMore read the field when
     * they run, so its value at that moment picks the page.
     */
    private int loadMoreFlag = 0;
    private RefreshListView mListView;
    private HrListItemAdapter mHrListItemAdapter;
    /**
     * Rows behind the adapter: created in getDefualtData, cleared only on a successful refresh
     * (case 1), and appended to by every paresJson call.
     */
    private List<ItemHr> mlist;
    private View view;
    /**
     * Set once in onCreateView so worker threads and handler cases can reach the preferences
     * through it.
     */
    private FragmentActivity hostActivity;
    /**
     * Built in initHandler and receives every result from the worker threads.
     */
    private MyHandler handler;
    /**
     * These point at the views of whichever row getView built last; each call overwrites them.
     */
    private TextView tv_list_avg;
    private TextView tv_list_date;
    private TextView tv_middle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_myreport_hr_list, container, false);
        hostActivity = getActivity();
        // Order matters: initView must set mListView and initHandler must build handler before
        // getDefualtData, which sets the adapter on the list and may start a fetch that posts back
        // to the handler.
        initView(view);
        initHandler();
        getDefualtData();
        return view;
    }

    private void initHandler() {
        handler = new MyHandler(getActivity()) {
            // Each handled code ends by calling onRefreshComplete, either directly or, for a bad
            // refresh body, through the 1004 it sends.
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1://下拉成功
                        String msgStr1 = (String) msg.obj;
                        Log.i("msgStr", msgStr1 + "");
                        try {
                            // Parsed only as a check: if the body has no "info" array, the current
                            // rows are kept and the failure is reported through 1004.
                            new JSONObject(msgStr1).getJSONArray("info");
                        } catch (JSONException e) {
                            handler.sendEmptyMessage(1004);
                            break;
                        }
                        // Clearing before parsing makes a refresh replace the rows with page 0
                        // instead of adding to them.
                        mlist.clear();
                        paresJson(msgStr1);
                        mHrListItemAdapter.notifyDataSetChanged();
                        mListView.onRefreshComplete(true);
                        if (getActivity() != null) {
                            // getActivity() is null once the fragment is detached, so the toast is
                            // skipped then.
                            Toast.makeText(getActivity(), getResources().getString(R.string.text_myreport_refresh_success), Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case 2://加载更多成功
                        String msgStr = (String) msg.obj;
                        Log.i("msgStr", msgStr + "");
                        // The new page's rows go after the rows already shown.
                        paresJson(msgStr);
                        mHrListItemAdapter.notifyDataSetChanged();
                        mListView.onRefreshComplete(true);
                        break;

                    case 1003://加载更多失败
                        // The index of the page that failed, boxed as an Integer by onLoadMore.
                        int flags = (Integer) msg.obj;
                        // Reads back the copy that getDataFromNet stored for this page on an
                        // earlier successful load, e.g. page 2 under SLEEP_LIST_DATA_REFRESH2.
                        String temp = PrefUtils2MyReport.getString(hostActivity, "SLEEP_LIST_DATA_REFRESH" + flags, "");
                        if (!"".equals(temp)) {
                            paresJson(temp);
                            mHrListItemAdapter.notifyDataSetChanged();
                            mListView.onRefreshComplete(true);
                        } else {
                            // Steps back only if no later load-more or refresh has moved the
                            // index. E.g. page 2 failing with no cache returns the index to 1, so
                            // the next load-more asks for page 2 again. After a refresh has set it
                            // to 0, the index is left alone.
                            if (loadMoreFlag == flags) {
                                loadMoreFlag--;
                            }
                            // This is the only place false is passed; no rows were added on this
                            // path.
                            mListView.onRefreshComplete(false);
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.text_myreport_loadmore_fail), Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case 1004://刷新失败
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.text_myreport_unable_to_refresh), Toast.LENGTH_LONG).show();
                        }
                        // The rows stay as they were; this only ends the pull-to-refresh.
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
        mListView = (RefreshListView) view.findViewById(R.id.hr_myreport_listview);
        mListView.setOnRefreshListener(this); //设置下拉刷新和加载更多的监听
        tv_middle = (TextView) view.findViewById(R.id.tv_list_middle);
        tv_middle.setText(R.string.text_myreport_list_item_sleep_middle);
    }

    /**
     * 获取默认数据，优先加载sp的
     */
    private void getDefualtData() {
        Log.i("loadMoreFlag+getDefualtData", loadMoreFlag + "");
        // The adapter and mlist are created here, after initHandler. Every handler case and
        // getView uses them.
        mHrListItemAdapter = new HrListItemAdapter();
        mlist = new ArrayList<ItemHr>();
        // A cached string under the unsuffixed key, written by the last successful refresh or
        // first load, is shown without any request.
        String DefualtDataFromSp = PrefUtils2MyReport.getString(getActivity(), "SLEEP_LIST_DATA_REFRESH", "");
        if (!"".equals(DefualtDataFromSp)) {
            showUI(DefualtDataFromSp);
        } else {
            // On success the first page is stored twice: under SLEEP_LIST_DATA_REFRESH0 by
            // getDataFromNet and under the unsuffixed key below. On "1" the list stays empty.
            mListView.setAdapter(mHrListItemAdapter);
            // Copied so the thread asks for the page that was current when the fetch began, which
            // is page 0 during onCreateView.
            final int flag = loadMoreFlag;
            new Thread(new Runnable() {
                public void run() {
                    final String dataFromNet = getDataFromNet(flag);
                    // Any value other than the failure marker is cached, and is then parsed
                    // through handler.post instead of on this worker thread.
                    if (!"1".equals(dataFromNet)) {
                        PrefUtils2MyReport.setString(hostActivity, "SLEEP_LIST_DATA_REFRESH", dataFromNet);
                        handler.post(new Runnable() {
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
     * 获取网络数据并保存
     */
    private String getDataFromNet(int flag) {
        // The page index is passed as a string together with the endpoint name. A null return is
        // treated as failure.
        String hrlistJsonData = HttpUrlRequest
                .getInstance().getEcgWeekData(getActivity(), "", flag+"", "getSleepList.do");
        if (hrlistJsonData != null) {
            // Each page that loads is cached under the base key plus its index, e.g.
            // SLEEP_LIST_DATA_REFRESH3, which case 1003 reads back.
            PrefUtils2MyReport.setString(hostActivity, "SLEEP_LIST_DATA_REFRESH"+flag, hrlistJsonData);
        } else {
            // Callers test for this "1" marker instead of null.
            hrlistJsonData = "1";
        }
        return hrlistJsonData;
    }

    /**
     * 显示UI数据
     */
    private void showUI(String paresStr) {
        // A null string is ignored. Parsing appends to mlist before the adapter is set, so the
        // attached list shows the new rows.
        if (paresStr != null) {
            paresJson(paresStr);
            mListView.setAdapter(mHrListItemAdapter);
        }
    }


    /**
     * 解析json
     */
    private void paresJson(String hrlistJsonData) {
        // Appends one ItemHr per "info" entry and clears nothing; callers clear first when they
        // want to replace rows. A JSONException, such as a missing key in entry i, ends the loop
        // and is only printed, so entries before i stay added and the later ones are dropped.
        try {
            //1、获得info对应的JsonArray
            JSONArray jsonArray = new JSONObject(hrlistJsonData).getJSONArray("info");
            //2、遍历JSONArray
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                String measureData = jsonObject2.getString("measureData");
                String measuredate = jsonObject2.getString("startSleepTime");
                ItemHr mItemHr = new ItemHr();
                mItemHr.setAvgHr(measureData);
                mItemHr.setDateHr(measuredate);
                mlist.add(mItemHr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 下拉刷新回调方法
     */
    public void onRefresh() {
        // Reset first so the next load-more asks for page 1.
        loadMoreFlag = 0;
        // 请求网络的到最新数据
        new Thread(new Runnable() {
            public void run() {
                try {
                    // This body is cached only under the unsuffixed key that getDefualtData reads,
                    // not under SLEEP_LIST_DATA_REFRESH0 as getDataFromNet would store it.
                    String hrlistJsonData = HttpUrlRequest.getInstance()
                            .getEcgWeekData(getActivity(), "", loadMoreFlag + "", "getSleepList.do");
                    if (hrlistJsonData != null) {
                        PrefUtils2MyReport.setString(hostActivity, "SLEEP_LIST_DATA_REFRESH", hrlistJsonData);
                        Message message = new Message();
                        message.what = 1;
                        message.obj = hrlistJsonData;
                        handler.sendMessage(message);
                    } else {
                        // A null body goes straight to 1004. A body without an "info" array
                        // reaches 1004 later, through case 1.
                        handler.sendEmptyMessage(1004);
                    }
                } catch (Exception e) {
                    // Exceptions are only printed, and no message is sent for them.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 加载更多回调方法
     */
    public void onLoadMore() {
        // The index is raised before the request and is lowered again in case 1003 when neither
        // the network nor the cache has the page.
        loadMoreFlag++;
        // 请求网络的到最新数据
        new Thread(new Runnable() {
            public void run() {
                try {
                    Log.i("loadMoreFlag+onLoadMore", loadMoreFlag + "");
                    // getDataFromNet has already cached the page under its indexed key by the time
                    // the result is sent.
                    String hrlistJsonData = getDataFromNet(loadMoreFlag);
                    if (!"1".equals(hrlistJsonData)) {
                        Message message = new Message();
                        message.what = 2;
                        message.obj = hrlistJsonData;
                        handler.sendMessage(message);
                    } else if ("1".equals(hrlistJsonData)) {
                        Message message = new Message();
                        message.what = 1003;
                        // Sending the index lets case 1003 look up that page's cache and tell
                        // whether the index has moved since.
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
     * 条目点击方法
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }

    /**
     * Adapter over mlist. Its count follows mlist, so each change to mlist is followed by
     * notifyDataSetChanged in the handler cases.
     */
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
            // The position serves as the id; rows have no other key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.i("mlist", mlist.size() + "");
            // A new row is inflated on every call, and the shared TextView fields are pointed at
            // it before being filled from the entry at this position.
            View view = LayoutInflater.from(getActivity()).inflate(
                    R.layout.item_myreportlist_hr, null);
            tv_list_avg = (TextView) view.findViewById(R.id.tv_mylist_hr_avg);
            tv_list_date = (TextView) view.findViewById(R.id.tv_mylist_hr_date);
            tv_list_avg.setText(mlist.get(position).getAvgHr());
            tv_list_date.setText(mlist.get(position).getDateHr());
            return view;
        }
    }

    /**
     * Holds one row: avgHr is the entry's measureData and dateHr its startSleepTime, both as raw
     * strings from the JSON.
     */
    class ItemHr {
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
