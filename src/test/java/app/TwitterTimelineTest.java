/*
 * Exercises the Twitter timeline fragment, opened from the main screen, against the stub Twitter
 * API. It covers refreshing after the server is stopped and restarted, failures from a bad
 * timeline value or an unknown timeline type, the tweet style and title colour under a dark theme,
 * and toolbar hiding while scrolling. Tests that change module metadata or the theme do so before
 * openTwitter.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.paul.waiganjo.kikuyu.gospel.songs.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import stubs.twitter.TwitterApiServer;

public class TwitterTimelineTest extends TwitterTestBase {

	@Test
	public void refreshByMenuAndBySwipe() throws Exception {
		openTwitter();
		waitUntil(() -> timeline.adapter != null && timeline.adapter.getCount() == 4);
		// With the server stopped the menu refresh fails, which must leave the empty view shown
		// and the list hidden.
		twitter.stop();
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		waitUntil(() -> timeline.emptyView.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, timeline.listView.getVisibility());

		// The restarted server may listen on another port, so the base URL preference is written
		// again.
		twitter = TwitterApiServer.start(0);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("TWITTER_API_BASE_URL", twitter.getBaseUrl()).commit();
		SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_container);
		long t = SystemClock.uptimeMillis();
		// Thirteen events are sent: down at y 0, a move every 100 pixels, and up at y 1200; the
		// swipe layout must be refreshing afterwards.
		for (int y = 0; y <= 1200; y += 100) {
			swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, y == 0 ? MotionEvent.ACTION_DOWN : y == 1200 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 200, 200 + y, 0));
		}
		assertTrue(swipe.isRefreshing());
		// The spinner's view animation, which ends by calling the refresh listener, is not drawn here.
		Field spinnerEnd = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
		// setAccessible lets the reflective read reach the field regardless of its access
		// modifier.
		spinnerEnd.setAccessible(true);
		((Animation.AnimationListener) spinnerEnd.get(swipe)).onAnimationEnd(null);
		waitUntil(() -> !swipe.isRefreshing());
		assertEquals(View.VISIBLE, timeline.listView.getVisibility());
		assertEquals(View.GONE, timeline.emptyView.getVisibility());
		assertEquals(4, timeline.adapter.getCount());
	}

	@Test
	public void failingTimelineShowsTheEmptyView() throws Exception {
		// With this value the timeline load fails.
		metadata("TimelineTypeValue1", "nobody_here");
		openTwitter();
		waitUntil(() -> timeline.emptyView.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, timeline.listView.getVisibility());
	}

	@Test
	public void unknownTimelineTypeShowsTheErrorToast() throws Exception {
		metadata("TimelineType", "Likes");
		openTwitter();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.standard_error_message), ShadowToast.getTextOfLatestToast());
		// No adapter is built for an unsupported type.
		assertNull(timeline.adapter);
	}

	@Test
	public void darkThemePicksTheDarkStyleAndTitleTakesTheContrastColour() throws Exception {
		app.themeManager.theme.IsDark = true;
		openTwitter();
		waitUntil(() -> timeline.adapter != null);
		assertEquals(com.twitter.sdk.android.R.style.tw__TweetDarkStyle, timeline.adapter.getViewStyle());
		Spanned title = (Spanned) main.getSupportActionBar().getTitle();
		assertEquals("Twitter", title.toString());
		// The span over all seven characters of "Twitter" must be white, the contrast colour for
		// the dark theme.
		assertEquals(Color.WHITE, title.getSpans(0, 7, ForegroundColorSpan.class)[0].getForegroundColor());
	}

	@Test
	public void scrollingUpHidesAndDownShowsTheToolbar() throws Exception {
		openTwitter();
		// Hiding on UP is checked at once.
		timeline.onUpOrCancelMotionEvent(ScrollState.UP);
		assertFalse(main.isToolbarShown());
		timeline.onUpOrCancelMotionEvent(ScrollState.DOWN);
		// Showing the toolbar after DOWN is checked only once the main looper has run its pending
		// work.
		ShadowLooper.idleMainLooper();
		assertTrue(main.isToolbarShown());
		// The forum pages' bar stays hidden for a module without pages.
		assertFalse(main.bottomBar.isShown());
	}
}
