/*
 * Tests the home, home list, explore, file and media RecyclerView adapters by hosting each in a
 * list with host() and reading rows back as newline-joined text with row() or layout(). Beyond row
 * text it checks view types and the ids of the end entries, image request URIs read from each
 * SimpleDraweeView controller's string form, and search filtering through a HomeSection. It also
 * checks that rebinding a holder to an item without images hides its thumbnail.
 */
package app.list.adapter;

import static host.AdaptersExample.*;
import static org.junit.Assert.*;

import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.recyclerview.widget.RecyclerView;

import com.appyet.context.ApplicationContext;
import com.appyet.entity.mediastore.MediaStoreItem;
import com.facebook.drawee.view.SimpleDraweeView;
import com.paul.waiganjo.kikuyu.gospel.songs.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.core.list.ExploreData;
import app.core.list.HomeData;
import app.core.list.HomeSection;
import host.Screen;

/**
 * Each list adapter hosted in a RecyclerView, and the rules its rows rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
	/**
	 * The Robolectric application is cast so adapters and thumbnail lookups get the app's
	 * ApplicationContext.
	 */
	ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();

	static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
		return list.findViewHolderForAdapterPosition(position);
	}

	static String row(RecyclerView list, int position) {
		return Screen.texts(holder(list, position).itemView);
	}

	/** The URIs of the image requests the view's controller makes, in order. */
	static List<String> uris(SimpleDraweeView view) {
		List<String> uris = new ArrayList<>();
		// Each match runs from "uri=" up to the next comma, so a URI containing a comma would be
		// cut short; the matches follow the order of the controller's string.
		Matcher m = Pattern.compile("uri=([^,]+)").matcher(String.valueOf(view.getController()));
		while (m.find()) uris.add(m.group(1));
		return uris;
	}

	@Test
	public void homeAdapterShowsRowsAndRemovesAndReplacesItems() {
		HomeData.HomeItem praise = homeItem(1L, false, "Praise songs", "3");
		// Entries with a null id and the flag set sit at both ends; position 0 must bind as a
		// HeaderHolder.
		List<HomeData.HomeItem> items = new ArrayList<>(Arrays.asList(homeItem(null, true, null, null), praise,
				homeItem(2L, false, "Worship songs", null), homeItem(null, true, null, null)));
		HomeAdapter adapter = new HomeAdapter(app, items, R.layout.home_item_row, true);
		RecyclerView list = host(adapter);
		assertTrue(holder(list, 0) instanceof HomeAdapter.HeaderHolder);
		// The badge text "3" comes before the title in the row's text.
		assertEquals("3\nPraise songs\n", row(list, 1));
		assertEquals("Worship songs\n", row(list, 2));
		HomeAdapter.ItemHolder row = (HomeAdapter.ItemHolder) holder(list, 1);
		// The badge and the thumbnail wrapper must share one parent.
		assertSame(row.thumbWrap.getParent(), ((View) row.badge).getParent());
		assertEquals(Arrays.asList("https://example.com/1.png"), uris(row.thumbView));
		assertTrue(row.thumbView.getHierarchy().getRoundingParams().getRoundAsCircle());

		adapter.removeItem(praise);
		// The removal shows only after another layout, and then "Worship songs" has moved up to
		// position 1.
		layout(list);
		assertEquals("Worship songs\n", row(list, 1));
		adapter.replaceItems(Arrays.asList(homeItem(5L, false, "Hymns", null)));
		// The replacement list has one item, so the whole list now reads just "Hymns".
		assertEquals("Hymns\n", layout(list));
	}

	@Test
	public void viewTypesAndIdsAtTheEnds() {
		HomeAdapter home = new HomeAdapter(app, Arrays.asList(homeItem(null, true, null, null),
				homeItem(7L, false, "a", null), homeItem(null, true, null, null)), R.layout.home_item_row, true);
		// The end entries get ids -1 and -2 rather than an id of their own; the middle item uses
		// its id 7.
		assertEquals(-1, home.getItemId(0));
		assertEquals(7, home.getItemId(1));
		assertEquals(-2, home.getItemId(2));
		assertEquals(Arrays.asList(0, 1, 0), Arrays.asList(home.getItemViewType(0), home.getItemViewType(1), home.getItemViewType(2)));

		HomeListAdapter homeList = new HomeListAdapter(app, null, Arrays.asList(sectionItem("_HEADER", null, false),
				sectionItem("_GROUP", "g", false), sectionItem("_SEARCH", null, false), sectionItem(null, "a", false),
				sectionItem("song", "b", false)), R.layout.home_item_row, true, false);
		ExploreAdapter explore = new ExploreAdapter(app, null, Arrays.asList(exploreItem("_HEADER", null, null, false),
				exploreItem("_GROUP", "g", null, false), exploreItem("_SEARCH", null, null, false),
				exploreItem(null, "a", null, false), exploreItem("hymn", "b", null, false)), R.layout.home_item_row);
		// For both adapters, "_HEADER" maps to type 0, "_GROUP" to 2, "_SEARCH" to 3, and a null
		// or any other key to 1.
		for (int i = 0; i < 5; i++) {
			assertEquals(new int[] {0, 2, 3, 1, 1}[i], homeList.getItemViewType(i));
			assertEquals(new int[] {0, 2, 3, 1, 1}[i], explore.getItemViewType(i));
		}
	}

	@Test
	public void homeListAdapterSearchesTrimmedTextAndClearsWithNull() {
		List<String> queries = new ArrayList<>();
		// The subclass records each query before the normal search runs.
		HomeSection section = new HomeSection() {
			@Override
			public void search(String query) {
				queries.add(query);
				super.search(query);
			}
		};
		HomeSection.HomeItem unselected = sectionItem(null, "Nii ndi wako", false);
		unselected.badgeText = "7";
		unselected.subtitle = "Hymn 7";
		section.items.addAll(Arrays.asList(sectionItem("_HEADER", null, false), sectionItem("_GROUP", "Songs", false),
				sectionItem("_SEARCH", null, false), sectionItem(null, "Ngai ni mwega", true), unselected));
		section.adapter = new HomeListAdapter(app, section, new ArrayList<>(section.items), R.layout.home_item_row, true, false);
		RecyclerView list = host(section.adapter);
		// Only the selected row shows "√"; the header and the empty search row add no text.
		assertEquals("Songs\n√\nNgai ni mwega\nNii ndi wako\nHymn 7\n", layout(list));
		unselected.thumbnails = Arrays.asList("https://example.com/nii.png");
		// Giving the unselected row a thumbnail and rebinding position 4 makes its thumb view
		// visible.
		section.adapter.notifyItemChanged(4);
		layout(list);
		HomeListAdapter.ItemViewHolder recycled = (HomeListAdapter.ItemViewHolder) holder(list, 4);
		assertEquals(View.VISIBLE, recycled.thumbView.getVisibility());
		// Rebinding that holder to position 3, which has no thumbnail, must hide the thumb view
		// again.
		section.adapter.onBindViewHolder(recycled, 3);
		assertEquals(View.GONE, recycled.thumbView.getVisibility());

		HomeListAdapter.SearchViewHolder search = (HomeListAdapter.SearchViewHolder) holder(list, 2);
		search.searchView.setText("  MWEGA ");
		search.searchView.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The query matches regardless of case, leaving header, group, search row and the one
		// match "Ngai ni mwega".
		assertEquals(4, section.adapter.getItemCount());
		// The search box keeps its untrimmed text "  MWEGA ".
		assertEquals("Songs\n  MWEGA \n√\nNgai ni mwega\n", layout(list));
		search.searchView.clearText();
		// Search received the trimmed query, then null when the text was cleared, which restores
		// all rows.
		assertEquals(Arrays.asList("MWEGA", null), queries);
		assertEquals("Songs\n√\nNgai ni mwega\nNii ndi wako\nHymn 7\n", layout(list));
	}

	@Test
	public void exploreAdapterShowsRowsAndRefreshesAndReplacesItems() {
		ExploreData.ExploreItem hymns = exploreItem(null, "Hymns", "12", true);
		hymns.images = Arrays.asList("https://example.com/hymns.png");
		ExploreData data = new ExploreData();
		data.items.addAll(Arrays.asList(exploreItem("_GROUP", "Explore", null, false), hymns));
		ExploreAdapter adapter = new ExploreAdapter(app, data, data.items, R.layout.home_item_row);
		RecyclerView list = host(adapter);
		assertEquals("Explore\n√\nHymns\n", layout(list));
		ExploreAdapter.ItemHolder hymnsRow = (ExploreAdapter.ItemHolder) holder(list, 1);
		assertEquals(hymns.images, uris(hymnsRow.thumbView));

		hymns.selected = false;
		// Refreshing the deselected item rebinds its row, so the "√" disappears.
		adapter.refreshItem(hymns);
		assertEquals("Explore\nHymns\n", layout(list));
		adapter.replaceItems(Arrays.asList(exploreItem(null, "Choirs", null, true)));
		// The replacement drops the group row; only the selected "Choirs" remains.
		assertEquals("√\nChoirs\n", layout(list));
		// Binding the old Hymns holder to Choirs, which has no images, must hide its thumbnail.
		adapter.onBindViewHolder(hymnsRow, 0);
		assertEquals(View.GONE, hymnsRow.thumbView.getVisibility());
	}

	@Test
	public void fileRowsShowSizesAndIconsByType() throws Exception {
		// Arguments alternate name and size in bytes.
		List<File> files = files("song.mp3", 1024, "cover.png", 2048, "lyrics.txt", 1572864, "notes", 10);
		FileListAdapter adapter = new FileListAdapter(app, files, R.layout.file_list_row);
		RecyclerView list = host(adapter);
		assertTrue(row(list, 0).startsWith("song.mp3\n"));
		// 1024 bytes stays in bytes, while 2048 shows as "2 KB" and 1572864, which is 1.5 ×
		// 1048576, as "1.5 MB".
		assertTrue(row(list, 0).endsWith("\n1024 bytes\n"));
		assertTrue(row(list, 1).endsWith("\n2 KB\n"));
		assertTrue(row(list, 2).endsWith("\n1.5 MB\n"));

		// The mp3 gets the audio icon, the png no resource, and the txt and the file without an
		// extension both get the generic file icon.
		int[] icons = {R.drawable.ic_audio, 0, R.drawable.ic_insert_drive_file_grey600_24dp, R.drawable.ic_insert_drive_file_grey600_24dp};
		for (int i = 0; i < 4; i++) {
			SimpleDraweeView icon = ((FileListAdapter.FileViewHolder) holder(list, i)).thumbView;
			// The placeholder resource is read from the view's private field by reflection.
			assertEquals(icons[i], (int) ReflectionHelpers.getField(icon, "mResource"));
			// Only the png loads itself, through a file URI of its path.
			assertEquals(i == 1 ? Arrays.asList("file://" + files.get(1).getPath()) : Arrays.asList(), uris(icon));
		}
		FileListAdapter.FileViewHolder generic = (FileListAdapter.FileViewHolder) holder(list, 3);
		// After rebinding the generic holder to the audio row, its icon must have no colour
		// filter.
		adapter.onBindViewHolder(generic, 0);
		assertNull(generic.thumbView.getColorFilter());
	}

	@Test
	public void removeFileRebindsLaterRows() throws Exception {
		List<File> files = files("a.txt", 1, "b.txt", 2, "c.txt", 3);
		FileListAdapter adapter = new FileListAdapter(app, files, R.layout.file_list_row);
		List<Integer> clicks = new ArrayList<>();
		adapter.setListener((position, view) -> clicks.add(position));
		RecyclerView list = host(adapter);
		// Removing a.txt moves c.txt up to position 1.
		adapter.removeFile(files.get(0));
		layout(list);
		assertTrue(row(list, 1).startsWith("c.txt\n"));
		((FileListAdapter.FileViewHolder) holder(list, 1)).menuView.performClick();
		// Clicking the moved row's menu reports position 1, its position after the removal.
		assertEquals(Arrays.asList(1), clicks);
	}

	@Test
	public void mediaAdapterShowsGroupsAndFilesWithThumbnailCandidates() {
		// Durations are in milliseconds: 245000 shows as 4:05 and 3725000, which is 1 h 2 min 5 s,
		// as 1:02:05.
		MediaStoreItem live = mediaItem(1, "Live service", "/sdcard/Music/live.mp3", 3725000);
		live.artworkUri = "content://media/art/1";
		// An item of type 0 with no path binds as the "Music" group row.
		RecyclerView list = host(new MediaAdapter(app, Arrays.asList(mediaItem(0, "Music", null, 0),
				mediaItem(1, "Ngai ni mwega", "/sdcard/Music/ngai.mp3", 245000), live), R.layout.media_file_row));
		assertEquals("Music\nNgai ni mwega\n4:05\nLive service\n1:02:05\n", layout(list));
		// Thumbnail candidates are tried in this order: the file URI, then the artwork URI when
		// one is set, then the app's thumbnail URI for the title.
		assertEquals(Arrays.asList("file:///sdcard/Music/ngai.mp3", app.getThumbnailUri("Ngai ni mwega")),
				uris(((MediaAdapter.FileHolder) holder(list, 1)).thumbView));
		assertEquals(Arrays.asList("file:///sdcard/Music/live.mp3", live.artworkUri, app.getThumbnailUri("Live service")),
				uris(((MediaAdapter.FileHolder) holder(list, 2)).thumbView));
	}
}
