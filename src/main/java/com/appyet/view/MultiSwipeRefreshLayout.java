package com.appyet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A swipe refresh layout whose swipe starts only when none of the given children can scroll up.
 */
public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {
	public int[] swipeableChildren = new int[0];

	public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSwipeableChildren(int... ids) {
		swipeableChildren = ids;
	}

	@Override
	public boolean canChildScrollUp() {
		for (int id : swipeableChildren) {
			View view = findViewById(id);
			if (view != null && view.isShown() && view.canScrollVertically(-1)) {
				return true;
			}
		}
		return false;
	}
}
