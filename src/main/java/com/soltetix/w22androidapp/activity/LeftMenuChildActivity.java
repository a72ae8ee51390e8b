/*
 * Hosts one of five menu-page fragments, chosen by comparing the "title" extra against localized
 * string resources, and sets a matching header title. When no title is given it falls back to
 * initContentFragment, which reuses the fragment saved under "mContent" or creates a
 * MyReportFragment. onSaveInstanceState stores the current fragment under that key so a recreated
 * activity can find it again. Both the back icon and the hardware back key set
 * MainActivity.isMyreportHealthyPlan to true before the activity closes.
 */
package com.soltetix.w22androidapp.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.fragment.MyCollectionFragment;
import com.soltetix.w22androidapp.fragment.MyDocumentFragment;
import com.soltetix.w22androidapp.fragment.MyPlanFragment;
import com.soltetix.w22androidapp.fragment.MyReportFragment;
import com.soltetix.w22androidapp.fragment.TempWeCareFragment;
import com.soltetix.w22androidapp.utils.AppManager;

/**
 * @Discription 侧边栏Activity() 根据Fragment的不同加载不同的Fragment
 */

public class LeftMenuChildActivity extends FragmentActivity implements
		OnClickListener {

	// 头部控件
	private ImageView iv_child_back;
	/**
	 * Header text; switchConent sets it, but the no-title fallback path leaves it as the layout
	 * defines it.
	 */
	private TextView tv_child_title;

	// 标题
	private String title;

	/**
	 * The fragment currently shown; written by switchConent and initContentFragment and saved in
	 * onSaveInstanceState.
	 */
	private Fragment mContent;

	/**
	 * Label that is made visible only for the report page.
	 */
	private TextView left_activity_beta_new;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_leftmenuchild);
		AppManager.getAppManager().addActivity(this);
		initUI();
		// Matching is done against localized resource strings, so the caller must pass the same
		// resource text; a title matching none of the branches adds no fragment and leaves the
		// header unchanged.
		title = getIntent().getStringExtra("title");
		/*
		 * 根据tite的不同的值，加载不同的Fragment
		 * */
		if (title == null) {
			// On recreation with a non-null title, the branches below commit a fresh fragment
			// instead, replacing whatever the fragment manager restored.
			initContentFragment(savedInstanceState);
		} else if (title.equals(getResources().getString(R.string.str_Myreport))) {
			left_activity_beta_new.setVisibility(View.VISIBLE);
			switchConent(new MyReportFragment(), getResources().getString(R.string.reporttitle));
		} else if (title.equals(getString(R.string.str_Plantitle))) {
			switchConent(new MyPlanFragment(), getResources().getString(R.string.plantitle));
		} else if (title.equals(getString(R.string.str_Collectiontitle))) {
			switchConent(new MyCollectionFragment(), getResources().getString(R.string.collectiontitle));
		} else if (title.equals(getResources().getString(R.string.str_Documenttext))) {
			switchConent(new MyDocumentFragment(), getResources().getString(R.string.documenttext));
		}else if (title.equals(getResources().getString(R.string.str_Caretext))) {
			switchConent(new TempWeCareFragment(), getResources().getString(R.string.caretext));
		}
	}

	/**
	 * getFragment returns the instance saved under "mContent"; a new MyReportFragment is created
	 * and committed only when nothing was restored, so the fragment is not added a second time.
	 */
	private void initContentFragment(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mContent = getSupportFragmentManager().getFragment(
					savedInstanceState, "mContent");
		}
		if (mContent == null) {
			mContent = new MyReportFragment();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.leftmenuchilddata_framelayout, mContent)
					.commit();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// putFragment fails for a fragment that is not currently in the manager, so the isAdded
		// check keeps saving from throwing before the first commit has run.
		if (mContent != null && mContent.isAdded()) {
			getSupportFragmentManager().putFragment(outState, "mContent", mContent);
		}
	}

	private void initUI() {
		iv_child_back = (ImageView) findViewById(R.id.iv_childleftmenuhead_back);
		iv_child_back.setOnClickListener(this);

		tv_child_title = (TextView) findViewById(R.id.tv_childleftmenuhead_title);
		left_activity_beta_new=(TextView) findViewById(R.id.left_activity_beta_new);
	}

	// Fragment
	public void switchConent(Fragment fragment, String title) {
		// Recorded first so onSaveInstanceState saves whichever fragment was requested last.
		mContent = fragment;
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.leftmenuchilddata_framelayout, fragment)
				.commit();
		tv_child_title.setText(title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_childleftmenuhead_back:
			// The flag is set before finishing so the screen underneath can see that this page was
			// left.
			MainActivity.isMyreportHealthyPlan = true;
			this.finish();
			Log.d("sqs", "进入myreprot! 页面");
			break;
		default:
			break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// dispatchKeyEvent receives both the down and the up event, so the flag is set twice;
			// the event still goes to super, whose default back handling closes the activity.
			MainActivity.isMyreportHealthyPlan = true;
		}
		return super
				.dispatchKeyEvent(event);
	}



	/**
	 * 隐藏底部导航栏
	 */
	public void hideNavigationBar() {
		// These flags let the layout extend under the navigation bar and hide the bar.
		int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // hide nav bar
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// From KitKat on, sticky immersive mode keeps the bar hidden after a swipe shows it
			// briefly; older versions only dim the system bars with LOW_PROFILE.
			uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		} else {
			uiFlags |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
		}
		getWindow().getDecorView().setSystemUiVisibility(uiFlags);
	}

}
