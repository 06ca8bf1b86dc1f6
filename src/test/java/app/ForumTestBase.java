package app;

import static org.junit.Assert.assertEquals;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.Screen;
import stubs.forum.ForumServer;

/**
 * Starts the stand-in forum server for each test and points the forum module at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumTestBase {
	public ForumServer server;
	public ApplicationContext app;

	@Before
	public void startServer() throws Exception {
		server = ForumServer.start(0);
		app = (ApplicationContext) org.robolectric.RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("FORUM_URL_1", server.getUrl()).commit();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	public MainActivity startMain() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	public static <T extends Fragment> T find(Fragment parent, Class<T> type) {
		for (Fragment child : parent.getChildFragmentManager().getFragments()) {
			if (type.isInstance(child)) {
				return type.cast(child);
			}
		}
		return null;
	}

	/** Each menu item's icon is tinted with the colour resource. */
	public static void assertTint(Menu menu, int colorRes, int... itemIds) {
		for (int id : itemIds) {
			assertEquals(new PorterDuffColorFilter(org.robolectric.RuntimeEnvironment.getApplication().getColor(colorRes),
					PorterDuff.Mode.SRC_IN), menu.findItem(id).getIcon().getColorFilter());
		}
	}

	/**
	 * Lays the whole list out on a tall screen and taps the view as a finger would, while the
	 * server is held, so that the page the layout asks for arrives only after the tap.
	 */
	public void tap(ListView list, View view) {
		synchronized (server.data) {
			list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
			list.layout(0, 0, 480, 20000);
			for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
				list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, view.getTop() + 5, 0));
			}
			org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		}
	}

	public static void waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
		Screen.waitUntil(condition);
	}
}
