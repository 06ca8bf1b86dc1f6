/*
 * Binds a flat list of explore items to a RecyclerView and picks one of four row kinds from each
 * item's type string: a header spacer, a group title, a search field, or a card with a title, a
 * badge and a thumbnail. getItemViewType and onBindViewHolder test the same strings in the same
 * order, and onCreateViewHolder builds the matching holder for each view type, so the cast made
 * when binding fits the holder created. The items list is held by reference, and replaceItems
 * rewrites it in place after sending diff updates. The thumbnail size and title text size are
 * fixed once in the constructor and reused on every bind.
 */
package app.list.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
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

import com.paul.waiganjo.kikuyu.gospel.songs.app.R;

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

import app.core.util.ErrorLogger;
import app.core.list.ExploreData;
import app.core.util.DimenUtils;

import java.util.ArrayList;
import java.util.List;

public class ExploreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ApplicationContext appContext;
    /**
     * This is the caller's list object. replaceItems clears and refills this same object, so
     * getItems and any other holder of the reference see the new contents. getItemCount treats
     * null as empty, but getItem, getItemViewType, binding and replaceItems read it directly, so
     * it must be non-null before rows are bound or replaced.
     */
    public List<ExploreData.ExploreItem> items;
    public int layoutId;
    /**
     * Decode target for every thumbnail request: a square whose side is
     * DimenUtils.dpToPx(appContext, 150). It is built once here and shared by all binds.
     */
    public ResizeOptions imageSize;
    public ExploreData catalog;
    public int textSize;

    public ExploreAdapter(ApplicationContext appContext, ExploreData catalog, List<ExploreData.ExploreItem> items, int resourceId) {
        this.appContext = appContext;
        this.items = items;
        this.layoutId = resourceId;
        this.catalog = catalog;

        int imageWidth = DimenUtils.dpToPx(appContext, 150);
        int imageHeight = imageWidth;
        imageSize = new ResizeOptions(imageWidth, imageHeight);

        // Title size in dip. On tablets it is scaled by 1.2 and truncated, so 13 becomes 15 (13 ×
        // 1.2 = 15.6).
        textSize = 13;
        if (appContext.getResources().getBoolean(R.bool.is_tablet))
            textSize = (int) (textSize * 1.2f);
    }

    public ExploreData.ExploreItem getItem(int position) {
        return items.get(position);
    }
    public List<ExploreData.ExploreItem> getItems() {
        return items;
    }
    /**
     * Looks up the first element equal to item and rebinds that row. Items that are not in the
     * list, and null arguments, are ignored. The item passed as payload still ends in the
     * two-argument onBindViewHolder here, so the whole row is rebound.
     */
    public void refreshItem(ExploreData.ExploreItem item) {
        if (items != null && item != null) {
            int pos = items.indexOf(item);
            if (pos >= 0)
                notifyItemChanged(pos, item);
        }
    }
    public void replaceItems(List<ExploreData.ExploreItem> newItems) {
        // The diff must be computed and dispatched while items still holds the old contents,
        // because clear destroys them. If newItems is the adapter's own list, clear empties it
        // before addAll runs, and the adapter ends up empty.
        DiffUtil.calculateDiff(new ExploreDiffCallback(newItems, items)).dispatchUpdatesTo(this);
        items.clear();
        items.addAll(newItems);
    }
    @Override
    public int getItemCount() {
        if (items != null)
            return items.size();
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Maps types to view types: "_HEADER" gives 0, "_GROUP" gives 2, "_SEARCH" gives 3, and
        // any other value, including null, gives 1 (a card). onCreateViewHolder relies on these
        // numbers.
        ExploreData.ExploreItem item = items.get(position);
        if (item.type != null && item.type.equals("_HEADER"))
            return 0;
        else if (item.type != null && item.type.equals("_GROUP"))
            return 2;
        else if (item.type != null && item.type.equals("_SEARCH"))
            return 3;
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ExploreData.ExploreItem item = items.get(position);
        // Header rows carry no data; their layout is static.
        if (item.type != null && item.type.equals("_HEADER")) {
            // do nothing.
        }
        else if (item.type != null && item.type.equals("_GROUP")) {
            GroupHolder tmpHolder = (GroupHolder) holder;
            tmpHolder.groupTitle.setText(item.title);
        }
        else if (item.type != null && item.type.equals("_SEARCH")) {
            // The clear icon follows the layout direction: on the left for right-to-left layouts,
            // otherwise on the right.
            final SearchHolder tmpHolder = (SearchHolder) holder;

            // RTL
            if (appContext.isRightToLeft())
                tmpHolder.searchField.setClearIconLocation(ClearableEditText.Location.LEFT);
            else
                tmpHolder.searchField.setClearIconLocation(ClearableEditText.Location.RIGHT);

            // The listener is set again on every bind so that a recycled holder refers to its
            // current field. The search action only hides the keyboard and returns true to consume
            // it; the typed text is not read here. Other actions return false and fall through to
            // default handling.
            tmpHolder.searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(tmpHolder.searchField.getWindowToken(), 0);
                    } else
                        return false;

                    return true;
                }
            });

            tmpHolder.searchField.setListener(new ClearableEditText.Listener() {
                @Override
                public void didClearText() {

                }
            });
        }
        else {
            ItemHolder tmpHolder = (ItemHolder) holder;

            tmpHolder.titleView.setText(item.title);

            // The colour is re-read from the theme on every bind, so rebound rows pick up a theme
            // change.
            if (appContext.themeManager.isDarkTheme())
                tmpHolder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
            else
                tmpHolder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));

            tmpHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            if (appContext.getResources().getBoolean(R.bool.is_tablet))
                tmpHolder.titleView.setTypeface(null, Typeface.BOLD);

            // A null badgeText hides the badge. The selection branch below sets the badge text
            // again in both cases, so the text left on the badge is the check mark or an empty
            // string.
            String subtitle = item.badgeText;
            if (subtitle == null)
                tmpHolder.badge.hide(false);
            else {
                tmpHolder.badge.setBadgeText(subtitle);
            }

            // Both branches set the text and the background so that a recycled row never keeps the
            // previous item's selected state.
            if (item.selected) {
                tmpHolder.badge.setBadgeText("√");
                tmpHolder.rootView.setBackgroundColor(appContext.getResources().getColor(R.color.home_item_background_selected));
            }
            else {
                tmpHolder.badge.setBadgeText("");
                tmpHolder.rootView.setBackgroundColor(appContext.getResources().getColor(R.color.home_item_background));
            }

            List<ImageRequest> requestList = new ArrayList<ImageRequest>();

            // Each string becomes a request resized to imageSize. A string that throws while being
            // parsed or built is logged and skipped, and the other images still load.
            if (item.images != null && item.images.size() > 0) {
                ImageRequest request;
                for (String imageString : item.images) {
                    Uri uri;
                    try {
                        uri = Uri.parse(imageString);
                        request = ImageRequestBuilder.newBuilderWithSource(uri).setProgressiveRenderingEnabled(false).setResizeOptions(imageSize).build();
                        requestList.add(request);
                    } catch (Exception ex) {
                        ErrorLogger.log(ex);
                    }
                }
            }

            ImageRequest[] requests = requestList.toArray(new ImageRequest[requestList.size()]);
            DraweeController controller;
            if (requests.length > 0) {
                // Fresco shows the first request in array order that can be served. The false flag
                // skips a cache-only first pass. Passing the old controller lets the recycled view
                // reuse it. With no valid images the thumbnail is removed from the layout (GONE).
                controller = Fresco.newDraweeControllerBuilder().setFirstAvailableImageRequests(requests, false).setAutoPlayAnimations(false).setOldController(tmpHolder.thumbView.getController()).build();
                tmpHolder.thumbView.setController(controller);
                tmpHolder.thumbView.setVisibility(View.VISIBLE);
            } else {
                tmpHolder.thumbView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * View types follow getItemViewType. The group tag colour and the badge colours are set once
     * when a holder is created, so a theme change reaches only new holders. The theme badge
     * colours override the resource colours that ItemHolder applies.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_list_header_footer, parent, false);
            HeaderHolder holder = new HeaderHolder(v);

            return holder;
        } else if (viewType == 2) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_home_list_group, parent, false);

            View tag = v.findViewById(R.id.group_title_tag);
            tag.setBackgroundColor(appContext.themeManager.getThemeColor());

            GroupHolder holder = new GroupHolder(v);
            return holder;
        } else if (viewType == 3) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_home_list_search, parent, false);
            SearchHolder holder = new SearchHolder(v);
            return holder;
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);

            final ItemHolder holder = new ItemHolder(v);
            holder.badge.setBadgeBackgroundColor(appContext.themeManager.getBadgeBackgroundColor());
            holder.badge.setBadgeTextColor(appContext.themeManager.getBadgeTextColor());

            return holder;
        }
    }

    public static class HeaderHolder extends RecyclerView.ViewHolder {
        public HeaderHolder(View v) {
            super(v);
        }
    }
    public static class GroupHolder extends RecyclerView.ViewHolder {
        public TextView groupTitle;

        public GroupHolder(View v) {
            super(v);
            groupTitle = (TextView) v.findViewById(R.id.group_title);
        }
    }
    public static class SearchHolder extends RecyclerView.ViewHolder {
        public ClearableEditText searchField;

        public SearchHolder(View v) {
            super(v);
            searchField = (ClearableEditText) v.findViewById(R.id.search_edittext);
        }
    }
    /**
     * Looks up the card views by id and attaches a badge to the thumbnail wrapper. The colour
     * calls after the builder chain repeat the same resource colours, and onCreateViewHolder later
     * replaces them with theme colours.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        public MaterialCardView cardView;
        public RelativeLayout rootView;
        public TextView titleView;
        public TextView subtitleView;
        public SimpleDraweeView thumbView;
        public LinearLayout thumbWrap;
        public Badge badge;

        public ItemHolder(View v) {
            super(v);
            cardView = (MaterialCardView) v.findViewById(R.id.card_view);
            rootView = (RelativeLayout) v.findViewById(R.id.home_item_root);
            titleView = (TextView) v.findViewById(R.id.home_item_title);
            subtitleView = (TextView) v.findViewById(R.id.home_item_subtitle);
            thumbView = (SimpleDraweeView) v.findViewById(R.id.home_item_thumb);
            thumbWrap = (LinearLayout) v.findViewById(R.id.home_item_thumb_wrap);

            badge = new QBadgeView(v.getContext())
                    .setBadgePadding(0.0f, true)
                    .setBadgeTextSize(17.0f, true)
                    .setBadgeTextColor(v.getContext().getResources().getColor(R.color.explore_badge_text_color))
                    .setBadgeBackgroundColor(v.getContext().getResources().getColor(R.color.explore_badge_bg_color))
                    .setShowShadow(false)
                    .setGravityOffset(0.0f, 0.0f, true)
                    .bindTarget(thumbWrap);
            badge.setBadgeTextColor(v.getContext().getResources().getColor(R.color.explore_badge_text_color));
            badge.setBadgeBackgroundColor(v.getContext().getResources().getColor(R.color.explore_badge_bg_color));
        }
    }

}
