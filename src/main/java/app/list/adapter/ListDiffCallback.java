package app.list.adapter;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

/**
 * Compares the new rows with the old ones; a row stays the same object while it is shown.
 */
public class ListDiffCallback<T> extends DiffUtil.Callback {
	public final List<T> newItems;
	public final List<T> oldItems;

	public ListDiffCallback(List<T> newItems, List<T> oldItems) {
		this.newItems = newItems;
		this.oldItems = oldItems;
	}

	@Override
	public int getOldListSize() {
		return oldItems.size();
	}

	@Override
	public int getNewListSize() {
		return newItems.size();
	}

	@Override
	public boolean areItemsTheSame(int oldPosition, int newPosition) {
		return oldItems.get(oldPosition) == newItems.get(newPosition);
	}

	@Override
	public boolean areContentsTheSame(int oldPosition, int newPosition) {
		return areItemsTheSame(oldPosition, newPosition);
	}
}
