/*
 * Shows one day's blood pressure readings as 24 hourly values. The day, title date and count come
 * from static fields of ChildMainClickDataActivity. The readings for that day are fetched and
 * parsed, and each reading's two numbers go into the slot for its hour before both arrays are
 * handed to BloodDataView.
 */
package com.soltetix.w22androidapp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.activity.ChildMainClickDataActivity;
import com.soltetix.w22androidapp.constant.BloodDayCount;
import com.soltetix.w22androidapp.net.HttpUrlRequest;
import com.soltetix.w22androidapp.utils.JsonUtil;
import com.soltetix.w22androidapp.view.BloodDataView;

import java.util.List;

public class MyBloodChildenFragment extends Fragment {
	/**
	 * 查询日期
	 */
	private String dataday;
	
	/**
	 * 测量结果
	 */
	private BloodDataView bloodDataView;
	/**
	 * 标题日期
	 */
	private TextView tv_titleDate;
	/**
	 * 数据数量
	 */
	private TextView tv_titleData;
	/**
	 * 全部血压数据
	 */
	private List<BloodDayCount.BloodInfo> info;
	/**
	 * 24个数据
	 */
	private float dataSetHourStart[] = new float[24];
	/**
	 * Index is the hour 0 to 23; hours without a reading stay 0, and a later reading in the same
	 * hour overwrites an earlier one.
	 */
	private float dataSetHourEnd[] = new float[24];

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mainchilren_blood,container, false);
		initUI(view);
		getData();
		return view;
	}

	private void initUI(View view) {
		/**
		 * 测量结果
		 */
		bloodDataView = (BloodDataView) view.findViewById(R.id.dataview_blood);
		/**
		 * 标题日期
		 */
		tv_titleDate = (TextView) view.findViewById(R.id.tv_childenblood_itemtitledate);
		tv_titleDate.setText(ChildMainClickDataActivity.datadate+"");
		/**
		 * 数据数量
		 */
		tv_titleData = (TextView) view.findViewById(R.id.tv_childenblood_itemtitledata);
		tv_titleData.setText(ChildMainClickDataActivity.datacount+"");
	}

	private void getData() {
		if(!("").equals(ChildMainClickDataActivity.dataday)){
			/**
			 * 查询日期
			 */
			dataday = ChildMainClickDataActivity.dataday.substring(0, 10);
			String queryMainStepsDataUp = HttpUrlRequest.getInstance().queryMainStepsDataUp(
					getActivity(), "1", dataday, "getBp.do");
			BloodDayCount parseOneDay = JsonUtil.parseOneDay(queryMainStepsDataUp, BloodDayCount.class);
			// 当前天的数据
			info = parseOneDay.getInfo();
			for(int i = 0;i<info.size();i++){
				String measureData = info.get(i).getMeasureData();
				String measuredate = info.get(i).getMeasuredate();
				info.get(i).getMeasuretype();
				// measureData must hold two numbers around "/", such as "120/80", or split[1]
				// fails.
				String[] split = measureData.split("/");
				// 时间点
				String dates = measuredate.substring(11, 13);
				// Characters 11 and 12 of measuredate are read as the hour; with "09" the reading
				// above fills start[9] = 120 and end[9] = 80, and an hour outside 0 to 23 matches
				// no slot.
				int parseDates = Integer.parseInt(dates);
				// 数据
				for(int j = 0;j<dataSetHourStart.length;j++){
					if(parseDates == j){
						dataSetHourStart[j] = Float.parseFloat(split[0]);
						dataSetHourEnd[j] = Float.parseFloat(split[1]);
					}
				}
			}
		}
		if(dataSetHourStart == null || dataSetHourStart.length == 0
				||dataSetHourEnd == null || dataSetHourEnd.length == 0){ 
		}else{
			// Both arrays are allocated at field init and never replaced, so this call always
			// runs; end values are passed first.
			bloodDataView.setData(dataSetHourEnd, dataSetHourStart);
		}
	}

}
