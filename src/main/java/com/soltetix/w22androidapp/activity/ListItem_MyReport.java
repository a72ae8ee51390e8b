/*
 * Shows one report-detail fragment chosen by the integer "flag" extra, 1 to 5, in a single frame.
 * Only flag 1 passes data on: the Intent's "hrlist_item" string is copied into the fragment's
 * arguments under the key "hr_list_item". The other flags create their fragment with no arguments,
 * and a missing or unknown flag shows nothing. The back icon closes the activity.
 */
package com.soltetix.w22androidapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.fragment.dayweekmonth.List_item_Ecg_Fragment;
import com.soltetix.w22androidapp.fragment.dayweekmonth.List_item_Hr_Fragment;
import com.soltetix.w22androidapp.fragment.dayweekmonth.List_item_bp_Fragment;
import com.soltetix.w22androidapp.fragment.dayweekmonth.List_item_br_Fragment;
import com.soltetix.w22androidapp.fragment.dayweekmonth.List_item_hrv_Fragment;
import com.soltetix.w22androidapp.utils.AppManager;

public class ListItem_MyReport extends FragmentActivity implements
		OnClickListener {

	private ImageView xx_list_iv;
	/**
	 * One field per detail type; on each launch at most one of them is assigned, and the fields
	 * are not read again in this file.
	 */
	private List_item_Hr_Fragment mList_item_Hr_Fragment;
	private List_item_Ecg_Fragment mList_item_Ecg_Fragment;
	private List_item_bp_Fragment mList_item_bp_Fragment;
	private List_item_br_Fragment mList_item_br_Fragment;
	private List_item_hrv_Fragment mList_item_hrv_Fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myreport_list_item);
		AppManager.getAppManager().addActivity(this);
		initView();
		// A missing "flag" extra yields 0, which falls to the default branch and leaves the frame
		// empty.
		getData(getIntent().getIntExtra("flag", 0), getIntent());
	}

	private void initView() {
		xx_list_iv = (ImageView) findViewById(R.id.iv_xx_list);
		xx_list_iv.setOnClickListener(this);
	}

	private void getData(int flags,Intent intents){
		switch (flags) {
		case 1:
			mList_item_Hr_Fragment = new List_item_Hr_Fragment();
			// The intent key "hrlist_item" and the argument key "hr_list_item" differ, and both
			// must stay as the sender and the fragment expect; if the extra is absent the bundle
			// simply carries null.
			String  stringExtra = intents.getStringExtra("hrlist_item");
			Bundle bundle = new Bundle();
			bundle.putString("hr_list_item", stringExtra);
			// Arguments are set before the fragment is committed, since a fragment's arguments
			// cannot be changed once it is attached.
			mList_item_Hr_Fragment.setArguments(bundle);
			switchFragment(mList_item_Hr_Fragment);
			break;
		case 2:
			mList_item_Ecg_Fragment = new List_item_Ecg_Fragment();
			switchFragment(mList_item_Ecg_Fragment);
			break;
		case 3:
			mList_item_bp_Fragment = new List_item_bp_Fragment();
			switchFragment(mList_item_bp_Fragment);
			break;
		case 4:
			mList_item_br_Fragment = new List_item_br_Fragment();
			switchFragment(mList_item_br_Fragment);
			break;
		case 5:
			mList_item_hrv_Fragment = new List_item_hrv_Fragment();
			switchFragment(mList_item_hrv_Fragment);
			break;
		default:
			break;
		}
	}
	/**
	 * replace drops any fragment already in the container; commit runs asynchronously on the main
	 * thread.
	 */
	private void switchFragment(Fragment mFragment){
		FragmentManager mFragmentManager =  getSupportFragmentManager();
		FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
		mFragmentTransaction.replace(R.id.fl_myreport_list_item, mFragment).commit();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_xx_list:
			this.finish();
			break;
		}
	}


}
