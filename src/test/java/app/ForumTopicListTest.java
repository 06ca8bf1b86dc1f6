/*
 * Robolectric tests for the forum topic lists on the main activity: the start page at bottom-bar
 * index 1, the subscriptions page at index 3, and forum lists reached by browsing from index 0.
 * The static helpers locate a topic list once its load task has finished, change pages, render the
 * adapter as an id string, open context menus and wait out reloads. Tests change server.data or
 * sign in before a load or between loads, then compare ids or row views. The rows are rebuilt
 * through the adapter, so they show the current session state.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumNewTopicActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.paul.waiganjo.kikuyu.gospel.songs.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.TimeZone;

import app.core.common.enums.DisplayMode;
import app.core.data.forum.ForumListItem;
import app.core.helper.AsyncTaskBase.TaskStatus;
import app.core.util.DateFormatter;
import app.forum.ForumBrowseFragment;
import app.forum.ForumThreadFragment;
import app.forum.ForumTopicFragment;
import app.twitter.TwitterTimelineFragment;

public class ForumTopicListTest extends ForumTestBase {

	/** The topic list a screen shows (directly or in its host), once its first load is done. */
	public static ForumTopicFragment list(FragmentActivity a, int containerId) throws Exception {
		// A one-element array lets the polling lambda hand back the fragment it found.
		Fragment[] f = {null};
		waitUntil(() -> {
			Fragment c = a.getSupportFragmentManager().findFragmentById(containerId);
			// The container may hold the topic list itself or a host fragment that holds it; an
			// empty container just keeps the poll going.
			f[0] = c instanceof ForumTopicFragment ? c : c == null ? null : find(c, ForumTopicFragment.class);
			// loadTask is null until the first load starts, so it is checked before its status.
			return f[0] != null && ((ForumTopicFragment) f[0]).loadTask != null
					&& ((ForumTopicFragment) f[0]).loadTask.getStatus() == TaskStatus.FINISHED;
		});
		return (ForumTopicFragment) f[0];
	}

	public static ForumTopicFragment page(MainActivity a, int page) throws Exception {
		// The bottom-bar child index picks the page, and list waits for that page's first load.
		a.bottomBar.getChildAt(page).performClick();
		return list(a, R.id.main_content);
	}

	/** Forums page, then General, then Praise songs (forum 2). */
	public static ForumTopicFragment browse(MainActivity a) throws Exception {
		a.bottomBar.getChildAt(0).performClick();
		// Each round waits for a browse fragment whose forums have loaded, taps row 0, then waits
		// for the container to change, so the second round runs on the forum the first one opened.
		for (int i = 0; i < 2; i++) {
			waitUntil(() -> a.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof ForumBrowseFragment
					&& ((ForumBrowseFragment) a.getSupportFragmentManager().findFragmentById(R.id.main_content)).allForums != null);
			ForumBrowseFragment b = (ForumBrowseFragment) a.getSupportFragmentManager().findFragmentById(R.id.main_content);
			b.listView.performItemClick(null, 0, 0);
			waitUntil(() -> a.getSupportFragmentManager().findFragmentById(R.id.main_content) != b);
		}
		return list(a, R.id.main_content);
	}

	public static String ids(ForumTopicFragment l) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < l.adapter.getCount(); i++) {
			ForumListItem item = l.adapter.getItem(i);
			// Forum rows render as "F" plus the forum id, so forum 2 followed by topic 201 gives
			// "F2,201".
			out.append(out.length() > 0 ? "," : "").append(item.topicId == null ? "F" + item.forumId : item.topicId);
		}
		return out.toString();
	}

	public void signIn(String name) throws Exception {
		app.forumManager.getForumSession(1);
		// The server's passwords are the user name plus "-pass"; the assertion makes a failed
		// sign-in stop the test.
		assertTrue(app.forumManager.signIn(name, name + "-pass").success);
	}

	/** Long-presses the row at an adapter position and returns the context menu shown. */
	public static AlertDialog contextMenu(ForumTopicFragment l, int position) {
		// Selecting the position lays the row out, and the child index is the position plus the
		// headers minus the first visible position; for example, position 2 with one header and
		// row 0 first gives child 3.
		l.listView.setSelection(position);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		l.listView.showContextMenuForChild(l.listView.getChildAt(position + l.headerCount - l.listView.getFirstVisiblePosition()));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	public static void waitIdle(ForumTopicFragment l) throws Exception {
		// The pause gives a load that was just triggered time to start; without it, the earlier
		// finished task could pass the wait at once.
		Thread.sleep(300);
		waitUntil(() -> !l.loading && l.loadTask.getStatus() == TaskStatus.FINISHED);
	}

	@Test
	public void startShowsForumPagesAndMenuSwitchesModule() throws Exception {
		MainActivity a = startMain();
		// There are five bottom tabs, and the start page shows in Timeline mode.
		assertEquals(5, a.bottomBar.getChildCount());
		assertEquals("Latest", ((TextView) a.bottomBar.getChildAt(1)).getText().toString());
		assertEquals(DisplayMode.Timeline, list(a, R.id.main_content).displayMode);
		// Options item 2 switches to the Twitter module, which hides the bottom bar, and item 1
		// brings the forum pages back.
		assertEquals("Twitter", shadowOf(a).getOptionsMenu().findItem(2).getTitle().toString());
		shadowOf(a).clickMenuItem(2);
		waitUntil(() -> a.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof TwitterTimelineFragment);
		assertEquals(View.GONE, a.bottomBar.getVisibility());
		shadowOf(a).clickMenuItem(1);
		assertEquals(View.VISIBLE, a.bottomBar.getVisibility());
		assertEquals(DisplayMode.Timeline, list(a, R.id.main_content).displayMode);
	}

	@Test
	public void scrollingToTheEndLoadsNextPageUntilShortPage() throws Exception {
		ForumTopicFragment l = list(startMain(), R.id.main_content);
		// The first page has 20 topics and a footer; the second page adds 12, making 32, and as a
		// short page it ends paging and removes the footer.
		assertEquals(20, l.adapter.getCount());
		assertEquals(1, l.listView.getFooterViewsCount());
		l.listView.setSelection(l.listView.getCount() - 1);
		waitUntil(() -> l.adapter.getCount() > 20 && !l.loading);
		assertEquals(32, l.adapter.getCount());
		assertEquals("126", l.adapter.getItem(31).topicId);
		assertFalse(l.canLoadMore);
		assertEquals(0, l.listView.getFooterViewsCount());
		// After a refresh, scrolling again gives 32 rather than 44, so the refresh replaced the
		// list instead of adding to it.
		l.onRefresh();
		waitIdle(l);
		assertEquals(1, l.listView.getFooterViewsCount());
		l.listView.setSelection(l.listView.getCount() - 1);
		waitUntil(() -> l.adapter.getCount() == 32 && !l.loading);
	}

	@Test
	public void aFailedPageLetsScrollingLoadItAgainAfterTheListReturns() throws Exception {
		MainActivity a = startMain();
		ForumTopicFragment l = list(a, R.id.main_content);
		Object firstTask = l.loadTask;
		// The failed page must not stop later loads: after opening a thread and coming back,
		// scrolling to the end still reaches 32.
		server.data.topics.add(null); // the server fails the next page
		l.listView.setSelection(l.listView.getCount() - 1);
		waitUntil(() -> l.loadTask != firstTask && l.loadTask.getStatus() == TaskStatus.FINISHED);
		server.data.topics.remove(null);
		l.listView.performItemClick(null, 1 + l.headerCount, 0);
		waitUntil(() -> a.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof ForumThreadFragment);
		a.onBackPressed();
		waitUntil(() -> l.listView.isAttachedToWindow() && l.listView.getVisibility() == View.VISIBLE);
		l.listView.setSelection(l.listView.getCount() - 1);
		waitUntil(() -> l.adapter.getCount() == 32);
	}

	@Test
	public void whiteActionBarGetsGreyIcons() throws Exception {
		app.themeManager.getTheme().ActionBarBgColor = "#FFFFFF";
		MainActivity a = startMain();
		list(a, R.id.main_content);
		assertTint(shadowOf(a).getOptionsMenu(), R.color.grey600, R.id.menu_refresh, R.id.menu_new_thread, R.id.menu_search);
	}

	@Test
	public void swipeAndMenuRefreshReloadSubscribedForumsAndTopics() throws Exception {
		signIn("wanjiru");
		MainActivity a = startMain();
		// For wanjiru, page 3 lists subscribed forums first and then subscribed topics.
		ForumTopicFragment l = page(a, 3);
		assertEquals("F2,F3,201,105,101,126", ids(l));
		// The new forum 4 appears after F3 and topic 302 after 201 once a swipe refresh runs;
		// removing forum 2 and refreshing from the menu drops F2.
		server.data.users.get(0).subscribedForums.add("4");
		server.data.users.get(0).subscribedTopics.add("302");
		l.onRefresh();
		waitIdle(l);
		assertEquals("F2,F3,F4,201,302,105,101,126", ids(l));
		server.data.users.get(0).subscribedForums.remove("2");
		shadowOf(a).clickMenuItem(R.id.menu_refresh);
		waitIdle(l);
		assertEquals("F3,F4,201,302,105,101,126", ids(l));
	}

	@Test
	public void tapTopicSelectsItAndOpensThread() throws Exception {
		MainActivity a = startMain();
		ForumTopicFragment l = list(a, R.id.main_content);
		// Adapter item 1 is topic 125; it is stored as the session's selected item at once, and
		// the thread opens as one back-stack entry on the activity.
		l.listView.performItemClick(null, 1 + l.headerCount, 0);
		assertEquals("125", app.forumSession.selectedItem.topicId);
		waitUntil(() -> a.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof ForumThreadFragment);
		assertEquals(1, a.getSupportFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void tappingTheLoadingFooterKeepsTheList() throws Exception {
		MainActivity a = startMain();
		ForumTopicFragment l = list(a, R.id.main_content);
		// Tapping the footer opens nothing: the list stays in its host and the back stack stays
		// empty.
		tap(l.listView, l.footerView);
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.main_content).getChildFragmentManager().getFragments().contains(l));
		assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void tapForumRowOpensTopicsOrBrowserOnHostBackStackAndBackPopsIt() throws Exception {
		// Subscribing to forum 1 before signing in makes page 3 begin with F1,F2,F3, which is
		// exactly the first 8 characters.
		server.data.users.get(0).subscribedForums.add("1");
		signIn("wanjiru");
		MainActivity a = startMain();
		ForumTopicFragment l = page(a, 3);
		Fragment host = l.getParentFragment();
		assertEquals("F1,F2,F3", ids(l).substring(0, 8));
		// General is a category, Praise songs a leaf, Lyrics requests has a sub-forum
		String[] frames = {"forum_browse_root_frame", "forum_topic_root_frame", "forum_browse_root_frame"};
		for (int i = 0; i < 3; i++) {
			l.listView.performItemClick(null, i + l.headerCount, 0);
			// Each forum row opens on the host's own back stack, so back pops it without finishing
			// the activity, and only the final back finishes it.
			waitUntil(() -> host.getChildFragmentManager().getBackStackEntryCount() == 1);
			int frame = a.getResources().getIdentifier(frames[i], "id", a.getPackageName());
			Fragment opened = host.getChildFragmentManager().findFragmentById(frame);
			assertEquals(i == 1 ? ForumTopicFragment.class : ForumBrowseFragment.class, opened.getClass());
			// The topic list stores the forum id under ARG_FORUM_ID and the browser under ForumId;
			// rows 0 to 2 are forums 1 to 3.
			assertEquals(String.valueOf(i + 1), i == 1 ? ((ForumTopicFragment) opened).getArguments().getString("ARG_FORUM_ID")
					: opened.getArguments().getString("ForumId"));
			a.onBackPressed();
			waitUntil(() -> host.getChildFragmentManager().getBackStackEntryCount() == 0);
			assertFalse(a.isFinishing());
		}
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void contextMenuTogglesSubscriptionAndToastsServerMessage() throws Exception {
		signIn("wanjiru");
		ForumTopicFragment l = page(startMain(), 3);
		// A signed-in user gets five entries, and the first toggles subscription; position 2 is
		// topic 201, so it is unsubscribed on the server, in the item and in its row icon.
		AlertDialog menu = contextMenu(l, 2);
		assertEquals(5, menu.getListView().getAdapter().getCount());
		menu.getListView().performItemClick(null, 0, 0);
		waitUntil(() -> !server.data.users.get(0).subscribedTopics.contains("201"));
		assertFalse(l.adapter.getItem(2).isSubscribed);
		assertEquals(View.GONE, l.listView.getChildAt(2 + l.headerCount - l.listView.getFirstVisiblePosition())
				.findViewById(R.id.subscribe_icon).getVisibility());
		// Topic 105 at position 3 is deleted before the same action, so the server's error comes
		// back as a toast.
		server.data.topics.remove(server.data.topic("105"));
		contextMenu(l, 3).getListView().performItemClick(null, 0, 0);
		waitUntil(() -> "Topic not found".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void contextMenuSharesTitleAndTopicUrl() throws Exception {
		MainActivity a = startMain();
		AlertDialog menu = contextMenu(list(a, R.id.main_content), 0);
		// a guest is not offered Subscribe
		assertEquals(4, menu.getListView().getAdapter().getCount());
		menu.getListView().performItemClick(null, 0, 0);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Lyrics for a Kikuyu Christmas song\n\n" + server.getUrl().replace("/xmlrpc", "/topic/203"),
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void newThreadSendsGuestToSignInAndPostsForSignedInUser() throws Exception {
		MainActivity a = startMain();
		// The new-thread item is hidden on the start page and shown in a forum's list; a guest
		// tapping the button is sent to sign in.
		assertFalse(shadowOf(a).getOptionsMenu().findItem(R.id.menu_new_thread).isVisible());
		ForumTopicFragment l = browse(a);
		assertTrue(shadowOf(a).getOptionsMenu().findItem(R.id.menu_new_thread).isVisible());
		l.floatingButton.performClick();
		assertEquals(ForumSignInActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		signIn("kamau");
		shadowOf(a).clickMenuItem(R.id.menu_new_thread);
		Intent intent = shadowOf(a).getNextStartedActivity();
		// After signing in as kamau, the form is opened for forum 2; its result code 1, handed
		// back, makes the list reload with the new topic 303.
		assertEquals("2", intent.getStringExtra("ARG_FORUM_ID"));
		ForumNewTopicActivity form = Robolectric.buildActivity(ForumNewTopicActivity.class, intent).setup().get();
		((TextView) form.findViewById(R.id.subject)).setText("Mwathani ni mwega");
		((TextView) form.findViewById(R.id.message)).setText("Who knows the words?");
		form.findViewById(R.id.submit).performClick();
		waitUntil(form::isFinishing);
		assertEquals(1, shadowOf(form).getResultCode());
		shadowOf(a).receiveResult(intent, 1, null);
		waitIdle(l);
		assertTrue(ids(l).contains("303"));
	}

	@Test
	public void scrollingUpHidesBarsAndDownShowsThem() throws Exception {
		MainActivity a = startMain();
		ForumTopicFragment l = browse(a);
		// Scrolling up hides the toolbar, the bottom bar and the floating button, and scrolling
		// down shows them again.
		l.onUpOrCancelMotionEvent(ScrollState.UP);
		waitUntil(() -> !a.isToolbarShown());
		assertEquals(View.GONE, a.bottomBar.getVisibility());
		assertTrue(l.floatingButton.isHidden());
		l.onUpOrCancelMotionEvent(ScrollState.DOWN);
		waitUntil(a::isToolbarShown);
		assertEquals(View.VISIBLE, a.bottomBar.getVisibility());
		assertFalse(l.floatingButton.isHidden());
	}

	@Test
	public void firstPageSkipsDeletedPinnedTopics() throws Exception {
		server.data.topic("127").deleted = true;
		// With pinned topic 127 deleted, the list starts with these four ids, which fill exactly
		// 15 characters.
		assertEquals("128,126,125,124", ids(browse(startMain())).substring(0, 15));
	}

	public View row(ForumTopicFragment l, String topicId) {
		for (int i = 0; i < l.adapter.getCount(); i++) {
			if (topicId.equals(l.adapter.getItem(i).topicId)) {
				// A fresh view is built with no recycled view, so it reflects the item and session
				// as they are now; an id that is missing fails with that id.
				return l.adapter.getView(i, null, l.listView);
			}
		}
		throw new AssertionError(topicId);
	}

	public static int visible(View row, int id) {
		return row.findViewById(id).getVisibility();
	}

	@Test
	public void rowsShowAuthorFallbackIconsDatesAndBreakersByVisibleCounts() throws Exception {
		Date now = new Date();
		// The post date is set to now so that the row's time can be compared with
		// DateFormatter.formatTime.
		server.data.topic("121").postDate = now;
		ForumTopicFragment l = browse(startMain());
		View full = row(l, "108"), noReplies = row(l, "121");
		assertEquals("otieno", ((TextView) full.findViewById(R.id.topicauthor)).getText().toString());
		// VISIBLE is 0, so a sum of VISIBLE means all are visible
		assertEquals(View.VISIBLE, visible(full, R.id.breaker) + visible(full, R.id.breaker2) + visible(full, R.id.breaker3));
		// Topic 121 has no replies, so the first and third breakers and the reply count are hidden
		// while the second breaker shows.
		assertEquals(View.GONE, visible(noReplies, R.id.breaker));
		assertEquals(View.VISIBLE, visible(noReplies, R.id.breaker2));
		assertEquals(View.GONE, visible(noReplies, R.id.breaker3));
		assertEquals(View.GONE, visible(noReplies, R.id.reply_num));
		assertEquals(DateFormatter.formatTime(app, now, TimeZone.getDefault()),
				((TextView) noReplies.findViewById(R.id.topictime)).getText().toString());
		assertEquals(View.GONE, visible(noReplies, R.id.close));
		assertEquals(View.GONE, visible(noReplies, R.id.topic_sticky));
		// Topic 126 shows both the closed and sticky marks, and 128 shows the announcement mark.
		assertEquals(View.VISIBLE, visible(row(l, "126"), R.id.close) + visible(row(l, "126"), R.id.topic_sticky));
		assertEquals(View.VISIBLE, visible(row(l, "128"), R.id.topic_ann));
		ForumListItem item = l.adapter.getItem(5);
		// Without an author name the row falls back to the login name, and with neither it shows
		// an empty author.
		item.authorName = null;
		item.authorLoginName = "login";
		assertEquals("login", ((TextView) row(l, item.topicId).findViewById(R.id.topicauthor)).getText().toString());
		item.authorLoginName = null;
		assertEquals("", ((TextView) row(l, item.topicId).findViewById(R.id.topicauthor)).getText().toString());
	}

	@Test
	public void rowsOfInaccessibleForumsDimOnlyForSignedInUsersWithPermissions() throws Exception {
		// Forum 3 is inaccessible: a guest sees topic 201 in the normal title colour, njeri sees
		// it dimmed while 125 stays normal, and turning the permissions setting off and reloading
		// the config brings back the normal colour.
		server.data.forum("3").accessible = false;
		ForumTopicFragment l = list(startMain(), R.id.main_content);
		int title = app.getResources().getColor(R.color.theme_light_title);
		int dim = app.getResources().getColor(R.color.theme_light_footer);
		assertEquals(title, ((TextView) row(l, "201").findViewById(R.id.topictitle)).getCurrentTextColor());
		signIn("njeri");
		assertEquals(dim, ((TextView) row(l, "201").findViewById(R.id.topictitle)).getCurrentTextColor());
		assertEquals(title, ((TextView) row(l, "125").findViewById(R.id.topictitle)).getCurrentTextColor());
		server.data.config.put("permissions", false);
		app.forumManager.loadConfig(1);
		assertEquals(title, ((TextView) row(l, "201").findViewById(R.id.topictitle)).getCurrentTextColor());
	}
}
