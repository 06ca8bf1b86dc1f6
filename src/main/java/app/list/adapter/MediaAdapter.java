/*
 * Lists media store entries as group titles and file rows: each item's type field is used directly
 * as its view type, with 0 meaning a group title and any other value a file row. File rows show
 * the name, the formatted duration and a thumbnail drawn from a chain of fallback sources. When
 * any thumbnail image loads, the file's URI is recorded in ImageCacheUtils if it is not already
 * there.
 */
package app.list.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appyet.context.ApplicationContext;
import com.appyet.entity.mediastore.MediaStoreItem;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.info.ImageOriginListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.paul.waiganjo.kikuyu.gospel.songs.app.R;

import app.core.util.DateFormatter;
import app.core.util.ImageCacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final ApplicationContext appContext;
    public List<MediaStoreItem> items;
    public final ResizeOptions imageSize;
    public final int layoutId;
    public MediaAdapter(ApplicationContext appContext, List<MediaStoreItem> items, int layoutId) {
        super();
        this.appContext = appContext;
        this.items = items;
        this.layoutId = layoutId;
        // A fixed 200 × 200 pixel decode size, not converted from dp.
        imageSize = new ResizeOptions(200, 200);
    }

    @Override
    public int getItemCount() {
        if (items == null)
            return 0;
        return items.size();
    }

    /**
     * Returns null when the list is null; an index out of range still throws.
     */
    public MediaStoreItem getItem(final int position) {
        if (items == null) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // The raw type value is the view type. 0 is a group title, and every other value gets a
        // FileHolder in onCreateViewHolder.
        return items.get(position).type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (getItemViewType(position) == 0) {
            GroupHolder holder = (GroupHolder) viewHolder;
            holder.groupTitle.setText(items.get(position).name);
        } else {
            FileHolder holder = (FileHolder) viewHolder;
            MediaStoreItem item = items.get(position);
            if (item != null) {
                holder.fileName.setText(item.name);
                holder.fileName.setVisibility(View.VISIBLE);

                // DateFormatter turns the item's duration into display text.
                holder.durationView.setText(DateFormatter.formatDuration(item.duration));
                holder.durationView.setVisibility(View.VISIBLE);
            } else {
                holder.fileName.setVisibility(View.GONE);
                holder.durationView.setVisibility(View.GONE);
            }

            if (holder.fileName != null) {
                // Colours are re-read from the theme on each bind, so rebound rows follow theme
                // changes.
                if (appContext.themeManager.isDarkTheme()) {
                    holder.fileName.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                    holder.durationView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                } else {
                    holder.fileName.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                    holder.durationView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                }
            }

            // Requests go in fallback order: first the file itself at its path, then the artwork
            // URI when it is non-empty, then the app's thumbnail URI for the item name. Fresco
            // shows the first one available, so if the file cannot load as an image the artwork is
            // tried, and after that the thumbnail.
            List<ImageRequest> requestList = new ArrayList<ImageRequest>();
            ImageRequest request;
            Uri uri = Uri.fromFile(new File(items.get(position).path));

            request = ImageRequestBuilder.newBuilderWithSource(uri).setResizeOptions(imageSize).build();
            requestList.add(request);

            if (!TextUtils.isEmpty(item.artworkUri)) {
                request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(item.artworkUri)).setResizeOptions(imageSize).build();
                requestList.add(request);
            }

            request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(appContext.getThumbnailUri(item.name))).setResizeOptions(imageSize).build();
            requestList.add(request);

            ImageRequest[] requests = requestList.toArray(new ImageRequest[requestList.size()]);
            // The old controller is reused for recycled views. The origin listener fires on each
            // load and records the file's own URI, not whichever source supplied the image, under
            // getCacheKey of that URI string, unless isCached already reports it.
            DraweeController controller = Fresco.newDraweeControllerBuilder().setFirstAvailableImageRequests(requests, false)
                    .setAutoPlayAnimations(false).setOldController(holder.thumbView.getController()).setImageOriginListener(new ImageOriginListener() {
                        @Override
                        public void onImageLoaded(String stringId, int index, boolean isFirst, String result) {
                            if (!ImageCacheUtils.isCached(uri))
                                ImageCacheUtils.addToCache(ImageCacheUtils.getCacheKey(uri.toString()), uri.toString());
                        }
                    }).build();
            holder.thumbView.setController(controller);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_local_header, parent, false);
            GroupHolder holder = new GroupHolder(v);

            // The group bar is coloured with the theme colour once, when the holder is created.
            View groupBar = v.findViewById(R.id.group_bar_tag);
            groupBar.setBackgroundColor(appContext.themeManager.getThemeColor());

            return holder;
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            FileHolder holder = new FileHolder(v);
            return holder;
        }
    }

    public static class GroupHolder extends RecyclerView.ViewHolder {
        public TextView groupTitle;

        public GroupHolder(View v) {
            super(v);
            groupTitle = (TextView) v.findViewById(R.id.group_ba_title);
        }
    }
    public static class FileHolder extends RecyclerView.ViewHolder {
        public TextView fileName;
        public SimpleDraweeView thumbView;
        public TextView durationView;

        public FileHolder(View v) {
            super(v);
            fileName = (TextView) v.findViewById(R.id.media_file_name);
            thumbView = (SimpleDraweeView) v.findViewById(R.id.media_file_image);
            durationView = (TextView) v.findViewById(R.id.media_folder_duration);
        }
    }

}
