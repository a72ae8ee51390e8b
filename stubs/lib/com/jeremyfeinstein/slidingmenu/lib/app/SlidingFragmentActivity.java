// Replacement for the outside sliding-menu library's SlidingFragmentActivity (com.jeremyfeinstein.slidingmenu),
// which no registry here serves: a support FragmentActivity whose window holds a SlidingMenu, the layout
// given to setContentView above and the one given to setBehindContentView behind it.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu mSlidingMenu;

	public SlidingMenu getSlidingMenu() {
		if (mSlidingMenu == null) {
			mSlidingMenu = new SlidingMenu(this);
			super.setContentView(mSlidingMenu);
		}
		return mSlidingMenu;
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, null);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		getSlidingMenu().setContent(view, params);
	}

	/** Puts the layout behind the content, replacing what an earlier call put there. */
	public void setBehindContentView(int layoutResID) {
		getSlidingMenu().setMenu(getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false));
	}

	public void toggle() {
		getSlidingMenu().toggle();
	}
}
