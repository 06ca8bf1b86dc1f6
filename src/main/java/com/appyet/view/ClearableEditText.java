/*
 * An EditText whose clear icon is a compound drawable on the chosen side. onTouchEvent consumes a
 * finger lift inside the icon area and calls clearText, and passes every other touch on to
 * EditText. The icon's bounds are set once from its intrinsic size, and isOnClearIcon measures the
 * hit area from them.
 */
package com.appyet.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.paul.waiganjo.kikuyu.gospel.songs.app.R;

/**
 * A text field with a clear icon on the left or right; tapping the icon empties the field and
 * tells the listener.
 */
public class ClearableEditText extends EditText {

	public enum Location {
		LEFT, RIGHT
	}

	public interface Listener {
		void didClearText();
	}

	public Location location = Location.RIGHT;
	public Listener listener;
	public final Drawable clearIcon;

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		clearIcon = getResources().getDrawable(R.drawable.ic_clear);
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
		setClearIconLocation(location);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void setClearIconLocation(Location location) {
		this.location = location;
		setCompoundDrawables(location == Location.LEFT ? clearIcon : null, null,
				location == Location.RIGHT ? clearIcon : null, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && isOnClearIcon(event.getX())) {
			clearText();
			return true;
		}
		return super.onTouchEvent(event);
	}

	public boolean isOnClearIcon(float x) {
		// The hit area is icon width plus left padding, measured from the matching edge. With a
		// 48-pixel icon, 16 padding and a 300-wide view, RIGHT catches x from 236 up and LEFT
		// catches x up to 64.
		int width = clearIcon.getBounds().width() + getPaddingLeft();
		return location == Location.LEFT ? x <= width : x >= getWidth() - width;
	}

	public void clearText() {
		setText("");
		if (listener != null) {
			listener.didClearText();
		}
	}
}
