/*
 * Draws a month of blood-pressure readings as two per-day series, upper and lower, plus the latest
 * reading as text and on a square chart. Any cached month response is shown first, then a worker
 * thread fetches a fresh one, caches it and triggers a redraw through MyHandler message 1001. Both
 * paths go through upDateUi, which parses week_bp_json into the two arrays and the latest reading
 * fields.
 */
package com.soltetix.w22androidapp.fragment.dayweekmonth;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.net.HttpUrlRequest;
import com.soltetix.w22androidapp.utils.MyHandler;
import com.soltetix.w22androidapp.utils.PrefUtils2MyReport;
import com.soltetix.w22androidapp.view.BooldPressureSquare;
import com.soltetix.w22androidapp.view.Month_BloodDataView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;

public class Month_Bp_Fragment extends Fragment {
	private TextView tv_title_date;
	private TextView tv_up_big;
	private TextView tv_up_little;
	private Month_BloodDataView mMonth_BloodDataView;
	private BooldPressureSquare mBooldPressureSquare;
	private View view;
	/**
	 * 31 slots per series at index day-1. They are cleared before each parse of the info array, so
	 * days absent from a response show 0.
	 */
	private float[] dataUp = new float[31];
	private float[] dataDwon = new float[31];
	/**
	 * Holds the raw month response from the cache or the network. The worker thread writes it and
	 * upDateUi reads it on the handler's thread.
	 */
	private String week_bp_json;
	private String upMesureData;
	private String upDate;
	private MyHandler handler;
	private String[] sses;
	private String measureDataStr;
	private String date;
	private FragmentActivity hostActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_myreport_bp_month2, container, false);
		initView(view);
		getData();
		return view;
	}

	private void initView(View view) {
		tv_title_date = (TextView) view.findViewById(R.id.tv_bp_month_titledate);
		tv_up_big = (TextView) view.findViewById(R.id.bp_up_big_month_tv);
		tv_up_little = (TextView) view.findViewById(R.id.bp_up__month_little_tv);
		mMonth_BloodDataView = (Month_BloodDataView) view.findViewById(R.id.dataview_bp_month);
		mBooldPressureSquare = (BooldPressureSquare) view.findViewById(R.id.bp_month_zheng_view);
	}

	private void getData() {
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
		// 先显示缓存，有的话
		hostActivity = getActivity();
		week_bp_json = PrefUtils2MyReport.getString(getActivity(), "MyReport_BP_Month", "");
		if (!("").equals(week_bp_json)) {
			upDateUi();
		}
		// The fetch always runs, even after a cached draw, so the month view can update twice.
		Thread s = new Thread(new Runnable() {
			public void run() {
				getDataFromNet2Show();
			}
		});
		s.start();
	}

	private void getDataFromNet2Show() {
		week_bp_json = HttpUrlRequest.getInstance().getEcgWeekData(hostActivity, "", "0", "findBpMonthMyreport.do");
		if (week_bp_json != null) {
			// The redraw is queued before the reply is saved, and the handler reads week_bp_json
			// itself rather than the message.
			handler.sendEmptyMessage(1001);
			{
				PrefUtils2MyReport.setString(hostActivity, "MyReport_BP_Month", week_bp_json);
			}
		}
	}

	private void upDateUi() {
		if (week_bp_json != null) {
			paresJson(week_bp_json);
			mMonth_BloodDataView.setData(dataUp, dataDwon);
			if (upMesureData != null) {
				sses = upMesureData.split("/");
				// A latest reading of "120/80" gives a big value of 120, a little value of 80 and
				// square data (120f, 80f). If either part is "0", the date, texts and square keep
				// what they showed before.
				if (!("0").equals(sses[0]) && !("0").equals(sses[1])) {
					if (upDate != null) {
						StringBuffer sb = new StringBuffer(upDate);
						// The character at index 10 becomes a space, as in "yyyy-MM-ddXHH:mm"
						// turning into "yyyy-MM-dd HH:mm".
						sb.replace(10, 11, " ");
						tv_title_date.setText(sb.toString() + "");
					}
					tv_up_big.setText(sses[0] + "");
					tv_up_little.setText(sses[1] + "");
					mBooldPressureSquare.setData(Float.parseFloat(sses[0]), Float.parseFloat(sses[1]));
				}
			}
		}

	}

	private void paresJson(String week_bp_json) {
		try {
			JSONObject jsonObject = new JSONObject(week_bp_json);
			upMesureData = jsonObject.getString("measuredata");
			upDate = jsonObject.getString("measuredate");
			// If "info" is missing, this throws before the fills below run. The previous month's
			// series stay, while the latest reading fields above are already replaced.
			JSONArray jsonArray = jsonObject.getJSONArray("info");
			Arrays.fill(dataUp, 0);
			Arrays.fill(dataDwon, 0);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject2 = jsonArray.getJSONObject(i);
				measureDataStr = jsonObject2.getString("measureData");
				date = jsonObject2.getString("date");
				// Each day's "upper/lower" string fills both series at index day-1. For example,
				// "118/76" dated on the 15th sets dataUp[14] to 118 and dataDwon[14] to 76. Any
				// parse error ends the loop with the earlier days kept.
				String[] split = measureDataStr.split("/");
				String dateStr = date.substring(8, 10);
				int dateInt = Integer.parseInt(dateStr);
				dataUp[dateInt - 1] = Float.parseFloat(split[0]);
				dataDwon[dateInt - 1] = Float.parseFloat(split[1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
