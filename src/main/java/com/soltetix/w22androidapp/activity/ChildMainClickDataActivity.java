/*
 * Shows one health-metric detail screen chosen by the "title" extra, with a header bar, a help
 * button and sharing around a single fragment container. onCreate reads the launching intent's
 * extras into static fields. It then styles the help text view for the chosen metric, sets a help
 * flag and swaps the matching detail fragment into the frame layout through switchConent; a null
 * title falls back to initContentFragment. Clicking the help text opens the help activity with
 * that flag, and results returned with a "filePath" extra are handed to the share dialog.
 */
package com.soltetix.w22androidapp.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.fragment.MyStepChildFragment;
import com.soltetix.w22androidapp.fragment.detail.DetailBPFragment;
import com.soltetix.w22androidapp.fragment.detail.DetailBRFragment;
import com.soltetix.w22androidapp.fragment.detail.DetailECGFragment;
import com.soltetix.w22androidapp.fragment.detail.DetailFatigueFragment;
import com.soltetix.w22androidapp.fragment.detail.DetailHRFragment;
import com.soltetix.w22androidapp.fragment.detail.DetailMoodFragment;
import com.soltetix.w22androidapp.fragment.detail.DetailSleepFragment;
import com.soltetix.w22androidapp.fragment.detail.DetailStepFragment;
import com.soltetix.w22androidapp.utils.AppManager;

public class ChildMainClickDataActivity extends FragmentActivity implements View.OnClickListener{
	/**
	 * Public and static so other classes can read the launching intent's extras without a
	 * reference to this activity; each onCreate overwrites them, so they hold whatever the most
	 * recently created instance received.
	 */
	public static String datacount = null;
	public static String datadate = null;
	public static String dataday = null;
	/**
	 * Fragment currently placed in the frame layout, set by switchConent and initContentFragment.
	 */
	private Fragment mContent;
	private ImageView iv_child_back;//返回键
	private ImageView iv_child_collection;
	private ImageView iv_child_shared;
	private TextView tv_child_title;//标题
	private TextView tv_detail_info;
	/**
	 * Help-screen selector sent as "help_flag"; stays -1 when the title is null or matches none of
	 * the known strings.
	 */
	private int flag = -1;
	private String title;
	public static Intent intent=null;

	private TextView detail_beta_new;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 不显示程序的标题栏
		setContentView(R.layout.activity_mainclickdata);
		AppManager.getAppManager().addActivity(this);
		// Has to come before the title branches, which style tv_detail_info and detail_beta_new
		// and would hit null views otherwise.
		initUI();//获取控件
		//初始化详细控件
		title = getIntent().getStringExtra("title");
		//得到传过来的数据
		datacount = getIntent().getStringExtra("data");
		datadate = getIntent().getStringExtra("date");
		dataday = getIntent().getStringExtra("dateday");

		new Intent();
		// Titles are matched exactly and case-sensitively against English keys; a non-null title
		// that matches none of them sets up nothing, leaving the container empty and flag at -1.
		if (title == null) {
			initContentFragment(savedInstanceState);//进入页面初始化页面
		} else if (title.equals("Steps")) {
			flag = 6;
			tv_detail_info.setBackgroundResource(R.drawable.info_for_step);
			Drawable dra = getResources().getDrawable(R.drawable.info_for_step_tips);
			// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
			// to its minimum size first; the same pattern repeats in every branch.
			dra.setBounds( 0, 0, dra.getMinimumWidth(), dra.getMinimumHeight()); 
            tv_detail_info.setCompoundDrawables(dra, null, null, null); 
            tv_detail_info.setTextColor(getResources().getColor(R.color.more_info_step));
			// This local shadows the title field: the field keeps the English key used for
			// matching, while the local holds the localized header text.
			String title = getResources().getString(R.string.main_Step);
			switchConent(new DetailStepFragment(), title);
		} else if (title.equals("Blood Pressure")) {
			tv_detail_info.setBackgroundResource(R.drawable.info_for_bp);
			Drawable dra = getResources().getDrawable(R.drawable.info_for_bp_tips);
			dra.setBounds( 0, 0, dra.getMinimumWidth(), dra.getMinimumHeight()); 
            tv_detail_info.setCompoundDrawables(dra, null, null, null); 
			tv_detail_info.setTextColor(getResources().getColor(R.color.more_info_bp));
			String title = getResources().getString(R.string.main_Bloodpressure);
			switchConent(new DetailBPFragment(), title);
			flag = 3;
		} else if (title.equals("ECG")) {
			tv_detail_info.setBackgroundResource(R.drawable.info_for_ecg);
			Drawable dra = getResources().getDrawable(R.drawable.info_for_ecg_tips);
			dra.setBounds( 0, 0, dra.getMinimumWidth(), dra.getMinimumHeight()); 
            tv_detail_info.setCompoundDrawables(dra, null, null, null); 
			tv_detail_info.setTextColor(getResources().getColor(R.color.more_info_ecg));
			String title = getResources().getString(R.string.main_ECG);
			switchConent(new DetailECGFragment(), title);
			flag = 2;
		} else if (title.equals("Mood")) {
			tv_detail_info.setBackgroundResource(R.drawable.info_for_mood);
			Drawable dra = getResources().getDrawable(R.drawable.info_for_mood_tips);
			dra.setBounds( 0, 0, dra.getMinimumWidth(), dra.getMinimumHeight()); 
            tv_detail_info.setCompoundDrawables(dra, null, null, null); 
            tv_detail_info.setTextColor(getResources().getColor(R.color.more_info_mood));
            // Mood and Fatigue both set flag 5, so the help screen receives the same value for
            // either.
            flag = 5;
			String title = getResources().getString(R.string.main_Mood);
			switchConent(new DetailMoodFragment(), title);
		} else if (title.equals("Sleep")) {
			flag = 7;
			tv_detail_info.setBackgroundResource(R.drawable.info_for_sleep);
			Drawable dra = getResources().getDrawable(R.drawable.info_for_sleep_tips);
			dra.setBounds( 0, 0, dra.getMinimumWidth(), dra.getMinimumHeight()); 
            tv_detail_info.setCompoundDrawables(dra, null, null, null); 
            tv_detail_info.setTextColor(getResources().getColor(R.color.more_info_sleep));
			String title = getResources().getString(R.string.main_Sleep);
			// Only the Sleep branch reveals the detail_beta_new label.
			detail_beta_new.setVisibility(View.VISIBLE);
			switchConent(new DetailSleepFragment(), title);
		} else if (title.equals("Fatigue")) {
			tv_detail_info.setBackgroundResource(R.drawable.info_for_generic);
			Drawable dra = getResources().getDrawable(R.drawable.info_for_generic_tips);
			dra.setBounds( 0, 0, dra.getMinimumWidth(), dra.getMinimumHeight()); 
            tv_detail_info.setCompoundDrawables(dra, null, null, null); 
            tv_detail_info.setTextColor(getResources().getColor(R.color.more_info_fatigue));
			String title = getResources().getString(R.string.main_Fatigue);
			switchConent(new DetailFatigueFragment(), title);
			flag = 5;
		} else if (title.equals("Heart Rate")) {
			tv_detail_info.setBackgroundResource(R.drawable.info_for_hr);
			Drawable dra = getResources().getDrawable(R.drawable.info_for_hr_tips);
			dra.setBounds( 0, 0, dra.getMinimumWidth(), dra.getMinimumHeight()); 
            tv_detail_info.setCompoundDrawables(dra, null, null, null); 
            tv_detail_info.setTextColor(getResources().getColor(R.color.more_info_hr));
			String title = getResources().getString(R.string.main_Heartrate);
			switchConent(new DetailHRFragment(), title);
			flag = 1;
		} else if (title.equals("Breath Rate")) {
			tv_detail_info.setBackgroundResource(R.drawable.info_for_br);
			Drawable dra = getResources().getDrawable(R.drawable.info_for_br_tips);
			dra.setBounds( 0, 0, dra.getMinimumWidth(), dra.getMinimumHeight()); 
            tv_detail_info.setCompoundDrawables(dra, null, null, null); 
            tv_detail_info.setTextColor(getResources().getColor(R.color.more_info_br));
			String title = getResources().getString(R.string.main_Breathrate);
			switchConent(new DetailBRFragment(), title);
			flag =4;
		}
	}

	/**
	  * Description:页面进行替换
	  * @param fragment:替换的页面
	  * @param title:标题的文字
	 * @param intent 
	  */
	public void switchConent(Fragment fragment,String title,Intent intent){
		//使用support
		mContent = fragment;
		getSupportFragmentManager().beginTransaction().replace(R.id.mainclickdata_framelayout, fragment).commit();
		tv_child_title.setText(title);
	}

	/**
	 * Replaces whatever is in mainclickdata_framelayout with the given fragment and updates the
	 * header title; commit only schedules the transaction, so the fragment's views are created
	 * later on the main thread.
	 */
	public void switchConent(Fragment fragment,String title){
		mContent = fragment;
		getSupportFragmentManager().beginTransaction().replace(R.id.mainclickdata_framelayout, fragment).commit();
		tv_child_title.setText(title);
	}

	/**
	 * Reuses the fragment stored under "mContent" when recreated from saved state, and only when
	 * none is found installs a new MyStepChildFragment, so an existing fragment is not replaced by
	 * a fresh default.
	 */
	private void initContentFragment(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			//通过Fragment管理器获得到fragment实例
			mContent = getSupportFragmentManager().getFragment(savedInstanceState,
					"mContent");
		}
		if (mContent == null) {
			mContent = new MyStepChildFragment();
			 getSupportFragmentManager().beginTransaction().replace(R.id.mainclickdata_framelayout, mContent).commit();//更新页面族
		}
	}
	  /**  
	  * Description:获取控件.<br>  
	  */
	private void initUI() {
		// Looks up the header views and the help and beta labels, and routes clicks on the header
		// icons and help text to this activity's onClick.
		iv_child_back = (ImageView) findViewById(R.id.iv_childenmainhead_back);
		iv_child_collection = (ImageView)findViewById(R.id.iv_childenmainhead_star);
		iv_child_shared = (ImageView)findViewById(R.id.iv_childenmainhead_shared);
		tv_child_title = (TextView)findViewById(R.id.tv_childenmainhead_title);
		//添加点击事件
		iv_child_back.setOnClickListener(this);
		iv_child_collection.setOnClickListener(this);
		iv_child_shared.setOnClickListener(this);
		
		tv_detail_info = (TextView)findViewById(R.id.detail_info_tv);
		tv_detail_info.setOnClickListener(this);

		detail_beta_new = (TextView)findViewById(R.id.detail_beta_new);
	}

	  /**  
	  * Description: 分享内容.<br>  
	  */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result carries no Intent, so there is no file path to share.
		if (data == null) {
			return;
		}
		// Request codes 1 through 8 are handled identically: the "filePath" extra is logged and
		// passed to showShare; the result code is not checked, and other request codes are
		// ignored.
		switch (requestCode) {
		
		case 1:
			String filePath = data.getStringExtra("filePath");
			Log.e("sss", "requestCode=" + requestCode);
			Log.e("sss", "filePath=" + filePath);
			showShare(filePath);
			break;
		case 2:
			String filePath2 = data.getStringExtra("filePath");
			Log.d("sss", "requestCode=" + requestCode);
			Log.d("sss", "filePath=" + filePath2);
			showShare(filePath2);
			break;
		case 3:
			String filePath3 = data.getStringExtra("filePath");
			Log.d("sss", "requestCode=" + requestCode);
			Log.d("sss", "filePath=" + filePath3);
			showShare(filePath3);
			break;
		case 4:
			String filePath4= data.getStringExtra("filePath");
			Log.d("sss", "requestCode=" + requestCode);
			Log.d("sss", "filePath=" + filePath4);
			showShare(filePath4);
			break;
		case 5:
			String filePath5 = data.getStringExtra("filePath");
			Log.d("sss", "requestCode=" + requestCode);
			Log.d("sss", "filePath=" + filePath5);
			showShare(filePath5);
			break;
		case 6:
			String filePath6 = data.getStringExtra("filePath");
			Log.d("sss", "requestCode=" + requestCode);
			Log.d("sss", "filePath=" + filePath6);
			showShare(filePath6);
			break;
		case 7:
			String filePath7 = data.getStringExtra("filePath");
			Log.d("sss", "requestCode=" + requestCode);
			Log.d("sss", "filePath=" + filePath7);
			showShare(filePath7);
			break;
		case 8: 
			String filePath8 = data.getStringExtra("filePath");
			Log.d("sss", "requestCode=" + requestCode);
			Log.d("sss", "filePath=" + filePath8);
			showShare(filePath8);
			break;
		default:
			break;
		}

	}

	
	// 分享功能
	private void showShare(String filePath) {
		// The share SDK is initialised on every call before the one-key share dialog is built.
		ShareSDK.initSDK(this);
		// The image at filePath is the shared content; title, text, comment and site URL are empty
		// strings, and the site name is the app name.
		OnekeyShare oks = new OnekeyShare();
		// title标题
		oks.setTitle("");
		// text是分享文本
		oks.setText("");
		// imagePath是图片的本地路径
		oks.setImagePath(filePath);
		// comment是我对这条分享的评论
		oks.setComment("");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("");
		// 启动分享GUI
		oks.show(this);
	}

	  /**  
	  * Description: 事件回调函数.<br>  
	  */
	@Override
	public void onClick(View v) {
		// Star and share icons are registered in initUI but take no action here; the help text
		// launches Hlep_MyReport_Activity with the metric's flag.
		switch(v.getId()){
		case R.id.iv_childenmainhead_back:
			finish();
			break;
		case R.id.iv_childenmainhead_star:
			break;
		case R.id.iv_childenmainhead_shared:
			break;
		case R.id.detail_info_tv:
			Intent intent = new Intent(ChildMainClickDataActivity.this, Hlep_MyReport_Activity.class);
			intent.putExtra("help_flag", flag);
			startActivity(intent);	
			break;
		}

	}
	
}
