package host;

import android.preference.PreferenceManager;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.appyet.activity.MainActivity;
import com.paul.waiganjo.kikuyu.gospel.songs.app.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.forum.ForumServer;

/**
 * The start command: Robolectric hosts the app, MainActivity starts against the stand-in forum
 * server on 127.0.0.1, and the texts on the screen are printed. The screen is a tall phone's, so
 * that a page of topics fits.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1800dp")
public class Start {

	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		System.exit(new JUnitCore().run(Start.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		ForumServer server = ForumServer.start(0);
		try {
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
					.edit().putString("FORUM_URL_1", server.getUrl()).commit();
			final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			Screen.waitUntil(() -> {
				ListView list = (ListView) activity.findViewById(R.id.list);
				return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 2;
			});
			System.out.println(Screen.texts(activity.getWindow().getDecorView()));
		} finally {
			server.stop();
		}
	}
}
