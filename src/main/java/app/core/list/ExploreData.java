package app.core.list;

import java.util.ArrayList;
import java.util.List;

/**
 * The explore screen's rows: header, group, search and item rows by type.
 */
public class ExploreData {

	public static class ExploreItem {
		public String type;
		public String title;
		public String badgeText;
		public boolean selected;
		public List<String> images;
	}

	public List<ExploreItem> items = new ArrayList<ExploreItem>();
}
