/*
 * Builds a home screen list from HomeItem entries and maps each item's type string to one of four
 * row kinds: header, group title, search box, or a card with title, subtitle, badge and
 * thumbnails. getItemViewType turns the type into a number, onCreateViewHolder picks a layout and
 * holder for that number, and onBindViewHolder tests the same strings again. The strings and
 * numbers must therefore stay in step across all three methods. The search row sends submitted and
 * cleared queries to the HomeSection given in the constructor. setItems diffs the new entries
 * against the current list and then copies them into the existing list object.
 */
package app.list.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.appyet.context.ApplicationContext;
import com.appyet.view.ClearableEditText;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.card.MaterialCardView;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;
import com.paul.waiganjo.kikuyu.gospel.songs.app.R;

import app.core.util.ErrorLogger;
import app.core.list.HomeSection;
import app.core.list.HomeSection.HomeItem;
import app.core.util.DimenUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	public List<HomeItem> items;
	public ApplicationContext context;
	public boolean darkTheme;
	public boolean tabbarVisible;
	public int itemLayout;
	public ResizeOptions imageSize;
	/**
	 * Title text size in dip, applied to card rows when they are bound.
	 */
	public int textSize;
	public HomeSection section;

	public HomeListAdapter(ApplicationContext context, HomeSection section, List<HomeItem> items, int itemLayout, boolean tabbarVisible, boolean darkTheme) {
		this.context = context;
		this.items = items;
		this.itemLayout = itemLayout;
		this.darkTheme = darkTheme;
		this.section = section;
		this.tabbarVisible = tabbarVisible;

		int imageDimen = DimenUtils.dpToPx(context, 150.0F);
		this.imageSize = new ResizeOptions(imageDimen, imageDimen);

		// titles are drawn larger on tablets
		int defSize = 13;
		// defSize is an int, so the compound multiply truncates: 13 * 1.2 = 15.6 is stored as 15.
		if (context.getResources().getBoolean(R.bool.is_tablet)) defSize *= 1.2F;
		this.textSize = defSize;
	}

	/**
	 * Unlike getItemCount, this does not check for a null list.
	 */
	public HomeItem getItem(int position) {
		return items.get(position);
	}

	public void refreshItem(HomeItem item) {
		if (this.items == null || item == null) return;
		int pos = this.items.indexOf(item);
		if (pos >= 0) {
			// The item is passed as the payload, but only the two-argument onBindViewHolder is
			// overridden, so the whole row is rebound.
			notifyItemChanged(pos, item);
		}
	}

	/**
	 * The diff is computed and dispatched first, and then the contents are copied in. this.items
	 * must be non-null and mutable. The argument must also be a different list object, because
	 * clear() would empty it before addAll.
	 */
	public void setItems(List<HomeItem> items) {
		DiffUtil.calculateDiff(new ListDiffCallback(items, this.items)).dispatchUpdatesTo(this);
		this.items.clear();
		this.items.addAll(items);
	}

	/**
	 * Headers bind nothing; their only setting is the choice of layout in onCreateViewHolder.
	 */
	public static class HeaderViewHolder extends RecyclerView.ViewHolder {
		public HeaderViewHolder(View itemView) {
			super(itemView);
		}
	}

	public static class GroupViewHolder extends RecyclerView.ViewHolder {
		public TextView titleView;

		public GroupViewHolder(View itemView) {
			super(itemView);
			titleView = (TextView) itemView.findViewById(R.id.group_title);
		}
	}

	public static class SearchViewHolder extends RecyclerView.ViewHolder {
		public ClearableEditText searchView;

		public SearchViewHolder(View itemView) {
			super(itemView);
			searchView = (ClearableEditText) itemView.findViewById(R.id.search_edittext);
		}
	}

	public static class ItemViewHolder extends RecyclerView.ViewHolder {
		public MaterialCardView cardView;
		public TextView titleText;
		public TextView subtitleText;
		public SimpleDraweeView thumbView;
		public LinearLayout thumbWrap;
		public RelativeLayout rootLayout;
		public Badge badge;

		public ItemViewHolder(View itemView) {
			super(itemView);
			rootLayout = (RelativeLayout) itemView.findViewById(R.id.home_item_root);
			cardView = (MaterialCardView) itemView.findViewById(R.id.card_view);
			titleText = (TextView) itemView.findViewById(R.id.home_item_title);
			subtitleText = (TextView) itemView.findViewById(R.id.home_item_subtitle);
			thumbView = (SimpleDraweeView) itemView.findViewById(R.id.home_item_thumb);
			thumbWrap = (LinearLayout) itemView.findViewById(R.id.home_item_thumb_wrap);
			// One badge is created per holder and attached to the thumbnail wrapper. Its colours
			// here are replaced in onCreateViewHolder by the theme manager's badge colours.
			badge = new QBadgeView(itemView.getContext())
					.setBadgePadding(0.0F, true)
					.setBadgeTextSize(17.0F, true)
					.setBadgeTextColor(itemView.getContext().getResources().getColor(R.color.explore_badge_text_color))
					.setBadgeBackgroundColor(itemView.getContext().getResources().getColor(R.color.explore_badge_bg_color))
					.setShowShadow(false)
					.setGravityOffset(0.0F, 0.0F, true)
					.bindTarget(thumbWrap);
		}
	}

	@Override
	public int getItemCount() {
		if (this.items != null) {
			return this.items.size();
		} else {
			return 0;
		}
	}

	@Override
	public int getItemViewType(int position) {
		// "_HEADER" maps to 0, "_GROUP" to 2 and "_SEARCH" to 3. Any other type, including null,
		// maps to 1, the card row.
		HomeItem item = items.get(position);
		if (item.type != null && item.type.equals("_HEADER")) {
			return 0;
		} else if (item.type != null && item.type.equals("_GROUP")) {
			return 2;
		} else if (item.type != null && item.type.equals("_SEARCH")) {
			return 3;
		} else {
			return 1;
		}
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		HomeItem item = items.get(position);

		if (item.type != null && item.type.equals("_HEADER")) {
			// the header has nothing to bind
		} else if (item.type != null && item.type.equals("_GROUP")) {
			GroupViewHolder viewHolder = (GroupViewHolder) holder;
			viewHolder.titleView.setText(item.title);

			if (darkTheme) {
				viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
			} else {
				viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
			}
		} else if (item.type != null && item.type.equals("_SEARCH")) {
			SearchViewHolder viewHolder = (SearchViewHolder) holder;

			if (context.isRightToLeft()) {
				viewHolder.searchView.setClearIconLocation(ClearableEditText.Location.LEFT);
			} else {
				viewHolder.searchView.setClearIconLocation(ClearableEditText.Location.RIGHT);
			}

			// The listener is replaced on every bind. Only the IME search action runs a search,
			// using the trimmed text, and hides the keyboard. Returning false for other actions
			// leaves them to the default handling.
			viewHolder.searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						section.search(v.getText().toString().trim());
						InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(viewHolder.searchView.getWindowToken(), 0);
						return true;
					}
					return false;
				}
			});

			viewHolder.searchView.setListener(new ClearableEditText.Listener() {
				@Override
				public void didClearText() {
					// Clearing the field with its clear icon searches with null rather than an
					// empty string.
					section.search(null);
				}
			});

			if (darkTheme) {
				viewHolder.searchView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
			} else {
				viewHolder.searchView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
			}
		} else {
			ItemViewHolder viewHolder = (ItemViewHolder) holder;
			viewHolder.titleText.setText(item.title);

			if (darkTheme) {
				viewHolder.titleText.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
				viewHolder.subtitleText.setTextColor(context.getResources().getColor(R.color.theme_dark_footer));
			} else {
				viewHolder.titleText.setTextColor(context.getResources().getColor(R.color.theme_light_title));
				viewHolder.subtitleText.setTextColor(context.getResources().getColor(R.color.theme_light_footer));
			}

			// On tablets the title is also made bold, in addition to the larger size worked out in
			// the constructor.
			viewHolder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
			if (context.getResources().getBoolean(R.bool.is_tablet)) {
				viewHolder.titleText.setTypeface(null, Typeface.BOLD);
			}

			// TextUtils.isEmpty treats null and "" alike, so in both cases the subtitle row is
			// removed from the layout.
			if (TextUtils.isEmpty(item.subtitle)) {
				viewHolder.subtitleText.setVisibility(View.GONE);
			} else {
				viewHolder.subtitleText.setVisibility(View.VISIBLE);
				viewHolder.subtitleText.setText(item.subtitle);
			}

			if (item.badgeText == null) {
				viewHolder.badge.hide(false);
			} else {
				viewHolder.badge.setBadgeText(item.badgeText);
			}

			// This runs after the badgeText step, so selection decides the final badge: a check
			// mark when the item is selected, hidden otherwise.
			if (item.selected) {
				viewHolder.badge.setBadgeText("√");
				viewHolder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.home_item_background_selected));
			} else {
				viewHolder.badge.hide(false);
				viewHolder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.home_item_background));
			}

			// Each thumbnail string becomes a request resized to imageSize. A string that fails to
			// build is logged and skipped while the rest are kept.
			List<ImageRequest> requests = new ArrayList<ImageRequest>();
			if (item.thumbnails != null && item.thumbnails.size() > 0) {
				for (String itemThumb : item.thumbnails) {
					try {
						ImageRequest request = ImageRequestBuilder
								.newBuilderWithSource(Uri.parse(itemThumb))
								.setProgressiveRenderingEnabled(false)
								.setResizeOptions(this.imageSize)
								.build();
						requests.add(request);
					} catch (Exception ex) {
						ErrorLogger.log(ex);
					}
				}
			}

			ImageRequest[] requestsArray = requests.toArray(new ImageRequest[requests.size()]);
			if (requestsArray.length > 0) {
				// Fresco shows the first of these requests that it can load, trying them in list
				// order. Reusing the old controller avoids allocating a new one for each recycled
				// row.
				DraweeController controller = Fresco.newDraweeControllerBuilder().
						setFirstAvailableImageRequests(requestsArray, false).setAutoPlayAnimations(false).setOldController(viewHolder.thumbView.getController()).build();
				viewHolder.thumbView.setController(controller);
				viewHolder.thumbView.setVisibility(View.VISIBLE);
			} else {
				// When no thumbnail request is usable, the image view is removed from the layout.
				viewHolder.thumbView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(
			ViewGroup parent, int viewType) {
		// Headers use a layout variant chosen by tabbarVisible, which is fixed at construction.
		if (viewType == 0) {
			int layoutId;
			if (this.tabbarVisible) {
				layoutId = R.layout.home_list_header_footer;
			} else {
				layoutId = R.layout.home_list_header_footer_notabbar;
			}
			View view = LayoutInflater.from(parent.getContext())
					.inflate(layoutId, parent, false);
			return new HeaderViewHolder(view);
		} else if (viewType == 2) {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.explore_home_list_group, parent, false);
			View tagView = view.findViewById(R.id.group_title_tag);
			// The group tag is coloured once when the holder is created, so rebinding does not
			// refresh this colour.
			tagView.setBackgroundColor(context.themeManager.getThemeColor());
			return new GroupViewHolder(view);
		} else if (viewType == 3) {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.explore_home_list_search, parent, false);
			return new SearchViewHolder(view);
		} else {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(itemLayout, parent, false);
			ItemViewHolder holder = new ItemViewHolder(view);
			// The theme manager's badge colours override the colour resources set in the
			// ItemViewHolder constructor.
			holder.badge.setBadgeBackgroundColor(context.themeManager.getBadgeBackgroundColor());
			holder.badge.setBadgeTextColor(context.themeManager.getBadgeTextColor());
			return holder;
		}
	}

}
