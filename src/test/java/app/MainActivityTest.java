/*
 * Checks that the main screen's first topic list holds 20 rows whose titles match the stub
 * server's non-deleted topics sorted newest activity first.
 */
package app;

import static org.junit.Assert.assertEquals;

import com.appyet.activity.MainActivity;
import com.paul.waiganjo.kikuyu.gospel.songs.app.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import app.forum.ForumTopicFragment;
import app.forum.ForumTopicHostFragment;
import stubs.forum.ForumData;

public class MainActivityTest extends ForumTestBase {

	@Test
	public void startShowsLatestTopicsNewestFirst() throws Exception {
		MainActivity activity = startMain();
		ForumTopicHostFragment host = (ForumTopicHostFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.main_content);
		// The host's child list fragment and its adapter appear after start, so both are awaited
		// before reading.
		waitUntil(() -> find(host, ForumTopicFragment.class) != null && find(host, ForumTopicFragment.class).adapter != null);
		ForumTopicFragment list = find(host, ForumTopicFragment.class);

		List<ForumData.Topic> expected = new ArrayList<>();
		for (ForumData.Topic topic : server.data.topics) {
			if (!topic.deleted) {
				expected.add(topic);
			}
		}
		// Reversing the ascending comparator puts the latest activity at index 0.
		expected.sort(Comparator.comparing(ForumData.Topic::lastActivity).reversed());
		assertEquals(20, list.adapter.getCount());
		for (int i = 0; i < 20; i++) {
			assertEquals(expected.get(i).title, list.adapter.getItem(i).title);
		}
	}
}
