package app.core.list;

import java.util.ArrayList;
import java.util.List;

import app.list.adapter.HomeListAdapter;

/**
 * One home section's rows and the adapter that shows them.
 */
public class HomeSection {

	public static class HomeItem {
		public String type;
		public String title;
		public String subtitle;
		public String badgeText;
		public boolean selected;
		public List<String> thumbnails;
	}

	public List<HomeItem> items = new ArrayList<HomeItem>();
	public HomeListAdapter adapter;

	/**
	 * Shows the items whose title holds the query, ignoring case, with the header, group and
	 * search rows kept; a null or blank query shows them all.
	 */
	public void search(String query) {
		List<HomeItem> result = new ArrayList<HomeItem>();
		for (HomeItem item : items) {
			if (query == null || query.trim().isEmpty() || item.type != null && item.type.startsWith("_")
					|| item.title != null && item.title.toLowerCase().contains(query.trim().toLowerCase())) {
				result.add(item);
			}
		}
		adapter.setItems(result);
	}
}
