/*
 * Robolectric tests for the thread screen reached from the main activity. openFirstTopic signs in,
 * waits for the Latest list inside its host fragment, taps the first topic and waits until the
 * thread fragment replaces the main content and shows that topic's title. menuDialog clicks a menu
 * item and returns the latest dialog, and field reads that dialog's text input.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.appyet.activity.MainActivity;
import com.paul.waiganjo.kikuyu.gospel.songs.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.forum.ForumThreadFragment;
import app.forum.ForumTopicFragment;
import app.forum.ForumTopicHostFragment;
import stubs.forum.ForumData;

public class ForumThreadTest extends ForumTestBase {
	MainActivity activity;
	ForumThreadFragment thread;

	/** Signs in, taps the first Latest row and waits for the thread screen to show the topic. */
	ForumData.Topic openFirstTopic() throws Exception {
		// Signing in before startMain means the main screen starts with the signed-in session.
		app.forumManager.getForumSession(1);
		app.forumManager.signIn("wanjiru", "wanjiru-pass");
		activity = startMain();
		ForumTopicHostFragment host = (ForumTopicHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
		waitUntil(() -> find(host, ForumTopicFragment.class) != null && find(host, ForumTopicFragment.class).adapter != null);
		ForumTopicFragment list = find(host, ForumTopicFragment.class);
		ForumData.Topic topic = server.data.topic(list.adapter.getItem(0).topicId);
		// Adding headerCount turns adapter item 0 into a list position.
		list.listView.performItemClick(null, list.headerCount, 0);
		waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof ForumThreadFragment);
		thread = (ForumThreadFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
		// The thread fragment appears before its topic has loaded, so the test waits for the title
		// to match.
		waitUntil(() -> text(R.id.thread_title).equals(topic.title));
		return topic;
	}

	String text(int id) {
		return ((TextView) thread.getView().findViewById(id)).getText().toString();
	}

	MaterialDialog menuDialog(int item) {
		shadowOf(activity).clickMenuItem(item);
		// Idling the main looper lets the dialog show before getLatestDialog reads it.
		ShadowLooper.idleMainLooper();
		return (MaterialDialog) ShadowDialog.getLatestDialog();
	}

	static EditText field(MaterialDialog dialog) {
		return (EditText) dialog.findViewById(R.id.text);
	}

	@Test
	public void threadShowsTheSelectedTopic() throws Exception {
		ForumData.Topic topic = openFirstTopic();
		assertEquals(server.data.userName(topic.authorId), text(R.id.thread_author));
		assertEquals(topic.content, text(R.id.thread_content));
	}

	@Test
	public void editTitleRenamesTheTopicOnServerAndScreen() throws Exception {
		ForumData.Topic topic = openFirstTopic();
		String old = topic.title;
		MaterialDialog dialog = menuDialog(R.id.menu_edit_title);
		assertEquals(old, field(dialog).getText().toString());
		// A blank title is refused on the device with the "required" error, and the dialog stays
		// open.
		field(dialog).setText("  ");
		dialog.getActionButton(DialogAction.POSITIVE).performClick();
		assertEquals(activity.getString(R.string.required), field(dialog).getError());
		assertTrue(dialog.isShowing());
		field(dialog).setText("Wimbo mpya");
		dialog.getActionButton(DialogAction.POSITIVE).performClick();
		waitUntil(() -> text(R.id.thread_title).equals("Wimbo mpya"));
		// The server's topic object has been renamed as well as the screen.
		assertEquals("Wimbo mpya", topic.title);
		// A task for the blank input would have run first and shown the server's refusal.
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void reportReachesServerOnlyWithMessageAndTopic() throws Exception {
		ForumData.Topic topic = openFirstTopic();
		MaterialDialog dialog = menuDialog(R.id.menu_report);
		dialog.getActionButton(DialogAction.POSITIVE).performClick();
		assertEquals(activity.getString(R.string.required), field(dialog).getError());
		assertTrue(dialog.isShowing());
		field(dialog).setText("Spam link");
		dialog.getActionButton(DialogAction.POSITIVE).performClick();
		waitUntil(() -> ShadowToast.shownToastCount() == 1);
		assertEquals(activity.getString(R.string.report_sent), ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.reports.size());
		// The server records the report as fields joined here by spaces, starting with the topic
		// id and ending with the message.
		assertEquals(topic.id + " 1 Spam link", String.join(" ", server.reports.get(0)));

		// A topic the fragment cannot find gets no dialog.
		thread.topics.clear();
		// Since no new dialog is shown, getLatestDialog still returns the earlier one.
		assertTrue(menuDialog(R.id.menu_report) == dialog);
	}
}
