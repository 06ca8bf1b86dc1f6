/*
 * Binds home items to a RecyclerView with two row kinds. Items flagged isHeader become spacer
 * rows, and the spacer layout depends on whether a tab bar is present. All other items become
 * cards with a title, a badge and a rounded thumbnail. The items list is held by reference;
 * removeItem and replaceItems change it in place and notify the adapter. Thumbnail rounding and
 * badge colours are fixed per holder in onCreateViewHolder, while text, colours and images are
 * applied on every bind.
 */
package app.list.adapter;

import android.graphics.Typeface;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.paul.waiganjo.kikuyu.gospel.songs.app.R;

import com.appyet.context.ApplicationContext;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.card.MaterialCardView;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

import app.core.util.ErrorLogger;
import app.core.list.HomeData;
import app.core.util.DimenUtils;
import app.core.util.ImageCacheUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ApplicationContext appContext;
    /**
     * Caller-owned list that the adapter changes in place. It must be non-null for everything
     * except getItemCount.
     */
    public List<HomeData.HomeItem> items;
    public int layoutId;
    public boolean hasTabBar;
    public ResizeOptions imageSize;
    public int textSize;

    public HomeAdapter(ApplicationContext appContext, List<HomeData.HomeItem> items, int resourceId, boolean hasTabBar) {
        this.appContext = appContext;
        this.items = items;
        this.layoutId = resourceId;
        this.hasTabBar = hasTabBar;

        // Decode target for thumbnails: a square with side DimenUtils.dpToPx(appContext, 144).
        int imageWidth = DimenUtils.dpToPx(appContext, 144);
        int imageHeight = imageWidth;
        imageSize = new ResizeOptions(imageWidth, imageHeight);

        // Tablets add 20% and truncate: 13 + 2.6 = 15.6, stored as 15.
        textSize = 13;
        if (appContext.getResources().getBoolean(R.bool.is_tablet))
            textSize = (int) (textSize + textSize * 0.2f);
    }

    public HomeData.HomeItem getItem(int position) {
        return items.get(position);
    }
    /**
     * Removes the first element equal to item. notifyItemRemoved animates the gap, and the range
     * notification then rebinds rows from that position on so they reflect their shifted
     * positions. Null or absent items do nothing.
     */
    public void removeItem(HomeData.HomeItem item) {
        if (items != null && item != null) {
            int pos = items.indexOf(item);
            if (pos >= 0) {
                items.remove(pos);
                notifyItemRemoved(pos);
                notifyItemRangeChanged(pos, items.size());
            }
        }
    }
    /**
     * The diff is taken against the old contents before they are overwritten. Passing the
     * adapter's own list would empty it, because clear runs before addAll.
     */
    public void replaceItems(List<HomeData.HomeItem> newItems) {
        DiffUtil.calculateDiff(new HomeDiffCallback(newItems, items)).dispatchUpdatesTo(this);
        items.clear();
        items.addAll(newItems);
    }
    @Override
    public int getItemCount() {
        if (items != null)
            return items.size();
        return 0;
    }

    /**
     * A null id at the first position gives -1, and a null id at the last position gives -2; a
     * one-item list with a null id gets -1. Any other position unboxes the id, so a null id there
     * throws NullPointerException. RecyclerView uses these ids only when stable ids are enabled.
     */
    @Override
    public long getItemId(int position) {
        if (position == 0 && items.get(position).id == null)
            return -1;
        if (position == (items.size() - 1) && items.get(position).id == null)
            return -2;
        return items.get(position).id;
    }

    @Override
    public int getItemViewType(int position) {
        // 0 is a header and 1 is a card; onCreateViewHolder and onBindViewHolder follow the same
        // split.
        if (items.get(position).isHeader)
            return 0;
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HomeData.HomeItem item = items.get(position);
        if (item.isHeader) {
            // do nothing.
        } else {
            ItemHolder tmpHolder = (ItemHolder) holder;
            tmpHolder.titleView.setText(item.title);
            if (appContext.themeManager.isDarkTheme())
                tmpHolder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
            else
                tmpHolder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));

            tmpHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            if (appContext.getResources().getBoolean(R.bool.is_tablet))
                tmpHolder.titleView.setTypeface(null, Typeface.BOLD);

            // The badge is hidden when there is no badge text and shows the text otherwise.
            String subtitle = item.badgeText;
            if (subtitle == null)
                tmpHolder.badge.hide(false);
            else {
                tmpHolder.badge.setBadgeText(subtitle);
            }

            List<ImageRequest> requestList = new ArrayList<ImageRequest>();
            List<ImageRequest> preRequestList = new ArrayList<ImageRequest>();

            if (!item.isHeader) {
                if (item.images != null && item.images.size() > 0) {
                    ImageRequest request;
                    for (String imageString : item.images) {
                        Uri uri;
                        try {
                            uri = Uri.parse(imageString);
                            request = ImageRequestBuilder.newBuilderWithSource(uri).setProgressiveRenderingEnabled(false).setResizeOptions(imageSize).build();
                            requestList.add(request);
                            if (ImageCacheUtils.isCached(uri))
                                preRequestList.add(request);
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                        }
                    }
                }

                // Fresco displays the first request in array order that it can serve. Reusing the
                // old controller suits recycled views. Items with no parseable images hide the
                // thumbnail.
                ImageRequest[] requests = requestList.toArray(new ImageRequest[requestList.size()]);
                DraweeController controller;
                if (requests.length > 0) {
                    controller = Fresco.newDraweeControllerBuilder().setFirstAvailableImageRequests(requests, false).setAutoPlayAnimations(false).setOldController(tmpHolder.thumbView.getController()).build();
                    tmpHolder.thumbView.setController(controller);
                    tmpHolder.thumbView.setVisibility(View.VISIBLE);
                } else {
                    tmpHolder.thumbView.setVisibility(View.GONE);
                }
            } else {
                tmpHolder.thumbView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            // hasTabBar, fixed at construction, picks which spacer layout header rows use.
            if (hasTabBar) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_list_header_footer, parent, false);
                HeaderHolder holder = new HeaderHolder(v);

                return holder;
            } else {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_list_header_footer_notabbar, parent, false);
                HeaderHolder holder = new HeaderHolder(v);

                return holder;
            }
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);

            final ItemHolder holder = new ItemHolder(v);
            holder.badge.setBadgeBackgroundColor(appContext.themeManager.getBadgeBackgroundColor());
            holder.badge.setBadgeTextColor(appContext.themeManager.getBadgeTextColor());

            // The rounding is built once per holder. Thumbnail style 1 draws a circle, and any
            // other style uses 10 dp corners.
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(0);

            if (appContext.settings.getThumbnailStyle() == 1) {
                // Round icon
                roundingParams.setRoundAsCircle(true);
            } else {
                // Round corner
                roundingParams.setCornersRadius((float) DimenUtils.dpToPx(appContext, 10));
            }

            // The overlay colour paints the area outside the rounded shape. It matches the dark
            // main background or the light card background so the corners blend with what lies
            // behind.
            if (appContext.themeManager.isDarkTheme())
                roundingParams.setOverlayColor(appContext.getResources().getColor(R.color.main_background_dark));
            else
                roundingParams.setOverlayColor(appContext.getResources().getColor(R.color.card_background_light));
            holder.thumbView.getHierarchy().setRoundingParams(roundingParams);

            return holder;
        }
    }

    public static class HeaderHolder extends RecyclerView.ViewHolder {
        public HeaderHolder(View v) {
            super(v);
        }
    }
    public static class ItemHolder extends RecyclerView.ViewHolder {
        public MaterialCardView cardView;
        public TextView titleView;
        public TextView subtitleView;
        public SimpleDraweeView thumbView;
        public LinearLayout thumbWrap;
        public Badge badge;

        public ItemHolder(View v) {
            super(v);
            cardView = (MaterialCardView) v.findViewById(R.id.card_view);
            titleView = (TextView) v.findViewById(R.id.home_item_title);
            subtitleView = (TextView) v.findViewById(R.id.home_item_subtitle);
            thumbView = (SimpleDraweeView) v.findViewById(R.id.home_item_thumb);
            thumbWrap = (LinearLayout) v.findViewById(R.id.home_item_thumb_wrap);

            // The badge is attached to the thumbnail wrapper with no shadow and zero offset;
            // onCreateViewHolder then applies the theme colours.
            badge = new QBadgeView(v.getContext()).setShowShadow(false).setGravityOffset(0.0f, 0.0f, true).bindTarget(thumbWrap);
        }
    }

}
