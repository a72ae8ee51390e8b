/*
 * Shows one of seven help fragments in a single frame, chosen by the integer "help_flag" carried
 * in the launching Intent. onCreate builds a title-less layout, registers the activity with
 * AppManager, wires the back icon, reads the flag and then calls switchFragment, which creates the
 * matching fragment and hands it to switchConent to place in the frame. A missing extra gives 0,
 * which matches no case, so the frame stays empty.
 */
package com.soltetix.w22androidapp.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.fragment.dayweekmonth.Help_Myreport_BpFragment;
import com.soltetix.w22androidapp.fragment.dayweekmonth.Help_Myreport_BrFragment;
import com.soltetix.w22androidapp.fragment.dayweekmonth.Help_Myreport_ECGFragment;
import com.soltetix.w22androidapp.fragment.dayweekmonth.Help_Myreport_HRVFragment;
import com.soltetix.w22androidapp.fragment.dayweekmonth.Help_Myreport_HrFragment;
import com.soltetix.w22androidapp.fragment.dayweekmonth.Help_Myreport_SleepFragment;
import com.soltetix.w22androidapp.fragment.dayweekmonth.Help_Myreport_StepFragment;
import com.soltetix.w22androidapp.utils.AppManager;

public class Hlep_MyReport_Activity extends FragmentActivity implements OnClickListener {

	//获取帮助界面传递过来的Flag
	private int flag;// helpFlag
	/**
	 * Holds the fragment most recently passed to switchConent; within this file it is only
	 * written, never read.
	 */
	private Fragment mContent;

	private ImageView iv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, otherwise the framework throws
		// because content has already been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myreport_help);
		AppManager.getAppManager().addActivity(this);
		initView();
		//获取帮助界面传递过来的Flag
		flag = getIntent().getIntExtra("help_flag", 0);
		Log.i("helpFlag", "" + flag);
		//帮助页面Fragment的切换
		switchFragment(flag);
	}

	private void initView(){
		iv_back  = (ImageView) findViewById(R.id.iv_help_back);
		iv_back.setOnClickListener(this);
	}
	/**
	 * The switch reads the field flag, not the parameter; both hold the same value only because
	 * onCreate assigns the field before calling this, so that order must be kept. Values outside 1
	 * to 7 match no case and add no fragment.
	 */
	private void switchFragment(int flags){
		Help_Myreport_HrFragment mHelp_Myreport_HrFragment;
		Help_Myreport_ECGFragment mHelp_Myreport_ECGFragment;
		Help_Myreport_BpFragment mHelp_Myreport_BpFragment;
		Help_Myreport_BrFragment mHelp_Myreport_BrFragment;
		Help_Myreport_HRVFragment mHelp_Myreport_HRVFragment;
		Help_Myreport_StepFragment mHelp_Myreport_StepFragment;
		Help_Myreport_SleepFragment mHelp_Myreport_SleepFragment;
		switch (flag) {
			case 1:
				mHelp_Myreport_HrFragment = new Help_Myreport_HrFragment();
				switchConent(mHelp_Myreport_HrFragment);
				break;
			case 2:
				mHelp_Myreport_ECGFragment = new Help_Myreport_ECGFragment();
				switchConent(mHelp_Myreport_ECGFragment);
				break;
			case 3:
				mHelp_Myreport_BpFragment = new Help_Myreport_BpFragment();
				switchConent(mHelp_Myreport_BpFragment);
				break;
			case 4:
				mHelp_Myreport_BrFragment = new Help_Myreport_BrFragment();
				switchConent(mHelp_Myreport_BrFragment);
				break;
			case 5:
				mHelp_Myreport_HRVFragment = new Help_Myreport_HRVFragment();
				switchConent(mHelp_Myreport_HRVFragment);
				break;
			case 6:
				mHelp_Myreport_StepFragment = new Help_Myreport_StepFragment();
				switchConent(mHelp_Myreport_StepFragment);
				break;
			case 7:
				mHelp_Myreport_SleepFragment = new Help_Myreport_SleepFragment();
				switchConent(mHelp_Myreport_SleepFragment);
				break;
		}
	}
	//Fragment
	public void switchConent(Fragment fragment) {
		mContent = fragment;
		FragmentManager fm = getSupportFragmentManager();
		// replace removes whatever fragment is already in the container, and commit schedules the
		// transaction to run later on the main thread rather than immediately.
		fm.beginTransaction()
				.replace(R.id.item_myreport_help_framelayout, fragment)
				.commit();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Only the back icon is registered with this listener, so this is the sole case
			// handled.
			case R.id.iv_help_back:
				this.finish();
				break;
		}
	}


}
