/*
 * Draws a month of breathing-rate averages and the latest single reading. Any cached month
 * response is shown at once, then a worker thread always fetches a fresh one. A good reply is
 * cached and triggers a redraw through a MyHandler message 1001. Both paths go through upDateUi,
 * which parses the shared brMonthJson field into the per-day array.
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
import android.widget.TextView;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.net.HttpUrlRequest;
import com.soltetix.w22androidapp.utils.MyHandler;
import com.soltetix.w22androidapp.utils.PrefUtils2MyReport;
import com.soltetix.w22androidapp.view.Month_BRDataView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;

public class Month_BR_Fragment extends Fragment {
	private View view;
	/**
	 * One slot per day of month at index day-1. Days without data stay 0, and the array is
	 * cleared before each parse of the info array.
	 */
	private float data[]=new float [31];
	private String upMeasuredate = ""; //最新测量的日期
	private double upBrData = -1; //最新测量的数据
	private TextView tv_date;
	private TextView tv_updata;
	private String brMonthJson;
	private Month_BRDataView mMonth_BRDataView;
	private MyHandler handler;
	private FragmentActivity mActivity;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_myreport_br_month2, container, false);
		initView(view);
		getData();
		return view;
	}

	private void initView(View view) {
		mMonth_BRDataView=(Month_BRDataView)view.findViewById(R.id.dataview_br_month);
		tv_date = (TextView)view.findViewById(R.id.tv_month_br_itemtitledate);
		tv_updata = (TextView)view.findViewById(R.id.tv_updata);
	}

	private void getData() {
		// Message 1001 is the only code handled. It redraws from whatever brMonthJson holds when
		// it is processed.
		handler = new MyHandler(getActivity()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1001:
					upDateUi();
					break;
				default:
					break;
				}	
			}
		};
		//有缓存，展示缓存
		mActivity = getActivity();
		brMonthJson=PrefUtils2MyReport.getString(getActivity(), "MyReport_BR_CACHE_MONTH", "");
		if(!("").equals(brMonthJson)){
			upDateUi();
		}
		// This runs even when a cached copy was just shown, so the view can draw twice: once from
		// the cache and once from the network.
		Thread s = new Thread(new Runnable() {
			@Override
			public void run() {
				// 从网络获取数据
				getDataFromNet2Show();
			}
		});
		s.start();  
	}

	private void getDataFromNet2Show() {
		// Page "0" is the only page requested. The result overwrites brMonthJson from the worker
		// thread, and upDateUi reads that field on the handler's thread.
		brMonthJson = HttpUrlRequest.getInstance().getEcgWeekData(mActivity, "", "0", "getMonthBreath.do");
		Log.d("brMonthJson", brMonthJson+"");
		if(brMonthJson!=null){
			handler.sendEmptyMessage(1001);
			PrefUtils2MyReport.setString(mActivity, "MyReport_BR_CACHE_MONTH", brMonthJson);
		}
	}

	private void upDateUi() {
		if (brMonthJson != null) {
			paresJson(brMonthJson);
			mMonth_BRDataView.setData(data);
			if (!("").equals(upMeasuredate)) {
				StringBuffer sb = new StringBuffer(upMeasuredate);
				// Puts a space in place of the character at index 10, the character between a
				// ten-character date and the time, as in "yyyy-MM-ddXHH:mm" becoming "yyyy-MM-dd
				// HH:mm".
				sb.replace(10, 11, " ");
				tv_date.setText(sb+"");

				// The cast truncates, so 17.8 breaths displays as 17.
				int upInt = (int) upBrData;
				tv_updata.setText(upInt + "");
			}
		}

	}

	private void paresJson(String brMonthJson) {
		try {
			JSONObject jsonObject = new JSONObject(brMonthJson);
			upBrData = jsonObject.getDouble("breath");
			upMeasuredate = jsonObject.getString("measuredate");
			// If "info" is missing, this throws before the fill below runs. The previous month's
			// values then stay in data, while the latest reading fields above are already updated.
			JSONArray jsonArray = jsonObject.getJSONArray("info");
			Arrays.fill(data, 0);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject2 = jsonArray.getJSONObject(i);
				String measuredate2 = jsonObject2.getString("date");
				double downAvg = jsonObject2.getDouble("avgBr");
				// Characters 8–9 of a "yyyy-MM-dd…" string are the day, so day "07" fills index 6.
				// A parse error stops the loop and keeps the days stored so far.
				String substring = measuredate2.substring(8, 10);
				int paresInt = Integer.parseInt(substring);
				data[paresInt - 1] = (float) downAvg;
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}
}
