/*
 * Runs one test per forum display mode, reaching each mode the way a user does: browsing from the
 * main screen, submitting a query in the list's search view and opening the search activity that
 * starts, picking a page for the modes with no argument, or opening a user's profile and clicking
 * a mode button. Each parameter row gives the mode, its argument, the expected leading row ids and
 * the row count. A count of zero means the rows string is the expected toast text and the empty
 * view must be visible.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumProfileActivity;
import com.appyet.activity.forum.ForumSearchActivity;
import com.paul.waiganjo.kikuyu.gospel.songs.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collection;

import app.core.common.enums.DisplayMode;
import app.forum.ForumTopicFragment;

/**
 * Each display mode reached the way a user reaches it: the first rows it shows (topic ids, forum
 * rows as F+id), how many, and whether a footer waits for more.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ForumTopicModesTest extends ForumTestBase {

	/**
	 * The name pattern includes the argument, so the two RepliedBy rows get different test names.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0} {1}")
	public static Collection<Object[]> modes() {
		return Arrays.asList(new Object[][] {
				{DisplayMode.Browse, "", "128,126,127,125,124,123", 23},
				{DisplayMode.Subscribed, "", "F2,F3,201,105,101,126", 6},
				{DisplayMode.Unread, "", "203,125,201,124,123,122,121,120,119", 20},
				{DisplayMode.Timeline, "", "203,125,201,124,123,122,121,128,120", 20},
				{DisplayMode.Participated, "njeri", "201,124,123,122,120,119,118,302", 20},
				{DisplayMode.StartedBy, "njeri", "201,123,119,302,115,111,107,103", 8},
				{DisplayMode.RepliedBy, "njeri", "124,122,120,118,116,114,112,110,301,108,106,104,102", 13},
				{DisplayMode.RepliedBy, "nobody", "User not found", 0},
				{DisplayMode.Search, "praise funeral", "115", 1}});
	}

	public final DisplayMode mode;
	public final String arg;
	public final String rows;
	public final int count;

	public ForumTopicModesTest(DisplayMode mode, String arg, String rows, int count) {
		this.mode = mode;
		this.arg = arg;
		this.rows = rows;
		this.count = count;
	}

	@Test
	public void listsTheModesTopics() throws Exception {
		// The session for module 1 is opened before signing in.
		app.forumManager.getForumSession(1);
		app.forumManager.signIn("wanjiru", "wanjiru-pass");
		ForumTopicFragment l;
		if (mode == DisplayMode.Browse) {
			l = ForumTopicListTest.browse(startMain());
		} else if (mode == DisplayMode.Search) {
			MainActivity a = startMain();
			ForumTopicListTest.list(a, R.id.main_content).searchView.setQuery(arg, true);
			Intent search = shadowOf(a).getNextStartedActivity();
			l = ForumTopicListTest.list(Robolectric.buildActivity(ForumSearchActivity.class, search).setup().get(),
					R.id.fragment_container);
		} else if (arg.isEmpty()) {
			// Slot 0 holds null so the indexes start at 1: Timeline gives page 1, Unread 2,
			// Subscribed 3.
			int page = Arrays.asList(null, DisplayMode.Timeline, DisplayMode.Unread, DisplayMode.Subscribed).indexOf(mode);
			l = ForumTopicListTest.page(startMain(), page);
		} else {
			Intent profile = new Intent(app, ForumProfileActivity.class).putExtra("ARG_MODULE_ID", 1L)
					.putExtra("ARG_USER_NAME", arg);
			ForumProfileActivity a = Robolectric.buildActivity(ForumProfileActivity.class, profile).setup().get();
			// The button is picked by the mode's index in the parallel list, e.g. RepliedBy is
			// index 1 and clicks R.id.mode_replied.
			a.findViewById(new int[] {R.id.mode_started, R.id.mode_replied, R.id.mode_participated}[
					Arrays.asList(DisplayMode.StartedBy, DisplayMode.RepliedBy, DisplayMode.Participated).indexOf(mode)])
					.performClick();
			// The click swaps the list fragment later, so this waits until the hosted fragment
			// reports the chosen mode before reading it.
			waitUntil(() -> ForumTopicModesTest.this.mode
					== ((ForumTopicFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).displayMode);
			l = ForumTopicListTest.list(a, R.id.fragment_container);
		}
		assertEquals(mode, l.displayMode);
		// Only the "nobody" RepliedBy row has a count of zero; its expected toast is "User not
		// found".
		if (count == 0) {
			assertEquals(rows, ShadowToast.getTextOfLatestToast());
			assertEquals(View.VISIBLE, l.emptyView.getVisibility());
			return;
		}
		// Only the leading part of the ids string is compared, so a row lists just the first few
		// rows, e.g. six of Browse's 23.
		assertEquals(rows, ForumTopicListTest.ids(l).substring(0, rows.length()));
		assertEquals(count, l.adapter.getCount());
		// A footer is expected only from 20 rows up: Browse with 23 and Unread with 20 expect one,
		// Subscribed with 6 expects none.
		assertEquals(count >= 20 ? 1 : 0, l.listView.getFooterViewsCount());
	}
}
