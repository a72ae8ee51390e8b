/*
 * Shows one day's step summary for the date picked in ChildMainClickDataActivity, reading that
 * activity's static datadate, datacount and dataday fields. onCreateView inflates the layout,
 * binds the widgets in initUI and then runs getData. getData fetches the day's steps JSON, fills
 * the three totals and spreads the per-reading values into a 24-slot hourly array that goes to
 * StepDataView as the chart data. Two tip areas switch the page between the chart-and-score view
 * and a tips panel.
 */
package com.soltetix.w22androidapp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.activity.ChildMainClickDataActivity;
import com.soltetix.w22androidapp.constant.StepsDayCount;
import com.soltetix.w22androidapp.net.HttpUrlRequest;
import com.soltetix.w22androidapp.utils.JsonUtil;
import com.soltetix.w22androidapp.view.StepDataView;

import java.util.List;

public class MyStepChildFragment extends Fragment implements View.OnClickListener{
	private TextView tv_stepsIntotal,tv_distance,tv_caloriesburned,tv_tips1;
	private RelativeLayout rl_tips1,rl_tips2,rl_stepsscore,ll_Tips;
	private ScrollView sv_stepsView;
	private String dataday;
	private int stepsIntotal,caloriesburned;
	private float distance;
	/**
	 * One slot per hour index, 0 to 23. Slots start at 0 and keep their value until a reading for
	 * that hour replaces it.
	 */
	private float[] dataSetHour = new float[24];
	private List<StepsDayCount.StepsData> info = null;
	private StepDataView stepDataView;
	public MyStepChildFragment() {
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mainchilren_step, null);
		initUI(view);
		getData();
		return view;
		
	}
	/**
	 * Must run before getData, which writes into tv_stepsIntotal, tv_distance, tv_caloriesburned
	 * and stepDataView bound here.
	 */
	private void initUI(View view) {
		TextView tv_title = (TextView) view.findViewById(R.id.tv_childenstep_itemtitledate);
		tv_title.setText(ChildMainClickDataActivity.datadate);
		TextView tv_Data = (TextView)view.findViewById(R.id.tv_childenstep_itemtitledata);
		tv_Data.setText(ChildMainClickDataActivity.datacount);	
		stepDataView = (StepDataView) view.findViewById(R.id.dataview_steps);
		tv_stepsIntotal = (TextView)view.findViewById(R.id.tv_child_stepdata_data);
		tv_distance	= (TextView)view.findViewById(R.id.tv_child_rangedata_data);
		tv_caloriesburned	= (TextView)view.findViewById(R.id.tv_child_klldata_data);
		rl_tips1 = (RelativeLayout)view.findViewById(R.id.layout_childenstep_tipsclick);
		rl_tips2 = (RelativeLayout)view.findViewById(R.id.layout_childenstep_tipsclick2);
		rl_stepsscore = (RelativeLayout)view.findViewById(R.id.rl_stepscore);
		ll_Tips = (RelativeLayout)view.findViewById(R.id.rl_tips2);
		sv_stepsView  = (ScrollView)view.findViewById(R.id.sv_stepsview);
		tv_tips1 = (TextView)view.findViewById(R.id.tv_tips1);
		tv_tips1.setText(R.string.MyStepChildFragment);
		rl_tips1.setOnClickListener(this);
		rl_tips2.setOnClickListener(this);
	}
	private void getData(){	
		// The fetch runs only when dataday holds text. Otherwise the fetch is skipped, but the
		// chart below still receives the array as it stands.
		if(!"".equals(ChildMainClickDataActivity.dataday)&& ChildMainClickDataActivity.dataday !=null ){
			// dataday must be at least ten characters long, or substring throws. Only those
			// leading characters are sent with the request.
			dataday = ChildMainClickDataActivity.dataday.substring(0, 10);
			//Steps数据
			String jsonStepsDay = HttpUrlRequest.getInstance().queryMainStepsDataUp(getActivity(), "1", dataday,"getSteps.do");
			// queryMainStepsDataUp hands back the JSON text directly, so it is parsed here at once
			// with no callback.
			StepsDayCount stepDayCount = JsonUtil.parseOneDay(jsonStepsDay, StepsDayCount.class);
			Log.i("\ufffd\ufffd\ufffd\ufffd\u0373\ufffd\u01bc\u01b2\ufffd", stepDayCount.getCaloriesburned()+"");
			
			stepsIntotal = stepDayCount.getStepsInTotal();
			distance     = stepDayCount.getDistance();
			caloriesburned = stepDayCount.getCaloriesburned();
			
            tv_stepsIntotal.setText(stepsIntotal+"");
            tv_distance.setText(distance+"");
            tv_caloriesburned.setText(caloriesburned+"");
			
			info = stepDayCount.getInfo();
			// Worked example: a reading whose measuredate has "07" at indexes 11 and 12 parses to
			// 7, so its measureData lands in dataSetHour[7]. An hour outside 0 to 23 matches no
			// index and is dropped. A later reading for the same hour overwrites an earlier one.
			for(int i = 0;i < info.size() ;i++){
				String measureData = info.get(i).getMeasureData();
				// hour part of the measure date
				String dates = info.get(i).getMeasuredate().substring(11, 13);
				// Integer.parseInt throws NumberFormatException if those two characters are not
				// digits. Float.parseFloat below does the same for non-numeric measureData.
				int parseIntDate = Integer.parseInt(dates);
				for(int j = 0;j<dataSetHour.length;j++){
					if(j == parseIntDate){
						dataSetHour[j]=Float.parseFloat(measureData);
						Log.i("\ufffd\ufffd\ufffd\ufffd\u0373\ufffd\u01bc\u01b2\ufffddataSetHour", dataSetHour[j]+"");
					}
				}

			}
		}
		// Runs whether or not data was fetched, so the chart always gets the current array.
		if(dataSetHour != null &&  dataSetHour.length !=0){	
			stepDataView.setData(dataSetHour);
		}

	}
	@Override
	public void onClick(View v) {
		// The two tip areas flip the same five views in opposite directions. tipsclick opens the
		// tips panel and hides the scroll view, tips1 and the score block; tipsclick2 undoes that.
		switch (v.getId()) {
		case R.id.layout_childenstep_tipsclick2:
			ll_Tips.setVisibility(View.GONE);
			rl_tips2.setVisibility(View.GONE);
			sv_stepsView.setVisibility(View.VISIBLE);
			rl_tips1.setVisibility(View.VISIBLE);
			rl_stepsscore.setVisibility(View.VISIBLE);

			break;
		case R.id.layout_childenstep_tipsclick:
			ll_Tips.setVisibility(View.VISIBLE);
			rl_tips2.setVisibility(View.VISIBLE);
			sv_stepsView.setVisibility(View.GONE);
			rl_tips1.setVisibility(View.GONE);
			rl_stepsscore.setVisibility(View.GONE);

			break;

		default:
			break;
		}
	}

}
