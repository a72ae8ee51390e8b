/*
 * Shows one day's heart rate: a 24-slot chart of hourly averages, the day's average, max and min,
 * and the measurement date. getData creates the handler, draws any cached JSON at once, then
 * starts a worker thread that fetches fresh JSON; a non-null result is cached and sends message
 * 1001 so upDateUi redraws. upDateUi checks the status with paresStatus before parseJson fills the
 * shared fields that the drawing reads. Text that cannot be parsed at all sets status to -1, and
 * upDateUi then shows a failure toast instead of drawing.
 */
package com.soltetix.w22androidapp.fragment.dayweekmonth;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.net.HttpUrlRequest;
import com.soltetix.w22androidapp.utils.MyHandler;
import com.soltetix.w22androidapp.utils.PrefUtils2MyReport;
import com.soltetix.w22androidapp.view.HrDataView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Day_Hr_Fragment extends Fragment {
	private HrDataView mHrDataView;
	private TextView tv_average_title;
	private TextView tv_average_title_max;
	private TextView tv_average_title_min;
	private TextView tv_date;

	private MyHandler handler;
	/**
	 * One slot per hour of the day, indexed 0 to 23. Hours absent from info are 0.
	 */
	private float[] dataFloatArray = new float[24];

    private String maxHrStr;
	private String minHrStr ;
	private String measuredateStr;
	private double avgHrDouble;
	private String hrJsonStr;
	/**
	 * Empty until a parse reads measuredate, so the date label is left untouched while it stays
	 * empty.
	 */
	private String upMeasuredate = "";
	private String ss;
    private int status;
    /**
     * Sentinel that paresStatus gives status when the text is not JSON at all.
     */
    private int statusCode = -1;
    private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_myreport_hr_day2, container, false);
        initView(view);
		getData();
		return view;
	}

	private void initView(View view) {
		mHrDataView = (HrDataView) view.findViewById(R.id.dataview_hrday2);
		tv_average_title = (TextView) view.findViewById(R.id.average_title_text_tv2);
        tv_average_title_max = (TextView) view.findViewById(R.id.average_title_tv_max2);
        tv_average_title_min = (TextView) view.findViewById(R.id.average_title_tv_min2);
		tv_date = (TextView) view.findViewById(R.id.tv_childenhr_itemtitledate);
	}

	private void getData() {
		/**
		 * 创建handler
		 */
		handler = new MyHandler(getActivity()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1001:
					upDateUi();// 更新UI
					break;
				}
			};
		};
		hrJsonStr = PrefUtils2MyReport.getString(getActivity(), "MyReport_Hr_Day", "");
		if (!"".equals(hrJsonStr)) {
			// Cached JSON is drawn at once so the screen is filled while the network fetch runs.
			upDateUi();
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				getDataFromNet2Show();
			}
		}).start();

	}

	private void parseJson(String hrJsonStr) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(hrJsonStr);
			avgHrDouble = jsonObject.getDouble("avgHr");
			maxHrStr = jsonObject.getString("maxHr");
			minHrStr = jsonObject.getString("minHr");
			upMeasuredate = jsonObject.getString("measuredate");

			JSONArray jsonArray = jsonObject.getJSONArray("info");
			// A fresh array on each parse, so hours missing from new data read 0 instead of
			// keeping older values.
			dataFloatArray = new float[24];

			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject hrDataObject = jsonArray.getJSONObject(i);
				double avgHrStr2 = hrDataObject.getDouble("avgHr");
				measuredateStr = hrDataObject.getString("measuredate");
				// 取测量时间中的小时作为数组下标
				String hourStr = measuredateStr.substring(11, 13);
				int parseInt = Integer.parseInt(hourStr);
				dataFloatArray[parseInt] = (float)avgHrStr2;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    private void getDataFromNet2Show() {
        Activity activity = getActivity();
        // If the fragment is already detached, nothing is fetched or cached.
        if (activity == null) {
            return;
        }
        hrJsonStr = HttpUrlRequest.getInstance().queryAllFriendsData(activity, "1", "myreportHr.do");
        if (hrJsonStr != null) {
            handler.sendEmptyMessage(1001);
            PrefUtils2MyReport.setString(activity, "MyReport_Hr_Day", hrJsonStr);
        }
    }

	private void upDateUi() {
        paresStatus(hrJsonStr);
        // The text must parse, must not carry status 2, and must not be the -1 sentinel; status 2
        // shows nothing, and any other failure falls through to the toast.
        if (hrJsonStr != null && status != 2 && status != statusCode) {
			parseJson(hrJsonStr);

			mHrDataView.setData(dataFloatArray);
			int avgTrue = 0;
            if (maxHrStr != null) {
                // The average shows as 0 until a parse has set maxHrStr; otherwise it is
                // truncated, so 72.8 shows as "72 BPM".
                avgTrue = (int) avgHrDouble;
            }
            tv_average_title.setText(avgTrue + " BPM");
			tv_average_title_max.setText(maxHrStr+ "");
			tv_average_title_min.setText(minHrStr+ "");

			if (!"".equals(upMeasuredate)) {
				StringBuffer stringBuffer = new StringBuffer(upMeasuredate);
				// The character at index 10 of the date is replaced by a space before it is shown.
				stringBuffer.replace(10, 11, " ");
				tv_date.setText(stringBuffer.toString());
			}
        } else if (status != 2) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), getResources().getString(R.string.text_myreport_getDatafail), Toast.LENGTH_LONG).show();
            }
        }
	}

    /**
     * Swallows every exception. An empty or non-JSON string sets status to statusCode; a missing
     * statusCode leaves status at its previous value, 0 at first.
     */
    private void paresStatus(String result) {
        JSONObject jsonObject2 = null;
        try {
            jsonObject2 = new JSONObject(result);
            status = jsonObject2.getInt("statusCode");
        } catch (Exception e) {
            if (jsonObject2 == null) {
                status = statusCode;
            }
        }
    }
}
