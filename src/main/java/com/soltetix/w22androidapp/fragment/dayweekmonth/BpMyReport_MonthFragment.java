/*
 * Holds a test button that, on click, serializes the float samples in ECG_MeasureCount.data to a
 * JSON string, passes that string to ZipUtil.compress and then posts it to "add.do" with fixed
 * user, type and timestamp arguments.
 */
package com.soltetix.w22androidapp.fragment.dayweekmonth;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.net.HttpUrlRequest;
import com.soltetix.w22androidapp.utils.ECG_MeasureCount;
import com.soltetix.w22androidapp.utils.JsonUtilDeserialize;
import com.soltetix.w22androidapp.utils.ZipUtil;

import java.io.IOException;

public class BpMyReport_MonthFragment extends Fragment implements View.OnClickListener {
	private View view;
	private Button btn;
	public BpMyReport_MonthFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_myreport_bp_month,
				container, false);
		btn = (Button) view.findViewById(R.id.test_btn);
		btn.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.test_btn:
			postJsonData2Server();
			break;
		default:
			break;
		}
	}
	
	private float[] testData;
	private ECG_MeasureCount mECG_MeasureCount;
	/**
	 * Does nothing when ECG_MeasureCount.data is null; an IOException inside the try is printed
	 * and ends the attempt.
	 */
	private void postJsonData2Server() {
		testData = ECG_MeasureCount.data;
		if (null!= testData) {
		String jsonStr = JsonUtilDeserialize.serialize(testData); //一个jsonArray,含有数组
			try {
				//压缩上传测试	
				ZipUtil.compress(jsonStr);
				//http上传逻辑
				HttpUrlRequest.getInstance().postECG2Server2(getActivity(), "1", "1", "2014-05-10 22:06:44", "ECG", jsonStr, "add.do");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
