// Replacement for the outside sliding-menu library (com.jeremyfeinstein.slidingmenu), which no registry
// here serves: a FrameLayout holding the menu (behind) and the content above it. Opening the menu moves
// the content aside; a swipe on the content opens or closes it unless the touch mode is NONE.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The menu and content panes both fill the frame, and the content is shifted by mOffset. That
 * offset runs from 0 when closed to the width minus the behind offset when open (1080 − 60 =
 * 1020). The menu trails by mBehindScrollScale of the remaining gap and fades by mFadeDegree.
 * showMenu, showContent and toggle jump at once, where the library animates them. A drag past the
 * touch slop follows the finger. On release it settles by position alone: open past half width,
 * otherwise closed.
 */
public class SlidingMenu extends FrameLayout {

	/** The menu sits at the left, the one side the app uses. */
	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private int mTouchModeAbove = TOUCHMODE_FULLSCREEN;
	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadowDrawable;
	private float mFadeDegree;
	private float mBehindScrollScale = 0.33f;
	private boolean mMenuShowing;
	/** Distance the content is moved aside: 0 closed, behind width open. */
	private float mOffset;
	private float mDownX, mDownOffset;
	private boolean mDragging;
	private final int mTouchSlop;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setWillNotDraw(false);
	}

	/** The view shown behind the content; a later call replaces the earlier one. */
	public void setMenu(View menu) {
		mBehind.removeAllViews();
		mBehind.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		applyOffset();
	}

	public void setContent(View content, android.view.ViewGroup.LayoutParams params) {
		mAbove.removeAllViews();
		mAbove.addView(content, params != null ? params
				: new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Only LEFT is offered: the menu is always at the left. */
	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void setBehindOffset(int px) {
		mBehindOffset = px;
		LayoutParams lp = (LayoutParams) mBehind.getLayoutParams();
		lp.rightMargin = px;
		mBehind.setLayoutParams(lp);
		applyOffset();
	}

	public void setBehindOffsetRes(int resId) {
		setBehindOffset(getResources().getDimensionPixelSize(resId));
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(Drawable d) {
		mShadowDrawable = d;
		invalidate();
	}

	public void setFadeDegree(float f) {
		mFadeDegree = f;
		applyOffset();
	}

	public void setBehindScrollScale(float f) {
		mBehindScrollScale = f;
		applyOffset();
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void showMenu() {
		mMenuShowing = true;
		mOffset = behindWidth();
		applyOffset();
	}

	public void showContent() {
		mMenuShowing = false;
		mOffset = 0;
		applyOffset();
	}

	public void toggle() {
		if (mMenuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	private int behindWidth() {
		int w = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		return Math.max(0, w - mBehindOffset);
	}

	private void applyOffset() {
		int width = behindWidth();
		if (mMenuShowing && !mDragging) {
			mOffset = width;
		}
		float open = width == 0 ? 0 : mOffset / width;
		mAbove.setTranslationX(mOffset);
		mBehind.setTranslationX(-(width - mOffset) * mBehindScrollScale);
		mBehind.setAlpha(1 - mFadeDegree * (1 - open));
		mBehind.setVisibility(mOffset > 0 ? VISIBLE : INVISIBLE);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		applyOffset();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mTouchModeAbove == TOUCHMODE_NONE && !mMenuShowing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownOffset = mOffset;
			mDragging = false;
			// With the menu open, a touch on the content closes it.
			return mMenuShowing && onContent(ev.getX());
		case MotionEvent.ACTION_MOVE:
			if (mTouchModeAbove != TOUCHMODE_NONE && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mTouchModeAbove != TOUCHMODE_NONE) {
				mDragging = true;
				mOffset = Math.max(0, Math.min(behindWidth(), mDownOffset + ev.getX() - mDownX));
				applyOffset();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean dragged = mDragging;
			mDragging = false;
			if (dragged) {
				if (mOffset > behindWidth() / 2f) {
					showMenu();
				} else {
					showContent();
				}
			} else if (mMenuShowing) {
				showContent();
			}
			return true;
		default:
			return true;
		}
	}

	private boolean onContent(float x) {
		float left = mAbove.getLeft() + mAbove.getTranslationX();
		return x >= left && x < left + mAbove.getWidth();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mShadowDrawable != null && mOffset > 0) {
			int edge = (int) (mAbove.getLeft() + mAbove.getTranslationX());
			mShadowDrawable.setBounds(edge - mShadowWidth, 0, edge, getHeight());
			mShadowDrawable.draw(canvas);
		}
	}
}
