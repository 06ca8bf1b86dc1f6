/*
 * Runs one test per Twitter timeline type, writing the type and its two values into module
 * metadata before opening the timeline. It then checks the adapter's tweet ids in order, the
 * visible list and the light tweet style.
 */
package app;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class TwitterTimelineTypesTest extends TwitterTestBase {
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> types() {
		return Arrays.asList(new Object[][]{
				{"User", "amani_choir", "", Arrays.asList(1004L, 1003L, 1002L, 1001L)},
				{"Search", "praise", "", Arrays.asList(1004L, 2003L, 1002L)},
				{"List", "amani_choir", "gospel-artists", Arrays.asList(3002L, 2003L, 2002L, 2001L, 3001L)},
				{"Collection", "5001", "", Arrays.asList(3002L, 2003L, 1002L)}});
	}

	/**
	 * value2 is empty for every type except List.
	 */
	final String type, value1, value2;
	final List<Long> ids;

	public TwitterTimelineTypesTest(String type, String value1, String value2, List<Long> ids) {
		this.type = type;
		this.value1 = value1;
		this.value2 = value2;
		this.ids = ids;
	}

	@Test
	public void showsTheTimelinesTweetsNewestFirst() throws Exception {
		metadata("TimelineType", type);
		metadata("TimelineTypeValue1", value1);
		metadata("TimelineTypeValue2", value2);
		openTwitter();
		// Tweets arrive from the stub server after opening, so a non-empty adapter is awaited.
		waitUntil(() -> timeline.adapter != null && timeline.adapter.getCount() > 0);
		List<Long> shown = new ArrayList<>();
		for (int i = 0; i < timeline.adapter.getCount(); i++) {
			shown.add(timeline.adapter.getItemId(i));
		}
		// List equality also checks order, so User must give 1004, 1003, 1002, 1001.
		assertEquals(ids, shown);
		assertEquals(View.VISIBLE, timeline.listView.getVisibility());
		assertEquals(com.twitter.sdk.android.R.style.tw__TweetLightStyle, timeline.adapter.getViewStyle());
	}
}
