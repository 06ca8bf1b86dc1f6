/*
 * Robolectric tests of the forum account page and the screens it opens, using the app and server
 * that ForumTestBase provides. Most tests start MainActivity, open the Account page from the
 * bottom bar and compare the card texts, as one newline-separated string, with the expected rows.
 * Form and list screens are started directly from the captured intents. waitUntil polls until
 * their background tasks have delivered results.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.appyet.activity.MainActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.appyet.activity.forum.*;
import com.paul.waiganjo.kikuyu.gospel.songs.app.R;

import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.data.forum.ForumSession;
import app.forum.ForumAccountFragment;
import app.forum.ForumTopicFragment;
import host.Screen;
import stubs.forum.ForumData;

public class ForumAccountTest extends ForumTestBase {
	/**
	 * Set by openAccount; waitForCards re-reads account on each poll.
	 */
	MainActivity main;
	ForumAccountFragment account;

	/**
	 * The forum session of module 1, the module these tests work on.
	 */
	ForumSession session() {
		return app.forumManager.getForumSession(1);
	}

	void signIn(String name) throws Exception {
		session();
		// Signs in through the manager, skipping the form, with the name plus "-pass" as the
		// password.
		app.forumManager.signIn(name, name + "-pass");
	}

	/** Starts MainActivity, taps the Account page and waits for both cards. */
	void openAccount() throws Exception {
		main = startMain();
		// Child 4 of the bottom bar is the Account page button.
		main.bottomBar.getChildAt(4).performClick();
		// Waits until the account fragment fills main_content and its forum card has visibility 0,
		// which is View.VISIBLE.
		waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof ForumAccountFragment
				&& ((ForumAccountFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content)).forumCard.getVisibility() == 0);
		account = (ForumAccountFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
	}

	String cards() {
		return Screen.texts(main.findViewById(R.id.main_content));
	}

	void waitForCards(String expected) throws Exception {
		// Re-reads the fragment on each poll and stops only when the visible cards read exactly as
		// expected.
		waitUntil(() -> {
			account = (ForumAccountFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
			return account.forumCard.getVisibility() == 0 && cards().equals(expected);
		});
	}

	/** Taps a row of the account card (0) or the forum card (1) and returns the started intent. */
	Intent tapRow(int card, int row) {
		// Child 1 of either card is its row list. Rows count from 0 in the order the card texts
		// list them, so on a signed-in account card row 0 is Messages and row 3 is Sign out.
		ViewGroup list = (ViewGroup) (card == 0 ? account.accountCard : account.forumCard).getChildAt(1);
		list.getChildAt(row).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start, post-create, resume and visible, so
		// onCreate's background work has begun when this returns.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Fills a form and submits it. */
	static void submit(ForumFormActivity form, String... values) {
		for (int i = 0; i < values.length; i++) {
			// Values fill fields in getFieldIds order; fewer values leave the later fields as they
			// are.
			form.fields[i].setText(values[i]);
		}
		form.findViewById(R.id.submit).performClick();
	}

	static List<String> rows(ForumListActivity list) throws Exception {
		waitUntil(() -> list.listView.getAdapter() != null);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.listView.getCount(); i++) {
			String[] row = (String[]) list.listView.getItemAtPosition(i);
			// Each row is its title, plus " / " and the subtitle text before " · " when there is a
			// subtitle; for messages that text is the sender.
			out.add(row[1] == null ? row[0] : row[0] + " / " + row[1].split(" · ")[0]);
		}
		return out;
	}

	@Test
	public void signedOutCards() throws Exception {
		openAccount();
		assertEquals("Account\nSign in\nSign up\nForum\nPeople\nStatistics\n", cards());
	}

	@Test
	public void storedCredentialsSignInOnlyWhenSignedOut() throws Exception {
		// Credentials stored before the page opens sign the user in on their own, which shows as
		// the user's name and avatar in the account card.
		app.preferences.setEmail(session(), "wanjiru");
		app.preferences.setPassword(session(), "wanjiru-pass");
		server.data.userByName("wanjiru").avatarUrl = "http://127.0.0.1:9/wanjiru.png";
		openAccount();
		// The avatar is checked through the Fresco controller's text, which includes the requested
		// uri.
		String avatar = ((SimpleDraweeView) account.accountCard.findViewById(R.id.card_header_ico)).getController().toString();
		assertTrue(avatar, avatar.contains("uri=http://127.0.0.1:9/wanjiru.png"));
		assertEquals("wanjiru\nMessages\nConversations\nProfile\nSign out\nForum\nPeople\nStatistics\n", cards());

		// Signing in as another user and reopening the page must keep that user, because stored
		// credentials apply only while signed out.
		signIn("kamau");
		openAccount();
		assertEquals("kamau", session().user.userName);
	}

	@Test
	public void supportFlagsDecideRows() throws Exception {
		// Setting every value in the server's config map to false leaves only the rows that depend
		// on no feature flag.
		server.data.config.replaceAll((key, value) -> false);
		openAccount();
		assertEquals("Account\nSign in\nForum\n", cards());
		signIn("wanjiru");
		// The refresh menu item reloads the cards, so the new session shows without reopening the
		// page.
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		waitForCards("wanjiru\nProfile\nSign out\nForum\n");
	}

	@Test
	public void rowsOpenTheirScreens() throws Exception {
		signIn("wanjiru");
		openAccount();
		// Account rows 0 to 2 of a signed-in card in order, each of whose intents must carry
		// module 1.
		Class<?>[] screens = {ForumMessageActivity.class, ForumConversationActivity.class, ForumProfileActivity.class};
		for (int i = 0; i < 3; i++) {
			Intent intent = tapRow(0, i);
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			assertEquals(1, intent.getLongExtra("ARG_MODULE_ID", 0));
		}
		assertEquals(ForumPeopleActivity.class.getName(), tapRow(1, 0).getComponent().getClassName());
		assertEquals(ForumStatisticsActivity.class.getName(), tapRow(1, 1).getComponent().getClassName());
	}

	@Test
	public void signInStoresCredentialsAndReloadsCard() throws Exception {
		openAccount();
		tapRow(0, 0);
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		// 3 is the request code the account page uses for sign-in; sign-up below uses 7.
		assertEquals(3, started.requestCode);
		ForumSignInActivity form = start(ForumSignInActivity.class, started.intent);
		// Blank fields are refused before any server call, and the required error is left on the
		// field.
		submit(form, "", "");
		assertEquals("Required", form.fields[0].getError());
		// A rejected sign-in shows the server's message as a toast and must store no credentials.
		submit(form, "wanjiru", "wrong");
		waitUntil(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("Incorrect user name or password", ShadowToast.getTextOfLatestToast());
		assertNull(app.preferences.getEmail(session()));
		assertNull(app.preferences.getPassword(session()));

		submit(form, "wanjiru", "wanjiru-pass");
		waitUntil(form::isFinishing);
		// Success finishes the form with RESULT_OK, the sign-in result code, after the password
		// has been stored.
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertEquals("wanjiru-pass", app.preferences.getPassword(session()));
		// The result is handed to MainActivity directly, as when the sign-in screen closes, and
		// the page then reloads into the signed-in cards.
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
		waitForCards("wanjiru\nMessages\nConversations\nProfile\nSign out\nForum\nPeople\nStatistics\n");
	}

	@Test
	public void signUpRegistersAndSignsIn() throws Exception {
		openAccount();
		tapRow(0, 1);
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(7, started.requestCode);
		ForumSignUpActivity form = start(ForumSignUpActivity.class, started.intent);
		// Registration stores the email on the server and then signs in, so the account card leads
		// with the new user's name.
		submit(form, "wambui", "wambui@example.org", "wambui-pass");
		waitUntil(form::isFinishing);
		assertEquals("wambui@example.org", server.data.userByName("wambui").email);
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
		waitUntil(() -> cards().startsWith("wambui\n"));
	}

	@Test
	public void signOutClearsUserAndCredentials() throws Exception {
		app.preferences.setEmail(session(), "wanjiru");
		app.preferences.setPassword(session(), "wanjiru-pass");
		openAccount();
		// Row 3 of the signed-in account card is Sign out, which asks for confirmation in a dialog
		// first.
		tapRow(0, 3);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForCards("Account\nSign in\nSign up\nForum\nPeople\nStatistics\n");
		assertNull(session().user);
		assertNull(app.preferences.getEmail(session()));
		assertNull(app.preferences.getPassword(session()));
		// Also waits for module 1's XML-RPC client config to lose its basic-auth user name.
		waitUntil(() -> ((XmlRpcClientConfigImpl) app.forumManager.getClient(1).getClientConfig()).getBasicUserName() == null);
	}

	@Test
	public void refreshAndSearch() throws Exception {
		openAccount();
		signIn("njeri");
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		waitForCards("njeri\nMessages\nConversations\nProfile\nSign out\nForum\nPeople\nStatistics\n");
		// With submit set to true, setQuery fires the search view's submit listener as a keyboard
		// search would.
		account.searchView.setQuery("harvest", true);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ForumSearchActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("harvest", intent.getStringExtra("ARG_SEARCH_QUERY"));
	}

	@Test
	public void whiteActionBarGetsGreyIcons() throws Exception {
		// The theme is changed before the page opens, so the menu is built with a white action bar
		// and its icons must be tinted grey600.
		app.themeManager.getTheme().ActionBarBgColor = "#FFFFFF";
		openAccount();
		assertTint(shadowOf(main).getOptionsMenu(), R.color.grey600, R.id.menu_refresh, R.id.menu_search);
	}

	@Test
	public void profileListsTheUsersTopics() throws Exception {
		signIn("wanjiru");
		openAccount();
		Intent intent = tapRow(0, 2);
		assertEquals("wanjiru", intent.getStringExtra("ARG_USER_NAME"));
		// User id "1" is the one the topic counts below are matched against.
		assertEquals("1", intent.getStringExtra("ARG_USER_ID"));
		ForumProfileActivity profile = start(ForumProfileActivity.class, intent);
		int[] expected = new int[3];
		// Expected counts come from the server's topics. Deleted topics never count, started means
		// authored by user 1, replied means any reply by user 1, and participated is either.
		for (ForumData.Topic t : server.data.topics) {
			boolean started = t.authorId.equals("1"), replied = t.replies.stream().anyMatch(r -> r.authorId.equals("1"));
			expected[0] += !t.deleted && started ? 1 : 0;
			expected[1] += !t.deleted && replied ? 1 : 0;
			expected[2] += !t.deleted && (started || replied) ? 1 : 0;
		}
		// The participated list is expected to hold at most 20 topics, so 23 such topics expect
		// 20.
		expected[2] = Math.min(20, expected[2]);
		int[] buttons = {R.id.mode_started, R.id.mode_replied, R.id.mode_participated};
		String[] modes = {"StartedBy", "RepliedBy", "Participated"};
		for (int i = 0; i < 3; i++) {
			profile.findViewById(buttons[i]).performClick();
			// Copied into an effectively final local for the lambda.
			int n = i;
			waitUntil(() -> {
				ForumTopicFragment list = (ForumTopicFragment) profile.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
				// Each click replaces the fragment, so the wait checks the mode as well as the
				// count and cannot match the previous list.
				return list != null && list.adapter != null && list.displayMode.name().equals(modes[n])
						&& list.adapter.getCount() == expected[n];
			});
		}
	}

	@Test
	public void peopleAndMessagesListFromServer() throws Exception {
		signIn("wanjiru");
		openAccount();
		ForumMessageActivity messages = start(ForumMessageActivity.class, tapRow(0, 0));
		// Messages show the sender after the subject, while people rows have no subtitle and show
		// the name alone.
		assertEquals("[Welcome / njeri, Thank you / kamau]", rows(messages).toString());
		ForumPeopleActivity people = start(ForumPeopleActivity.class, tapRow(1, 0));
		assertEquals("[kamau, njeri, otieno, wanjiru]", rows(people).toString());
	}

	@Test
	public void signatureIsSetPerModuleAndPosted() throws Exception {
		signIn("wanjiru");
		main = startMain();
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		Intent intent = shadowOf(main).getNextStartedActivity();
		// Both modules get a signature, so the topic posted under module 1 shows that signatures
		// are kept apart by module id.
		for (long module : new long[]{7, 1}) {
			// The same intent is reused, with its module extra overwritten on each pass.
			ForumSettingsActivity settings = start(ForumSettingsActivity.class, intent.putExtra("ARG_MODULE_ID", module));
			PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.fragment_container);
			((EditTextPreference) fragment.findPreference("FORUM_SETTINGS_SIGNATURE_" + module)).setText("Sig " + module);
		}
		ForumNewTopicActivity form = start(ForumNewTopicActivity.class, new Intent()
				.putExtra("ARG_MODULE_ID", 1L).putExtra("ARG_FORUM_ID", "2"));
		submit(form, "Wimbo", "Maneno");
		waitUntil(form::isFinishing);
		ForumData.Topic topic = server.data.topics.get(server.data.topics.size() - 1);
		// Message and signature are joined by a blank line.
		assertEquals("Maneno\n\nSig 1", topic.content);
	}

	@Test
	public void reopenedSettingsShowAndKeepTheStoredSignature() throws Exception {
		// Written straight to the default preferences, where ForumNewTopicActivity also reads it,
		// to check that the settings screen shows the stored value.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("FORUM_SETTINGS_SIGNATURE_1", "Mwega").commit();
		main = startMain();
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		ForumSettingsActivity settings = start(ForumSettingsActivity.class, shadowOf(main).getNextStartedActivity());
		((ListView) settings.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Mwega", ((EditText) dialog.findViewById(android.R.id.edit)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming without edits must keep the stored value.
		assertEquals("Mwega", PreferenceManager.getDefaultSharedPreferences(app).getString("FORUM_SETTINGS_SIGNATURE_1", null));
	}
}
