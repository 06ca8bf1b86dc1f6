/*
 * Robolectric tests for the conversation list screen. Each test starts the main activity, may sign
 * in through the forum manager, then builds ForumConversationActivity for module 1 and waits until
 * its list fragment's load task finishes. Expected rows are computed from the server's in-memory
 * data, so a test that changes that data does it before open or before a refresh. The tests cover
 * ordering, the author fallback, the paging footer, icon tint, the guest empty state, creating a
 * conversation and opening one.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.appyet.activity.forum.ForumConversationActivity;
import com.appyet.activity.forum.ForumMessageActivity;
import com.appyet.activity.forum.ForumNewConversationActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.paul.waiganjo.kikuyu.gospel.songs.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import app.core.helper.AsyncTaskBase;
import app.forum.ForumConversationFragment;
import host.Screen;
import stubs.forum.ForumData;

public class ForumConversationTest extends ForumTestBase {
	ForumConversationActivity activity;
	ForumConversationFragment list;

	/** Opens the screen the account card's Conversations row starts, signed in as wanjiru or as a guest. */
	void open(boolean signIn) throws Exception {
		startMain();
		if (signIn) {
			// Module 1 matches the ARG_MODULE_ID passed below and the FORUM_URL_1 preference the
			// base class points at the server.
			app.forumManager.getForumSession(1);
			app.forumManager.signIn("wanjiru", "wanjiru-pass");
		}
		activity = Robolectric.buildActivity(ForumConversationActivity.class,
				new Intent(app, ForumConversationActivity.class).putExtra("ARG_MODULE_ID", 1L)).setup().get();
		// Tests read the fragment's loadTask, adapter, listView, footerView and emptyView
		// directly.
		list = (ForumConversationFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		waitLoaded();
	}

	void waitLoaded() throws Exception {
		// The lambda reads list.loadTask on every poll, so it checks whichever task the fragment
		// holds at that moment.
		waitUntil(() -> list.loadTask.getStatus() == AsyncTaskBase.TaskStatus.FINISHED);
	}

	String rows() {
		// The assertions expect each text on the list followed by a newline, so a row reads as
		// title, newline, author, newline.
		return Screen.texts(list.listView);
	}

	@Test
	public void listsSignedInUsersConversationsWithAuthorNames() throws Exception {
		open(true);
		List<ForumData.Conversation> mine = new ArrayList<>();
		// The expected list holds every conversation whose participants include "1", the signed-in
		// user.
		for (ForumData.Conversation c : server.data.conversations) {
			if (c.participants.contains("1")) mine.add(c);
		}
		// Sorted newest first by the date of each conversation's last message: if A's last message
		// is later than B's, A comes before B.
		mine.sort(Comparator.comparing((ForumData.Conversation c) -> c.messages.get(c.messages.size() - 1).date).reversed());
		assertEquals(mine.size(), list.adapter.getCount());
		for (int i = 0; i < mine.size(); i++) {
			assertTrue(rows(), rows().contains(mine.get(i).title + "\n" + server.data.user(mine.get(i).starterId).name + "\n"));
		}
		// A first page shorter than a full page leaves no loading footer.
		assertEquals(0, list.listView.getFooterViewsCount());
	}

	@Test
	public void authorWithoutUserInfoShowsRawAuthor() throws Exception {
		// With the starter no longer a participant, the server gives no user info for the author,
		// so the row falls back to the raw author id "3".
		server.data.conversations.get(1).participants.remove("3"); // the starter njeri left
		open(true);
		assertTrue(rows(), rows().contains("Song list for Christmas\n3\n"));
	}

	@Test
	public void pagesLoadAtTheEndAndTheFooterGoesAfterAShortPage() throws Exception {
		// The 21 extra conversations plus the 2 already there make 23, which loads as a full page
		// of 20 and then a short page of 3.
		for (int i = 0; i < 21; i++) {
			ForumData.Conversation c = new ForumData.Conversation();
			c.id = "c" + i;
			c.title = "Extra " + i;
			c.starterId = "2";
			c.participants.add("1");
			// The extras reuse the first conversation's messages so that each has a last-message
			// date to sort by.
			c.messages.addAll(server.data.conversations.get(0).messages);
			server.data.conversations.add(c);
		}
		open(true);
		assertEquals(20, list.adapter.getCount());
		assertEquals(1, list.listView.getFooterViewsCount());
		// tap holds the server while tapping, so the page that the layout asks for cannot arrive
		// first; neither the header nor the footer may start an activity.
		tap(list.listView, list.listView.getChildAt(0)); // the header
		tap(list.listView, list.footerView);
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Selecting a row near the end makes the list ask for the next page.
		list.listView.setSelection(21);
		waitUntil(() -> list.adapter.getCount() == 23 && list.loadTask.getStatus() == AsyncTaskBase.TaskStatus.FINISHED);
		assertEquals(0, list.listView.getFooterViewsCount());
		// A refresh goes back to the first page, so the footer returns and scrolling loads 23
		// again.
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		waitLoaded();
		assertEquals(1, list.listView.getFooterViewsCount());
		list.listView.setSelection(21);
		waitUntil(() -> list.adapter.getCount() == 23 && list.loadTask.getStatus() == AsyncTaskBase.TaskStatus.FINISHED);
	}

	@Test
	public void whiteActionBarGetsGreyIcons() throws Exception {
		app.themeManager.getTheme().ActionBarBgColor = "#FFFFFF";
		open(true);
		assertTint(shadowOf(activity).getOptionsMenu(), R.color.grey600, R.id.menu_refresh, R.id.menu_new_conversation);
	}

	@Test
	public void guestGetsServerMessageEmptyViewAndSignIn() throws Exception {
		open(false);
		// A guest gets the server's message as a toast and the empty view in place of the list,
		// and the new-conversation item opens sign-in instead of the form.
		assertEquals("Please sign in", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, list.emptyView.getVisibility());
		assertEquals(View.GONE, list.listView.getVisibility());
		shadowOf(activity).clickMenuItem(R.id.menu_new_conversation);
		assertEquals(ForumSignInActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void newConversationReloadsRefreshAndTapOpensMessages() throws Exception {
		open(true);
		shadowOf(activity).clickMenuItem(R.id.menu_new_conversation);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(8, started.requestCode);
		ForumNewConversationActivity form = Robolectric.buildActivity(ForumNewConversationActivity.class, started.intent).setup().get();
		String[] values = {"kamau", "Hymn books", "Shall we print new hymn books?"};
		// The values are entered in the order that getFieldIds returns the form's fields.
		for (int i = 0; i < 3; i++) {
			((EditText) form.findViewById(form.getFieldIds()[i])).setText(values[i]);
		}
		form.findViewById(R.id.submit).performClick();
		waitUntil(form::isFinishing);
		// Handing the form's result code back to the list screen makes it reload, so the new
		// conversation is first and the count goes from 2 to 3.
		shadowOf(activity).receiveResult(started.intent, shadowOf(form).getResultCode(), null);
		waitLoaded();
		assertEquals("Hymn books", list.adapter.getItem(0).title);
		assertEquals(3, list.adapter.getCount());

		// Removing the server's last conversation and refreshing brings the count back to 2.
		server.data.conversations.remove(server.data.conversations.size() - 1);
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		waitLoaded();
		assertEquals(2, list.adapter.getCount());

		// Position 1 is the first row after the single header, so it opens adapter item 0.
		list.listView.performItemClick(null, 1, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ForumMessageActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(list.adapter.getItem(0).conversationId, intent.getStringExtra("ARG_CONVERSATION_ID"));
	}
}
