package com.soltetix.w22androidapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * ListView that asks its listener to refresh when pulled down at the top and to load more when
 * scrolled to its end. A footer spinner shows while loading more; there is no header row, so the
 * positions handed to item clicks are the adapter's own.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();

		void onLoadMore();
	}

	/** How far (px) a pull from the top must travel before it counts as a refresh. */
	private static final int PULL_DISTANCE = 80;
	private OnRefreshListener mListener;
	private ProgressBar mFooter;
	private boolean isRefreshing;
	private boolean isLoadingMore;
	private float downY = -1;

	public RefreshListView(Context context) {
		super(context);
		init(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mFooter = new ProgressBar(context);
		mFooter.setVisibility(View.GONE);
		addFooterView(mFooter, null, false);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/** Ends a refresh or a load-more, whichever ran; both may start again afterwards. */
	public void onRefreshComplete(boolean success) {
		isRefreshing = false;
		isLoadingMore = false;
		mFooter.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			if (downY >= 0 && ev.getY() - downY > PULL_DISTANCE && !isRefreshing && !isLoadingMore
					&& mListener != null) {
				isRefreshing = true;
				mListener.onRefresh();
			}
			downY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1 && !isLoadingMore
				&& !isRefreshing && mListener != null && getCount() > getFooterViewsCount()) {
			isLoadingMore = true;
			mFooter.setVisibility(View.VISIBLE);
			mListener.onLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
