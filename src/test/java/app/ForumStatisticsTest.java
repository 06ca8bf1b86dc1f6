/*
 * Robolectric tests for the statistics screen. open builds ForumStatisticsActivity for module 1
 * and waits until either the stats card or the empty view shows. One test compares the card with
 * counts computed from the server's data. Another swaps in a ForumManager whose getStatistics
 * returns the field next, so each refresh shows whatever result the test has set up last.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.appyet.activity.forum.ForumStatisticsActivity;
import com.paul.waiganjo.kikuyu.gospel.songs.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import app.core.api.ApiResults.DataResult;
import app.core.data.StatsRow;
import app.core.data.forum.ForumStatsResult;
import app.core.service.ForumManager;
import app.forum.ForumStatisticsFragment;
import host.Screen;
import stubs.forum.ForumData;

public class ForumStatisticsTest extends ForumTestBase {
	ForumStatisticsActivity activity;
	ViewGroup card;
	View empty;
	/**
	 * The result that the overriding getStatistics hands back; tests change it between refreshes.
	 */
	DataResult<ForumStatsResult> next;

	/** Opens the screen the account card's Statistics row starts and waits for the card or the empty view. */
	void open() throws Exception {
		startMain();
		activity = Robolectric.buildActivity(ForumStatisticsActivity.class,
				new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L)).setup().get();
		card = activity.findViewById(R.id.card_statistics_stats);
		empty = activity.findViewById(R.id.empty);
		// Waiting for either view lets the same helper serve loads that succeed and loads that end
		// empty.
		waitUntil(() -> card.getVisibility() == View.VISIBLE || empty.getVisibility() == View.VISIBLE);
	}

	@Test
	public void cardShowsTheForumsCounts() throws Exception {
		open();
		int threads = 0, posts = 0;
		// Threads counts each topic that is not deleted; posts counts its first post plus its
		// replies, so a topic with 3 replies adds 4.
		for (ForumData.Topic t : server.data.topics) {
			if (!t.deleted) {
				threads++;
				posts += 1 + t.replies.size();
			}
		}
		// The member and online counts are fixed by the server's data.
		assertEquals("Statistics\nThreads\n" + threads + "\nPosts\n" + posts + "\nMembers\n4\nActive members\n4\n"
				+ "Members online\n2\nGuests online\n" + server.data.guestsOnline + "\n", Screen.texts(card));
	}

	@Test
	public void nullCountsAreLeftOutAndEmptyOrFailedResultsShowTheEmptyView() throws Exception {
		// The manager is replaced before open so that the screen's first load already returns
		// next.
		app.forumManager = new ForumManager(app) {
			@Override
			public DataResult<ForumStatsResult> getStatistics(long moduleId) {
				return next;
			}
		};
		next = new DataResult<>();
		next.success = true;
		next.data = new ForumStatsResult();
		next.data.guestOnline = 7;
		next.data.totalPosts = 12345;
		next.data.activeMembers = 2;
		open();
		// Only counts that are set get a row, and 12345 shows with a grouping comma.
		assertEquals("Statistics\nPosts\n12,345\nActive members\n2\nGuests online\n7\n", Screen.texts(card));

		// A successful result with no counts hides the card and shows no toast.
		next.data = new ForumStatsResult();
		refresh();
		assertEquals(View.GONE, card.getVisibility());
		assertNull(ShadowToast.getTextOfLatestToast());

		// A failed result hides the card and shows the server's message as a toast.
		next.success = false;
		next.message = "Statistics are off";
		refresh();
		assertEquals(View.GONE, card.getVisibility());
		assertEquals("Statistics are off", ShadowToast.getTextOfLatestToast());
	}

	void refresh() throws Exception {
		// The empty view is hidden first so that the wait sees it appear for this refresh, not the
		// previous one.
		empty.setVisibility(View.GONE);
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		waitUntil(() -> empty.getVisibility() == View.VISIBLE);
	}

	@Test
	public void whiteActionBarGetsAGreyRefreshIcon() throws Exception {
		app.themeManager.getTheme().ActionBarBgColor = "#FFFFFF";
		open();
		assertTint(shadowOf(activity).getOptionsMenu(), R.color.grey600, R.id.menu_refresh);
	}

	@Test
	public void longValuesAreCutAndATapToastsTheFullValue() throws Exception {
		open();
		ForumStatisticsFragment fragment = (ForumStatisticsFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_container);
		StatsRow cut = new StatsRow(), whole = new StatsRow();
		cut.label = "Top poster";
		// A value longer than 20 characters shows its first 19 and then "...", while the
		// 20-character value below stays whole.
		cut.value = "wanjiru the choir leader"; // 24 characters
		whole.label = "Newest";
		whole.value = "njeri from the choir"; // 20 characters
		// StatisticsCard is an inner class, so it is built from the fragment instance.
		ForumStatisticsFragment.StatisticsCard statistics = fragment.new StatisticsCard(activity);
		statistics.setRows(Arrays.asList(cut, whole));
		((it.gmariotti.cardslib.library.view.CardViewNative) card).replaceCard(statistics);
		assertEquals("Statistics\nTop poster\nwanjiru the choir l...\nNewest\nnjeri from the choir\n", Screen.texts(card));
		((ViewGroup) card.getChildAt(1)).getChildAt(0).performClick();
		assertEquals("wanjiru the choir leader", ShadowToast.getTextOfLatestToast());
	}
}
