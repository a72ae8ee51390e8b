/*
 * Shows three charts for the day, each splitting one ECG type's records into abnormal and normal
 * shares. onCreateView inflates the layout, starts the three ECGDataView instances, then calls
 * getData. getData fetches the JSON on the calling thread and passes it to parseJsonData.
 * parseJsonData turns each type's two counts into a pair of angles that add up to 360 and appends
 * them to normalCountListToabNormal. getData then hands the pairs to the charts in order and marks
 * each chart without a pair "NoData".
 */
package com.soltetix.w22androidapp.fragment.dayweekmonth;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.net.HttpUrlRequest;
import com.soltetix.w22androidapp.view.ECGDataView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ECGMyReport_DayFragment extends Fragment {

	private View view;

	private ECGDataView mECGDataView1,mECGDataView2,mECGDataView3;
	
	private TextView tv_nodata1,tv_nodata2,tv_nodata3;

	/**
	 * Receives the measureData text of each type's last entry, one slot per chart.
	 */
	private String[] measureDateArray = {"","",""};  //匹配ECG类型
	
	private long[] truedata = new long[2];
	private float[] truedataNormal = new float[2];
	/**
	 * One [abnormal angle, normal angle] pair for each type with a nonzero count; types with no
	 * counts are skipped, so a list index can differ from that type's position in "info".
	 */
	private List<float[]> normalCountListToabNormal = new ArrayList<float[]>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_myreport_ecg_day, container, false);
		initView(view);
		getData();
						
		return view;
	}

	private void initView(View view) {
		mECGDataView1 = (ECGDataView) view.findViewById(R.id.myreport_dataview_ecg1);
		mECGDataView1.start(2);

		mECGDataView2 = (ECGDataView) view.findViewById(R.id.myreport_dataview_ecg2);
		mECGDataView2.start(2);

		mECGDataView3 = (ECGDataView) view.findViewById(R.id.myreport_dataview_ecg3);
		mECGDataView3.start(2);
		
		tv_nodata1 = (TextView) view.findViewById(R.id.tv_nodata1);
		tv_nodata2 = (TextView) view.findViewById(R.id.tv_nodata2);
		tv_nodata3 = (TextView) view.findViewById(R.id.tv_nodata3);		
	}

	private void getData() {
		
		String ecgJsonData = HttpUrlRequest.getInstance().queryAllFriendsData(getActivity(),"1","getMyreportEcg.do");	
		parseJsonData(ecgJsonData);
		
		// The list size decides how many charts get data: parseJsonData adds at most one entry for
		// each ECG type.
		if(normalCountListToabNormal.size() == 3){
			mECGDataView1.setData(normalCountListToabNormal.get(0));
			mECGDataView2.setData(normalCountListToabNormal.get(1));
			mECGDataView3.setData(normalCountListToabNormal.get(2));
		}else if(normalCountListToabNormal.size() == 2){
			mECGDataView1.setData(normalCountListToabNormal.get(0));
			mECGDataView2.setData(normalCountListToabNormal.get(1));
			tv_nodata3.setVisibility(1);
			tv_nodata3.setText("NoData");
		}else if(normalCountListToabNormal.size() == 1){
			mECGDataView1.setData(normalCountListToabNormal.get(0));
			tv_nodata2.setVisibility(1);
			tv_nodata3.setVisibility(1);
			tv_nodata2.setText("NoData");
			tv_nodata3.setText("NoData");
		}else{
			// Reached when no type produced a pair, including when parsing failed before adding
			// any.
			Log.i("normalCountListToabNormal.size()",normalCountListToabNormal.size()+"");
			tv_nodata1.setVisibility(1);
			tv_nodata2.setVisibility(1);
			tv_nodata3.setVisibility(1);
			tv_nodata1.setText("NoData");
			tv_nodata2.setText("NoData");
			tv_nodata3.setText("NoData");
		}

	}

	private void parseJsonData(String JsonDataStr) {
		try {
			JSONObject jsonObject = new JSONObject(JsonDataStr);
			JSONArray jsonArray1 = jsonObject.getJSONArray("info");
			// "info" holds one inner array per ECG type, each for one of the three charts.
			for (int i = 0; i < jsonArray1.length() && i < measureDateArray.length; i++) {
				// New arrays are made for each type so the array already added to the list is not
				// overwritten. Index 0 is abnormal, 1 is normal.
				truedata = new long[2];  //abnormal,normal
				truedataNormal = new float[2];
				String measureDataStr = "";
				JSONArray jsonArray2 = jsonArray1.getJSONArray(i);
				for (int j = 0; j < jsonArray2.length(); j++) {
					JSONObject jsonObject2Day = jsonArray2.getJSONObject(j);
					// A count whose measureData is neither "abnormal" nor "normal" is ignored, and
					// a later entry with the same label overwrites the earlier one.
					Long countLong = jsonObject2Day.getLong("count");
					jsonObject2Day.getString("measuredate");
					measureDataStr = jsonObject2Day.getString("measureData");
				
					if("abnormal".equals(measureDataStr)){
							truedata[0] = countLong;
						}else if("normal".equals(measureDataStr)) {
						 	truedata[1] = countLong;
						}							
				}
			
		        System.out.println(truedata.toString() + "    ||   " + truedataNormal.toString());
			
				// Left as "" when the type's inner array is empty.
				measureDateArray[i] = measureDataStr;  //获取匹配ECG类型
			
				// Both counts zero would make the angle 0/0, which is NaN, so the type gets no
				// pair and no chart.
				if(truedata[0] == 0 && truedata[1] == 0){
					Log.i("truedata\ufffd\ufffd\u05b5\u036c\u02b1\u03aa0", "");
					continue;
				}
			
				//abnormal转化为角度
				truedataNormal[0] = (truedata[0]/((float)truedata[0] + truedata[1])*360);
				truedataNormal[1] = 360 - truedataNormal[0];
				normalCountListToabNormal.add(truedataNormal);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


}
