/*
 * Shows today's month and day and lets the user pick a plan length in minutes, which is sent to a
 * connected BLE device and saved on the phone. onCreateView builds the picker choices, loads the
 * last saved length from the "plantimedata" preferences and shows it. Tapping the underlined time
 * opens a full-screen picker popup, but only while GlobalData reports a connection. Each pick
 * updates min. The confirm button posts SELECTOK to the handler, which writes a 12-byte frame; on
 * success it updates the labels and stores min.
 */
package com.soltetix.w22androidapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.utils.MyHandler;
import com.soltetix.w22androidapp.utils.UIToastUtil;
import com.soltetix.w22androidapp.view.PickerView;
import com.soltetix.w22androidapp.view.PickerView.onSelectListener;
import com.braveto.helo.GlobalData;
import com.braveto.helo.ble.LinkBleDevice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyPlanFragment extends Fragment implements OnClickListener {
	private static final String TAG = MyPlanFragment.class.getSimpleName();
	/**
	 * Holds the minutes currently picked and is shared by the picker listener, the handler and the
	 * labels. It changes on every pick, before any confirmation.
	 */
	private  int min = 120;
	private Activity activity;
	private String plan_label;
	private TextView tv_plandays;// 天数
	private TextView tv_planmonths;// 月份
	private TextView tv_planclicktext;
	private TextView tv_itemmyplan;
	private ViewGroup viewGroup;
	private PopupWindow popupWindow;
	/**
	 * Message code that the confirm button posts to mHandler.
	 */
	private static final int SELECTOK = 0x002c;
	private MyHandler mHandler;
	private LinkBleDevice instance;
	private List<String> data;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Kept so the popup layout can later be inflated against this container.
		viewGroup=container;
		View view = inflater.inflate(R.layout.fragment_leftmenu_myplan, container, false);
		instance = LinkBleDevice.getInstance(getActivity());
		activity = getActivity();
		plan_label=activity.getResources().getString(R.string.string_myplan_text2);
		initUI(view);
		initHandler();

		data = new ArrayList<>();
		// Builds seven choices, 30, 45, 60, 75, 90, 105 and 120, because the bound of 121 still
		// admits 120. They are repeated 100 times, giving 700 entries.
		for (int k = 0; k < 100; k++) {
			for (int i = 30; i < 121; i += 15) {
				data.add(i + "");
			}
		}
		Log.i(TAG, "data = " + data);
		// Falls back to 120 when no plan has been saved yet.
		int timeplan = getActivity().getSharedPreferences("plantimedata", Context.MODE_PRIVATE).getInt("timeplan", 120);
		Log.i(TAG, "timeplan = " + timeplan);
		min = timeplan;
		tv_planclicktext.setText(min + " " + activity.getResources().getString(R.string.string_myplan_min_unit));
		// Puts the minutes in place of "{0}" in the label text, for example 90 gives "...90...".
		tv_itemmyplan.setText(plan_label.replace("{0}", min + ""));
		return view;
	}

	private void initHandler() {
		mHandler=new MyHandler(getActivity()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what){
					case SELECTOK:
						byte[] bb = new byte[12];
						bb[0] = 0x12;
						bb[1] = 0x34;
						bb[2] = 11;
						bb[3] = 23;
						bb[4] = (byte) 1;
						// The cast keeps the low 8 bits; every picker value, at most 120, fits
						// without a sign change.
						bb[5] = (byte) min;
						// Sum of bytes 2 to 5, cast to a byte. For min 120: 11+23+1+120 = 155,
						// which is stored as -101 (0x9B).
						bb[6] = (byte) (bb[2]+bb[3]+bb[4]+bb[5]);
						bb[7] = 00;
						bb[8] = 00;
						bb[9] = 00;
						bb[10] = 0x43;
						bb[11] = 0x21;
						Log.i("min :",bb[5]+"");
						// The labels and the saved preference change only when this write reports
						// success. On failure the stored value stays as before, even though min
						// already holds the new pick.
						boolean b =instance.setDataWriteRXCharacteristic("1aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0020-facebeadaaaa", bb);
						if (b) {
							tv_planclicktext.setText(min+" min");
							tv_itemmyplan.setText(plan_label.replace("{0}",min+""));
							SharedPreferences mySharedPreferences = getActivity().getSharedPreferences("plantimedata", Context.MODE_PRIVATE);
							Editor editor = mySharedPreferences.edit();
							editor.putInt("timeplan", min);
							// commit writes to storage synchronously before the toast is shown.
							editor.commit();
							UIToastUtil.setToast(getActivity(), getResources().getString(R.string.str_MyPlanFragment_ok));
						} else {
							UIToastUtil.setToast(getActivity(), getResources().getString(R.string.str_MyPlanFragment_error));
						}
						// The popup is closed and cleared after either outcome, so the next tap
						// builds a fresh one with the current min selected.
						if (popupWindow != null && popupWindow.isShowing()) {
							popupWindow.dismiss();
							popupWindow = null;
						}
						break;
					default:
						break;
				}
			}
		};
	}

	private void initUI(View view) {
		tv_planclicktext = (TextView) view.findViewById(R.id.tv_itemMyPlan_Time);
		tv_plandays = (TextView) view.findViewById(R.id.tv_myplan_dateday);
		tv_planmonths = (TextView) view.findViewById(R.id.tv_myplan_datemonths);
		tv_itemmyplan=(TextView) view.findViewById(R.id.tv_itemmyplan_text);
		TextPaint tp = tv_planclicktext.getPaint();
		tp.setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tp.setAntiAlias(true);
		tv_planclicktext.setOnClickListener(this);

		// 显示当前日期
		SimpleDateFormat formatter = new SimpleDateFormat(
				"MM-dd", Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String date = formatter.format(curDate);
		Log.i("date", date);

		// "MM-dd" always yields five characters, for example "03-07", split into "03" and "07".
		String months =date.substring(0, 2);
		String days =date.substring(3);
		Log.i("date", months + " days = "+ days);

		// Drops a leading zero, so "03" is shown as "3".
		if (months.substring(0, 1).equals("0")) {
			tv_planmonths.setText(months.substring(1));
		}else {
			tv_planmonths.setText(months);
		}

		if (days.substring(0, 1).equals("0")) {
			tv_plandays.setText(days.substring(1));
		}else {
			tv_plandays.setText(days);
		}
	}

	private void getweightPopupWindow() {
		// An existing popup is dismissed but kept, and onClick shows it again straight after. A
		// new popup is built only when the field is null.
		if (popupWindow != null) {
			popupWindow.dismiss();
			return;
		} else {
			initWeightPopuptWindow();
		}
	}

	protected void initWeightPopuptWindow() {
		View popup_view = activity.getLayoutInflater().inflate(R.layout.weight_pupwindow, viewGroup, false);
		// Fills the screen and is focusable, so it takes touches. The translucent background lets
		// it be dismissed by touching outside.
		popupWindow=new PopupWindow(popup_view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x90000000));
		Button selectOK = (Button) popup_view.findViewById(R.id.btn_selectweight_success);
		selectOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirmation goes through the handler, which sends the frame and updates the UI.
				mHandler.sendEmptyMessage(SELECTOK);
			}
		});

		PickerView pickerView = (PickerView) popup_view.findViewById(R.id.weight_pv);
		try {
			// indexOf finds the first of the 700 repeated entries that matches the saved minutes.
			pickerView.setData(data, data.indexOf(min+""));
		} catch (Exception e) {
			e.printStackTrace();
		}
		pickerView.setOnSelectListener(new onSelectListener() {
			@Override
			public void onSelect(String text) {
				try {
					// Non-numeric text is caught and logged, and min keeps its previous value.
					min = Integer.parseInt(text);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_itemMyPlan_Time:
				// The popup opens only while GlobalData reports a BLE connection; otherwise a
				// toast says no device is linked.
				if (GlobalData.status_Connected) {
					getweightPopupWindow();
					popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
				}else {
					Toast.makeText(getActivity(), activity.getResources().getString(R.string.ble_connect_status_ble_nolinkble),  Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
		}
	}
}
