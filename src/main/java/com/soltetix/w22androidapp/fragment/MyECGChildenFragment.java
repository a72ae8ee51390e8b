/*
 * Fetches one day's ECG samples from the server and plays them back into a DemoView. onCreateView
 * binds the views, then getData takes the response string and paresJson turns it into the float
 * list data. If that list is non-empty, getdatas starts a worker thread that posts one sample
 * index to the handler every 15 ms. The handler appends the sample to the dataTemp buffer and
 * redraws the view.
 */
package com.soltetix.w22androidapp.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.activity.ChildMainClickDataActivity;
import com.soltetix.w22androidapp.net.HttpUrlRequest;
import com.soltetix.w22androidapp.view.DemoView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyECGChildenFragment extends Fragment{
	private DemoView ecgContentView;
	private TextView tv_title_date,tv_title_status,tv_nodata;
	private ArrayList<Float> data = new ArrayList<Float>();
	/**
	 * Display buffer that grows by one sample per message, newest first. Nothing here ever removes
	 * entries.
	 */
	private ArrayList<Float> dataTemp = new ArrayList<Float>();
	
	private int intt;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_counts_ecg, null);
		initUI(view);
		getData();
		return view;
	}

	private void initUI(View view) {
		tv_title_date = (TextView) view.findViewById(R.id.tv_childenecg_itemtitledate);
		tv_title_date.setText(ChildMainClickDataActivity.datadate+"");
		
		tv_title_status = (TextView) view.findViewById(R.id.ecg_state_value);
		tv_title_status.setText(ChildMainClickDataActivity.datacount+"");
		
		
		
		tv_nodata = (TextView) view.findViewById(R.id.tv_ecgchild_nodata);
		ecgContentView = (DemoView) view.findViewById(R.id.ecgchildview_playview);
		
	}
	private void getData() {
		// Only the first ten characters of dataday (the date part) are sent, so a shorter dataday
		// throws here.
		String ecgFromServerStr = HttpUrlRequest.getInstance().getEcgFromServer(getActivity(), "1", ChildMainClickDataActivity.dataday.substring(0, 10), "getEcg.do");
		Log.i("ecgFromServerStr", "::::"+ecgFromServerStr.length());
		
		paresJson(ecgFromServerStr);
		
		// If parsing failed or found no numbers, the no-data label stays visible and playback
		// never starts.
		if(data.size()!=0)
		{
			tv_nodata.setVisibility(View.GONE);
			getdatas();
		}
		
	}
	/**
	 * Expects a JSON object whose ecgvalue string is bracketed and comma-separated. The first and
	 * last characters are dropped and blank entries are skipped, so "[0.5, ,1.5]" yields 0.5 and
	 * 1.5. A JSONException only prints a trace and leaves data empty.
	 */
	private void paresJson(String ecgFromServerStr) {
		try {
			JSONObject jsonObject = new JSONObject(ecgFromServerStr);
			String stringData = jsonObject.getString("ecgvalue");
			String substring = stringData.substring(1, stringData.length()-1);
			
			String[] substringDataArray = substring.split(",");
			for(int i=0;i<substringDataArray.length;i++)
			{
				if (substringDataArray[i].trim().length() == 0) continue;
				Float pareFloat = Float.parseFloat(substringDataArray[i]);
				data.add(pareFloat);
				
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void getdatas() {
		// The worker thread only stores the next index in intt and posts it with message 1, so views are
		// touched only on the handler's thread. At 15 ms per step, 3000 steps take about 45 s.
		new Thread() {
			public void run() 
			{
				for (int i = 0; i < Math.min(3000, data.size()); i++) 
				{

					intt = i + 1;
					handler.sendMessage(handler.obtainMessage(1, intt, 0));
					try {
						sleep(15);
						
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
		}.start();
		
	}
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (dataTemp.size() == 0) {
					// arg1 is the 1-based index the worker sent, so subtracting one maps it back
					// into data. Both branches put the new sample at index 0.
					dataTemp.add(data.get(msg.arg1 - 1));
				} else
					
					dataTemp.add(0, data.get(msg.arg1 - 1));
				ecgContentView.setData(dataTemp,1200);
				break;

			}

		}

	};
}
