/*
 * Holds home rows in a list that starts empty; each row has an id, header flag, title, badge and
 * images.
 */
package app.core.list;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's rows.
 */
public class HomeData {

	public static class HomeItem {
		public Long id;
		public boolean isHeader;
		public String title;
		public String badgeText;
		public List<String> images;
	}

	public List<HomeItem> items = new ArrayList<HomeItem>();
}
