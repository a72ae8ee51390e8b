/*
 * Keeps a copy of the current group's header pinned over the top of the expandable list. onScroll
 * and onLayout both call configureHeaderView, which finds the group at the first visible row, asks
 * the adapter for state 0, 1 or 2, and sets the header's position, alpha and mHeaderVisible.
 * dispatchDraw then paints the header above the rows. A group click and a release on the pinned
 * header both go through toggleGroup, which reports the new status to the adapter: 1 for unfolded,
 * 0 for folded.
 */
package com.soltetix.w22androidapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView whose group header stays pinned at the top while that group's children
 * scroll under it. The adapter says per row whether the pinned header is hidden (0), shown (1) or
 * pushed up by the next group (2); a tap on the pinned header folds or unfolds its group.
 */
public class IphoneTreeView extends ExpandableListView implements AbsListView.OnScrollListener,
		ExpandableListView.OnGroupClickListener {

	/**
	 * getTreeHeaderState must return 0, 1 or 2. Any other value leaves mHeaderVisible as it was,
	 * because the switch has no default. configureTreeHeader receives an alpha from 0 to 255.
	 */
	public interface IphoneTreeHeaderAdapter {
		int getTreeHeaderState(int groupPosition, int childPosition);

		void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha);

		void onHeadViewClick(int groupPosition, int status);

		int getHeadViewClickStatus(int groupPosition);
	}

	private static final int MAX_ALPHA = 255;
	private IphoneTreeHeaderAdapter mAdapter;
	private View mHeaderView;
	/**
	 * Written only by configureHeaderView; read by dispatchDraw and onTouchEvent.
	 */
	private boolean mHeaderVisible;
	private int mHeaderWidth;
	private int mHeaderHeight;

	public IphoneTreeView(Context context) {
		super(context);
		init();
	}

	public IphoneTreeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public IphoneTreeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOnScrollListener(this);
		setOnGroupClickListener(this);
	}

	/**
	 * MATCH_PARENT width with WRAP_CONTENT height lets measureChild size the header to the list's
	 * width. requestLayout runs onMeasure and onLayout, which size and place it. The fading edge
	 * length is set to zero for a non-null header.
	 */
	public void setHeaderView(View view) {
		mHeaderView = view;
		if (view != null) {
			view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		// The list adapter itself is kept as the header adapter. An adapter that does not
		// implement IphoneTreeHeaderAdapter throws ClassCastException here.
		mAdapter = (IphoneTreeHeaderAdapter) adapter;
	}

	/** Records the given header status for every group now unfolded. */
	public void setGroupClickStatus(int status) {
		if (mAdapter == null) {
			return;
		}
		int count = getExpandableListAdapter().getGroupCount();
		for (int i = 0; i < count; i++) {
			if (isGroupExpanded(i)) {
				mAdapter.onHeadViewClick(i, status);
			}
		}
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// Returning true consumes the click, so the list's own expand/collapse does not run after
		// toggleGroup and undo its change.
		toggleGroup(groupPosition);
		return true;
	}

	private void toggleGroup(int groupPosition) {
		if (isGroupExpanded(groupPosition)) {
			collapseGroup(groupPosition);
			if (mAdapter != null) {
				mAdapter.onHeadViewClick(groupPosition, 0);
			}
		} else {
			expandGroup(groupPosition);
			if (mAdapter != null) {
				mAdapter.onHeadViewClick(groupPosition, 1);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// The header is measured with the list's own specs, so its width follows the list's
			// width.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderWidth = mHeaderView.getMeasuredWidth();
			mHeaderHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			// The header is first placed at the top; configureHeaderView may then shift it for
			// state 2.
			mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
			configureHeaderView();
		}
	}

	private void configureHeaderView() {
		if (mHeaderView == null || mAdapter == null || getExpandableListAdapter().getGroupCount() == 0) {
			mHeaderVisible = false;
			return;
		}
		// child is -1 when the first visible row is a group row.
		long packed = getExpandableListPosition(getFirstVisiblePosition());
		int group = getPackedPositionGroup(packed);
		int child = getPackedPositionChild(packed);
		// group is negative when the first visible position is neither a group nor a child row.
		if (group < 0) {
			mHeaderVisible = false;
			return;
		}
		switch (mAdapter.getTreeHeaderState(group, child)) {
		case 0:
			mHeaderVisible = false;
			break;
		case 1:
			mAdapter.configureTreeHeader(mHeaderView, group, child, MAX_ALPHA);
			// The header is re-laid out only when it has actually moved, so steady scrolling does
			// not lay it out on every frame.
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
			}
			mHeaderVisible = true;
			break;
		case 2:
			View first = getChildAt(0);
			int y = 0;
			int alpha = MAX_ALPHA;
			// In state 2 the next group's row pushes the header up. With a 60 px header and a
			// first-row bottom at 45, y = -15 and alpha = 255 * 45 / 60 = 191. Math.max avoids
			// dividing by zero for a zero-height header.
			if (first != null && first.getBottom() < mHeaderHeight) {
				y = first.getBottom() - mHeaderHeight;
				alpha = MAX_ALPHA * (mHeaderHeight + y) / Math.max(mHeaderHeight, 1);
			}
			mAdapter.configureTreeHeader(mHeaderView, group, child, alpha);
			if (mHeaderView.getTop() != y) {
				mHeaderView.layout(0, y, mHeaderWidth, mHeaderHeight + y);
			}
			mHeaderVisible = true;
			break;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible) {
			// Drawn after the rows so that it covers them.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Only a release inside the header's current bounds toggles the group. The down and move
		// events of that tap, and every other event, still go to the list.
		if (mHeaderVisible && ev.getAction() == MotionEvent.ACTION_UP && ev.getY() <= mHeaderView.getBottom()
				&& ev.getX() <= mHeaderWidth) {
			int group = getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
			if (group >= 0) {
				toggleGroup(group);
				// setSelectedGroup brings that group's row to the top of the list after the
				// toggle.
				setSelectedGroup(group);
				return true;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The header is re-evaluated on every scroll callback, so its position and fade follow the
		// rows.
		configureHeaderView();
	}
}
