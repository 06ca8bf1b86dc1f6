// Stand-in for the badgeview library's QBadgeView: a small working replacement, a TextView badge drawn over its target.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The flag is only stored, so this stub never draws a shadow. The badgeview library's QBadgeView
 * draws one by default.
 */
public class QBadgeView extends TextView implements Badge {
    private final GradientDrawable mBackground = new GradientDrawable();
    private boolean mShowShadow = true;
    private int mOffsetX;
    private int mOffsetY;

    public QBadgeView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        mBackground.setCornerRadius(dp(100));
        mBackground.setColor(Color.RED);
        setBackground(mBackground);
        setVisibility(GONE);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    public Badge bindTarget(View target) {
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        if (target == null) return this;
        int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(wrap, wrap, Gravity.TOP | Gravity.END);
        lp.setMargins(0, mOffsetY, mOffsetX, 0);
        if (target instanceof FrameLayout) {
            // A FrameLayout target draws the badge over its content as its last child.
            ((FrameLayout) target).addView(this, lp);
        } else if (target.getParent() instanceof ViewGroup) {
            // Any other view is wrapped in a FrameLayout that takes its place, layout rules and id
            // in the parent, and the badge is drawn over it.
            ViewGroup parent = (ViewGroup) target.getParent();
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams targetLp = target.getLayoutParams();
            parent.removeView(target);
            FrameLayout frame = new FrameLayout(getContext());
            frame.setId(target.getId());
            frame.addView(target, new FrameLayout.LayoutParams(wrap, wrap));
            frame.addView(this, lp);
            parent.addView(frame, index, targetLp);
        }
        return this;
    }

    @Override
    public Badge setBadgeText(String text) {
        setText(text == null ? "" : text);
        setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
        return this;
    }

    @Override
    public String getBadgeText() {
        return getText().toString();
    }

    @Override
    public Badge setBadgeTextSize(float size, boolean isSpValue) {
        setTextSize(isSpValue ? TypedValue.COMPLEX_UNIT_SP : TypedValue.COMPLEX_UNIT_PX, size);
        return this;
    }

    @Override
    public Badge setBadgeTextColor(int color) {
        setTextColor(color);
        return this;
    }

    @Override
    public Badge setBadgeBackgroundColor(int color) {
        mBackground.setColor(color);
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgePadding(float padding, boolean isDpValue) {
        int px = (int) (isDpValue ? dp(padding) : padding);
        setPadding(px, px, px, px);
        return this;
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        mOffsetX = (int) (isDpValue ? dp(offsetX) : offsetX);
        mOffsetY = (int) (isDpValue ? dp(offsetY) : offsetY);
        if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) getLayoutParams()).setMargins(0, mOffsetY, mOffsetX, 0);
            requestLayout();
        }
        return this;
    }

    /**
     * Only the flag is saved here and nothing reads it. The library's QBadgeView uses it to draw
     * or drop the badge's shadow.
     */
    @Override
    public Badge setShowShadow(boolean showShadow) {
        mShowShadow = showShadow;
        return this;
    }

    /**
     * The animate argument is ignored, so the badge just goes GONE. The library's QBadgeView can
     * play an animated hide when animate is true.
     */
    @Override
    public void hide(boolean animate) {
        setVisibility(GONE);
    }
}
