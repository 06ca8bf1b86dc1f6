package com.appyet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The bar of page buttons at the bottom of the main screen. While the shown module has no pages
 * (enabled false), show() keeps it hidden.
 */
public class BottomBar extends LinearLayout {

	public BottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void show() {
		setVisibility(isEnabled() ? View.VISIBLE : View.GONE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
