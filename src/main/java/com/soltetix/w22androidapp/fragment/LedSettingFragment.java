/*
 * Lets the user set three LED channel levels (blue, green, red) separately for a day mode and a
 * night mode, and sends the chosen levels to the connected device. Seek bar moves land in the
 * three progress fields through the listener. The day and night tabs reload those fields and the
 * bars from preferences. Save stores the fields under the current mode's keys, scales each to a
 * small level, and packs the levels with the mode into two byte values for
 * WriteToDevice.setLedLight. A receiver registered with the view turns an LED_CONTORLL_SUCCESS
 * broadcast into a success toast through a handler.
 */
package com.soltetix.w22androidapp.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.activity.MainActivity;
import com.soltetix.w22androidapp.utils.PrefUtils;
import com.soltetix.w22androidapp.utils.TextViewUtil;
import com.soltetix.w22androidapp.utils.UIToastUtil;
import com.braveto.helo.GlobalData;
import com.braveto.helo.ble.WriteToDevice;

public class LedSettingFragment extends Fragment implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
	private SeekBar blue_seekbar, red_seekbar, green_seekbar;
	private LinearLayout ll_mysetting_head_left_day, ll_mysetting_head_right_night;
	private TextView tv_mysetting_content_change, my_setting_led_save;
	
	/**
	 * Level used for a channel when nothing has been saved yet for the selected mode; the three
	 * progress fields also start from it.
	 */
	private int defualtLightPoint = 25;
	private int blueProgress = defualtLightPoint, greenProgress = defualtLightPoint, redProgress = defualtLightPoint;
	/**
	 * 0 while the day tab is selected and 1 for night; it picks the preference keys on save and
	 * becomes the top bit of the second byte sent to the device.
	 */
	private int dayOrNight = 0;
	
	private static final int SET_LED_SUCCESS_MSG = 1001;
    
    /**
     * One key per channel and mode; save writes only the current mode's three keys, so day and
     * night levels are kept apart.
     */
    private static final String BLUEPROGRESS_KEY_DAY = "MYSETTING_BLUEPROGRESS_KEY_DAY";
    private static final String BLUEPROGRESS_KEY_NIGHT = "MYSETTING_BLUEPROGRESS_KEY_NIGHT";
    private static final String GREENPROGRESS_KEY_DAY = "MYSETTING_GREENPROGRESS_KEY_DAY";
    private static final String GREENPROGRESS_KEY_NIGHT = "MYSETTING_GREENPROGRESS_KEY_NIGHT";
    private static final String REDPROGRESS_KEY_DAY = "MYSETTING_REDPROGRESS_KEY_DAY";
    private static final String REDPROGRESS_KEY_NIGHT = "MYSETTING_REDPROGRESS_KEY_NIGHT";
    
    /**
     * Lives only between onCreateView and onDestroyView, where it is registered and unregistered.
     */
    private BroadcastReceiver mBroadcastReceiver;
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_led_mysetting, container,false);
		initView(view);
		
		intentFilter();
		
		// Day is the selected mode every time the view is created, whatever mode was shown before.
		onClickLeftDay();
		
		MainActivity context = (MainActivity) getActivity();
		// TOUCHMODE_NONE is set while this screen is shown. onDestroy sets it back to
		// TOUCHMODE_FULLSCREEN.
		context.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		return view;
	}

    private void intentFilter() {
    	// 广播接收者
    	mBroadcastReceiver = new MyBroadcastReceiver();
    	IntentFilter intentFilter = new IntentFilter();
    	intentFilter.addAction("LED_CONTORLL_SUCCESS");
    	// A new receiver is registered for each view creation, so onDestroyView must unregister it
    	// to keep registrations from outliving the view.
    	getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private void initView(View view) {
    	my_setting_led_save = (TextView) view.findViewById(R.id.my_setting_led_save);
    	my_setting_led_save.setOnClickListener(this);
    	
		ll_mysetting_head_left_day = (LinearLayout) view.findViewById(R.id.ll_mysetting_head_left_day);
		ll_mysetting_head_right_night = (LinearLayout) view.findViewById(R.id.ll_mysetting_head_right_night);
		ll_mysetting_head_left_day.setOnClickListener(this);
		ll_mysetting_head_right_night.setOnClickListener(this);

		tv_mysetting_content_change = (TextView) view.findViewById(R.id.tv_mysetting_content_change);
		
		blue_seekbar = (SeekBar) view.findViewById(R.id.blue_seekbar);
		blue_seekbar.setOnSeekBarChangeListener(this);
		red_seekbar = (SeekBar) view.findViewById(R.id.red_seekbar);
		red_seekbar.setOnSeekBarChangeListener(this);
		green_seekbar = (SeekBar) view.findViewById(R.id.green_seekbar);
		green_seekbar.setOnSeekBarChangeListener(this);
	}

	private void onClickLeftDay() {
		// Switching tabs drops slider moves not yet saved, because the fields are reloaded from
		// preferences below.
		dayOrNight = 0;
		ll_mysetting_head_left_day.setBackgroundColor(Color.parseColor("#FFFFFF"));
		ll_mysetting_head_right_night.setBackgroundColor(Color.parseColor("#9F9F9F"));
		
		//部分文字着色并改变字体样式
		SpannableStringBuilder changeColorForText = TextViewUtil.changeColorForText(getResources().getString(R.string.my_setting_led_day_time), 0, 14, Color.parseColor("#000000"));
		tv_mysetting_content_change.setText(changeColorForText);
		
		SpannableStringBuilder changeTypefaceForText = TextViewUtil.changeTypefaceForText(getResources().getString(R.string.my_setting_led_day_time), 0, 14, Typeface.ITALIC);
		// setSpan throws if the string is shorter than the span end, so the day string resource
		// must have at least 14 characters.
		changeTypefaceForText.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), 0, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// This replaces the text set just above; what shows is italic black over the first 14
		// characters.
		tv_mysetting_content_change.setText(changeTypefaceForText);
		
		/*
		 * 上次保存的数值
		 */
		blueProgress = PrefUtils.getInt(getActivity(),
				BLUEPROGRESS_KEY_DAY, defualtLightPoint);
		greenProgress = PrefUtils.getInt(getActivity(),
				GREENPROGRESS_KEY_DAY, defualtLightPoint);
		redProgress = PrefUtils.getInt(getActivity(),
				REDPROGRESS_KEY_DAY, defualtLightPoint);
		
		// setProgress calls onProgressChanged when the value changes, which writes the same value
		// back into the field.
		blue_seekbar.setProgress(blueProgress);
		green_seekbar.setProgress(greenProgress);
		red_seekbar.setProgress(redProgress);
	}

	/**
	 * Mirrors onClickLeftDay for night: mode 1, swapped tab colors, the night string with a
	 * 16-character span, and the night keys.
	 */
	private void onClickRightNight() {
		dayOrNight = 1;
		ll_mysetting_head_left_day.setBackgroundColor(Color.parseColor("#9F9F9F"));
		ll_mysetting_head_right_night.setBackgroundColor(Color.parseColor("#FFFFFF"));
		
		//部分文字着色并改变字体样式
		SpannableStringBuilder changeColorForText = TextViewUtil.changeColorForText(getResources().getString(R.string.my_setting_led_night_time), 0, 16, Color.parseColor("#000000"));
		tv_mysetting_content_change.setText(changeColorForText);
		
		SpannableStringBuilder changeTypefaceForText = TextViewUtil.changeTypefaceForText(getResources().getString(R.string.my_setting_led_night_time), 0, 16, Typeface.ITALIC);
		changeTypefaceForText.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), 0, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_mysetting_content_change.setText(changeTypefaceForText);
		
		/*
		 * 上次保存的数值
		 */
		blueProgress = PrefUtils.getInt(getActivity(),
				BLUEPROGRESS_KEY_NIGHT, defualtLightPoint);
		greenProgress = PrefUtils.getInt(getActivity(),
				GREENPROGRESS_KEY_NIGHT, defualtLightPoint);
		redProgress = PrefUtils.getInt(getActivity(),
				REDPROGRESS_KEY_NIGHT, defualtLightPoint);
		
		blue_seekbar.setProgress(blueProgress);
		green_seekbar.setProgress(greenProgress);
		red_seekbar.setProgress(redProgress);
	}

	/**
	 * fromUser is ignored, so programmatic setProgress updates the fields just as a drag does.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
		if(blue_seekbar == seekBar){ //蓝色
			blueProgress = progress;
		}
		if(green_seekbar == seekBar){
			greenProgress = progress;
		}
		if(red_seekbar == seekBar){
			redProgress = progress;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_mysetting_head_left_day:
			onClickLeftDay();
			break;
			
		case R.id.ll_mysetting_head_right_night:
			onClickRightNight();
			break;
			
		case R.id.my_setting_led_save:
			/*
			 * 下次进入显示的数值
			 */
			if(GlobalData.status_Connected){
				// Levels are stored and sent only while connected; otherwise nothing is saved and
				// only a toast appears.
				if(dayOrNight == 0) {
					// 保存发送的数值到sp
					PrefUtils.setInt(getActivity(), BLUEPROGRESS_KEY_DAY, blueProgress);
					PrefUtils.setInt(getActivity(), GREENPROGRESS_KEY_DAY, greenProgress);
					PrefUtils.setInt(getActivity(), REDPROGRESS_KEY_DAY, redProgress);
				}else if(dayOrNight == 1) {
					// 保存发送的数值
					PrefUtils.setInt(getActivity(), BLUEPROGRESS_KEY_NIGHT, blueProgress);
					PrefUtils.setInt(getActivity(), GREENPROGRESS_KEY_NIGHT, greenProgress);
					PrefUtils.setInt(getActivity(), REDPROGRESS_KEY_NIGHT, redProgress);
				}
				
				//四舍五入到十分之一，最小为1
				int blueRoundingProgress = roundingProgress(blueProgress);
				int greenRoundingProgress = roundingProgress(greenProgress);
				int redRoundingProgress = roundingProgress(redProgress);
				
				Log.d("sqs", "发指令前的没做过四舍五入的   红： = " + redProgress + ", 绿 = " + greenProgress + ", 蓝 = " + blueProgress);
				Log.d("sqs", "发指令前的做过四舍五入的   红： = " + redRoundingProgress + ", 绿 = " + greenRoundingProgress + ", 蓝 = " + blueRoundingProgress);
				
				// Passes the field, so the command carries the mode of the tab currently shown.
				sendOrderToDevice(dayOrNight, blueRoundingProgress, greenRoundingProgress, redRoundingProgress);
			}else{
				if(getActivity() != null){
					UIToastUtil.setToast(getActivity(), this.getResources().getString(R.string.str_notify_bleconnect));
				}
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 四舍五入，处理接近于0的数值或精密度提升到0.1
	 */
	private int roundingProgress(int temp) {
		// Values under 10 are raised to 10, so the result is never below 1; the value is then
		// divided by 10, rounding half up on the last digit. Examples: 0 gives 1, 24 gives 2, 25
		// gives 3, 95 gives 10.
		if (temp < 10) temp = 10;
		int f = temp % 10;  
		if (f < 5)
			return temp/10;
		// Adding 10 before the truncating division rounds up when the last digit is 5 to 9, as in
		// 25 → 35/10 = 3.
		return (temp+10)/10;
	}

	private void sendOrderToDevice(int dayOrNight, int blue, int green,int red) {
		String blueStr = Integer.toBinaryString(blue);
		String greenStr = Integer.toBinaryString(green);
		String redStr = Integer.toBinaryString(red);
		
		// The packing below expects each level to be four binary digits, which holds for levels 0
		// to 15.
		String zeroFillBlue = zeroFill(blue, blueStr);
		String zeroFillGreen = zeroFill(green, greenStr);
		String zeroFillRed = zeroFill(red, redStr);

		// First byte: green level in the high four bits, blue in the low four. With 25 on every
		// bar both levels are 3, giving 00110011 = 51 (0x33).
		String binaryStr1 = zeroFillGreen + zeroFillBlue;
		// Second byte: the mode bit, three fixed 1 bits, then the red level. Day with red level 3
		// gives 01110011 = 115 (0x73); night gives 11110011 = 243 (0xF3).
		String binaryStr2 = dayOrNight + "111" + zeroFillRed;
		
		Log.d("sqs","led二进制组包为:" + binaryStr1 + " , bao 2 = " + binaryStr2);
		
		// These decimal and hex forms are only logged; the ints parsed below are what is sent.
		String value1 = Integer.valueOf(binaryStr1, 2).toString();
		String value2 = Integer.valueOf(binaryStr2, 2).toString();
		Log.d("sqs", "led value1 = " + value1);
		Log.d("sqs", "led value2 = " + value2);
		
		// 用二进制字符串转换成十六进制字符串
		String hexString1 = Integer.toHexString(Integer.valueOf(binaryStr1, 2));
		String hexString2 = Integer.toHexString(Integer.valueOf(binaryStr2, 2));
		Log.d("sqs", "hexString1 = " + hexString1);
		Log.d("sqs", "hexString2 = " + hexString2);
		
		int valueOf1 = Integer.valueOf(binaryStr1,2);
		int valueOf2 = Integer.valueOf(binaryStr2,2);
		// The result of setLedLight is only logged; the success toast comes only from the
		// LED_CONTORLL_SUCCESS broadcast.
		int setLedLight = WriteToDevice.setLedLight(getActivity(), valueOf1, valueOf2);
		Log.d("sqs", "调整灯亮度指令发送=" + setLedLight);
	}
	
	private String zeroFill(int number,String binaryStr) {
		// Zeros are chosen from the number, so the number and its binary string must match: 1
		// ("1") becomes 0001, 3 ("11") becomes 0011, 5 ("101") becomes 0101, and 8 or more is
		// returned unchanged.
		if(number <4 && number >= 2)
			binaryStr = "00" + binaryStr;
		if(number <8 && number >= 4)
			binaryStr = "0" + binaryStr;
		if(number < 2)
			binaryStr = "000" + binaryStr;
		
		return binaryStr;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in intentFilter.
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MainActivity context = (MainActivity) getActivity();
		context.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}
	
    /*
     * 设置成功
     */
    private Handler mHandler = new Handler() {
        // The no-argument Handler is bound to the looper of the thread that constructs the
        // fragment, so the toast runs there rather than inside onReceive.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SET_LED_SUCCESS_MSG:
            	// A message may arrive after the fragment has left its activity; the toast is
            	// skipped when getActivity returns null.
            	if(getActivity() != null)
            		UIToastUtil.setToast(getActivity(), getResources().getString(R.string.my_setting_led_set_light_success));
                break;

            default:
                break;
            }
        }
    };
    
    /**
     * Inner class so it can post to this fragment's mHandler; any other action is ignored.
     */
    class MyBroadcastReceiver extends BroadcastReceiver{
    	@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
    		
			if("LED_CONTORLL_SUCCESS".equals(action)){
				mHandler.sendEmptyMessage(SET_LED_SUCCESS_MSG);
			}
		}
    }
	
}
