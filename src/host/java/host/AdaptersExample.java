/*
 * Runs as a Robolectric JUnit test, started from main, that builds rows by hand, wraps each list
 * in its adapter and prints what each list shows. host puts an adapter in a RecyclerView inside a
 * freshly set-up activity and lays it out. layout measures and places the list at a fixed size and
 * collects its texts through Screen.texts, and show prints them under a heading. The
 * HomeListAdapter list is laid out again after a search is typed and again after the search is
 * cleared.
 */
package host;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appyet.context.ApplicationContext;
import com.appyet.entity.mediastore.MediaStoreItem;
import com.appyet.view.ClearableEditText;
import com.paul.waiganjo.kikuyu.gospel.songs.app.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core.list.ExploreData;
import app.core.list.HomeData;
import app.core.list.HomeSection;
import app.list.adapter.ExploreAdapter;
import app.list.adapter.FileListAdapter;
import app.list.adapter.HomeAdapter;
import app.list.adapter.HomeListAdapter;
import app.list.adapter.MediaAdapter;

/**
 * The adapters' example: Robolectric hosts each of the five list adapters in a RecyclerView inside
 * a plain activity, with items built here, and prints the texts each list shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AdaptersExample {

	public static void main(String[] args) {
		// Set before JUnitCore starts the Robolectric runner, which reads this property.
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		System.exit(new JUnitCore().run(AdaptersExample.class).wasSuccessful() ? 0 : 1);
	}

	/** Puts the adapter in a RecyclerView in a new activity and lays out its rows. */
	public static RecyclerView host(RecyclerView.Adapter<?> adapter) {
		// setup() takes the activity through create, start and resume, so it has a window that can
		// take the list as content.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RecyclerView list = new RecyclerView(activity);
		list.setLayoutManager(new LinearLayoutManager(activity));
		// Without an item animator, changed rows are not held back for animation, so the next
		// layout shows the final rows.
		list.setItemAnimator(null);
		list.setAdapter(adapter);
		activity.setContentView(list);
		layout(list);
		return list;
	}

	/** Lays out the rows again after a change and returns the texts they show. */
	public static String layout(RecyclerView list) {
		// Both measure specs are 0, which is UNSPECIFIED with size 0; the list is then placed in a
		// 480 by 1600 pixel box, so only rows that fit that height are created and read.
		list.measure(0, 0);
		list.layout(0, 0, 480, 1600);
		return Screen.texts(list);
	}

	static RecyclerView show(String name, RecyclerView list) {
		System.out.println("== " + name + "\n" + layout(list));
		return list;
	}

	@Test
	public void example() throws Exception {
		// The cast needs the Robolectric application to be the app's ApplicationContext, which
		// every adapter here is given.
		ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();

		HomeData home = new HomeData();
		home.items.addAll(Arrays.asList(homeItem(null, true, null, null), homeItem(1L, false, "Praise songs", "3"),
				homeItem(2L, false, "Worship songs", null), homeItem(null, true, null, null)));
		show("HomeAdapter", host(new HomeAdapter(app, home.items, R.layout.home_item_row, true)));

		HomeSection section = new HomeSection();
		section.items.addAll(Arrays.asList(sectionItem("_HEADER", null, false), sectionItem("_GROUP", "Songs", false),
				sectionItem("_SEARCH", null, false), sectionItem(null, "Ngai ni mwega", true), sectionItem(null, "Nii ndi wako", false)));
		// The adapter gets a copy, so section.items stays the full list that HomeSection.search
		// filters from before it calls setItems.
		section.adapter = new HomeListAdapter(app, section, new ArrayList<>(section.items), R.layout.home_item_row, true, false);
		RecyclerView list = show("HomeListAdapter", host(section.adapter));
		ClearableEditText search = (ClearableEditText) list.findViewById(R.id.search_edittext);
		// HomeSection.search trims and lowercases a query, so this one matches only Ngai ni mwega
		// among the titled rows, while rows whose type starts with an underscore stay.
		search.setText("  mwega ");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		show("HomeListAdapter, searched \"mwega\"", list);
		search.clearText();
		show("HomeListAdapter, search cleared", list);

		ExploreData explore = new ExploreData();
		explore.items.addAll(Arrays.asList(exploreItem("_GROUP", "Explore", null, false),
				exploreItem(null, "Hymns", "12", false), exploreItem(null, "Choirs", null, true)));
		show("ExploreAdapter", host(new ExploreAdapter(app, explore, explore.items, R.layout.home_item_row)));

		// Names alternate with sizes in bytes; 1572864 is 1.5 times 1048576.
		List<File> files = files("song.mp3", 1024, "cover.png", 2048, "lyrics.txt", 1572864);
		show("FileListAdapter", host(new FileListAdapter(app, files, R.layout.file_list_row)));

		show("MediaAdapter", host(new MediaAdapter(app, Arrays.asList(mediaItem(0, "Music", null, 0),
				mediaItem(1, "Ngai ni mwega", "/sdcard/Music/ngai.mp3", 245000),
				mediaItem(1, "Live service", "/sdcard/Music/live.mp3", 3725000)), R.layout.media_file_row)));
	}

	/** Writes files of the given names and sizes in a new temporary folder. */
	public static List<File> files(Object... namesAndSizes) throws Exception {
		// The folder is registered for deletion before its files, and deleteOnExit works in
		// reverse order of registration, so the files go first and the folder is empty by its
		// turn.
		File dir = Files.createTempDirectory("adapters").toFile();
		dir.deleteOnExit();
		List<File> files = new ArrayList<>();
		// Arguments are read in pairs, a String name then an Integer size; an odd count fails with
		// ArrayIndexOutOfBoundsException and wrong types with ClassCastException.
		for (int i = 0; i < namesAndSizes.length; i += 2) {
			files.add(new File(dir, (String) namesAndSizes[i]));
			files.get(files.size() - 1).deleteOnExit();
			try (RandomAccessFile out = new RandomAccessFile(files.get(files.size() - 1), "rw")) {
				// Mode rw creates the file if needed, and setLength grows it to the size, e.g.
				// 2048 bytes for cover.png.
				out.setLength((Integer) namesAndSizes[i + 1]);
			}
		}
		return files;
	}

	public static HomeData.HomeItem homeItem(Long id, boolean header, String title, String badge) {
		HomeData.HomeItem item = new HomeData.HomeItem();
		item.id = id;
		item.isHeader = header;
		item.title = title;
		item.badgeText = badge;
		// The single image entry is built from the id; a null id puts the text null in it.
		item.images = Arrays.asList("https://example.com/" + id + ".png");
		return item;
	}

	public static HomeSection.HomeItem sectionItem(String type, String title, boolean selected) {
		HomeSection.HomeItem item = new HomeSection.HomeItem();
		item.type = type;
		item.title = title;
		item.selected = selected;
		return item;
	}

	public static ExploreData.ExploreItem exploreItem(String type, String title, String badge, boolean selected) {
		ExploreData.ExploreItem item = new ExploreData.ExploreItem();
		item.type = type;
		item.title = title;
		item.badgeText = badge;
		item.selected = selected;
		return item;
	}

	public static MediaStoreItem mediaItem(int type, String name, String path, long duration) {
		MediaStoreItem item = new MediaStoreItem();
		item.type = type;
		item.name = name;
		item.path = path;
		item.duration = duration;
		return item;
	}
}
