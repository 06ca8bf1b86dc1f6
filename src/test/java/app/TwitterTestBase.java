package app;

import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;

import com.appyet.activity.MainActivity;
import com.paul.waiganjo.kikuyu.gospel.songs.app.R;

import org.junit.After;
import org.junit.Before;

import app.twitter.TwitterTimelineFragment;
import stubs.twitter.TwitterApiServer;

/**
 * Starts the stand-in Twitter API for each test and points the app's API base URL setting at it.
 */
public abstract class TwitterTestBase extends ForumTestBase {
	public TwitterApiServer twitter;
	public MainActivity main;
	public TwitterTimelineFragment timeline;

	@Before
	public void startTwitter() {
		twitter = TwitterApiServer.start(0);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("TWITTER_API_BASE_URL", twitter.getBaseUrl()).commit();
	}

	@After
	public void stopTwitter() {
		twitter.stop();
	}

	/** Sets a field of the Twitter module's metadata in the shipped configuration. */
	public void metadata(String key, String value) throws Exception {
		app.configManager.config.getJSONArray("Modules").getJSONObject(1).getJSONObject("Metadata").put(key, value);
	}

	/** Starts MainActivity and switches to the Twitter module with its options menu item. */
	public void openTwitter() throws Exception {
		main = startMain();
		shadowOf(main).clickMenuItem(2);
		waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof TwitterTimelineFragment);
		timeline = (TwitterTimelineFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
	}
}
