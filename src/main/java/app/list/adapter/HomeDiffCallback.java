package app.list.adapter;

import java.util.List;

import app.core.list.HomeData;

public class HomeDiffCallback extends ListDiffCallback<HomeData.HomeItem> {

	public HomeDiffCallback(List<HomeData.HomeItem> newItems, List<HomeData.HomeItem> oldItems) {
		super(newItems, oldItems);
	}
}
