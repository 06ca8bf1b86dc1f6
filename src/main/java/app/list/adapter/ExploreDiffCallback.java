package app.list.adapter;

import java.util.List;

import app.core.list.ExploreData;

public class ExploreDiffCallback extends ListDiffCallback<ExploreData.ExploreItem> {

	public ExploreDiffCallback(List<ExploreData.ExploreItem> newItems, List<ExploreData.ExploreItem> oldItems) {
		super(newItems, oldItems);
	}
}
