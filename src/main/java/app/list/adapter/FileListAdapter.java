/*
 * Shows local files as RecyclerView rows, each with the file name, last-modified date, a readable
 * size and a thumbnail picked from the file's MIME type. The adapter holds the caller's list by
 * reference, and removeFile edits that same list in place before notifying the RecyclerView.
 * onCreateViewHolder inflates the row layout passed to the constructor, FileViewHolder keeps the
 * row's child views, and onBindViewHolder fills them in. Image and video files load a preview
 * through Fresco; every other file gets a tinted generic icon. A tap on a row's menu icon goes to
 * the single ItemClickListener set through setListener.
 */
package app.list.adapter;

import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appyet.context.ApplicationContext;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.paul.waiganjo.kikuyu.gospel.songs.app.R;

import app.core.util.DateFormatter;
import app.core.util.ErrorLogger;
import app.core.util.DimenUtils;
import app.core.util.MimeUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

public class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<File> files;
    public ApplicationContext context;
    public int itemLayout;
    public ItemClickListener listener;
    public ResizeOptions imageSize;

    public FileListAdapter(ApplicationContext context, List<File> files, int itemLayout) {
        this.context = context;
        this.files = files;
        this.itemLayout = itemLayout;
        // 150dp is converted to pixels by DimenUtils and used as both the width and the height of
        // imageSize.
        int imageDimen = DimenUtils.dpToPx(context, 150.0F);
        this.imageSize = new ResizeOptions(imageDimen, imageDimen);
    }

    /**
     * Returns null only when the list itself is null; a position outside the list still throws
     * from List.get.
     */
    public File getItem(int position) {
        if (this.files != null) {
            return this.files.get(position);
        }
        return null;
    }

    /**
     * Removes the first entry equal to file. Null arguments and files not in the list are
     * ignored.
     */
    public void removeFile(File file) {
        if (this.files == null || file == null) return;
        // File.equals compares abstract pathnames, so a different File object with the same path
        // also matches.
        int pos = this.files.indexOf(file);
        if (pos >= 0) {
            this.files.remove(pos);
            notifyItemRemoved(pos);
            // Rows after the removed one are rebound because each click listener keeps the
            // position it was bound with. Without this, shifted rows would report their old index.
            notifyItemRangeChanged(pos, this.files.size());
        }
    }

    /**
     * Receives the row position captured at bind time and the view that was tapped.
     */
    public interface ItemClickListener {
        public void onItemClick(int position, View view);
    }

    public static class FileViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView modifiedView;
        public TextView sizeView;
        public SimpleDraweeView thumbView;
        public ImageView menuView;

        /**
         * The views are looked up once per holder, so any layout used as itemLayout must contain
         * all five ids.
         */
        public FileViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.title);
            modifiedView = (TextView) itemView.findViewById(R.id.modified);
            sizeView = (TextView) itemView.findViewById(R.id.size);
            thumbView = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            menuView = (ImageView) itemView.findViewById(R.id.context);
        }
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (this.files != null) {
            return this.files.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        FileViewHolder viewHolder = (FileViewHolder) holder;

        // Any exception during binding is logged and swallowed, which can leave the row partly
        // filled.
        try {
            // The listener field is read at click time, so a listener set after binding still gets
            // the clicks.
            viewHolder.menuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(position, view);
                    }
                }
            });

            File file = getItem(position);

            // Text colours are set again on every bind, so a recycled row always follows the
            // current theme.
            if (context.themeManager.isDarkTheme()) {
                viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                viewHolder.modifiedView.setTextColor(context.getResources().getColor(R.color.theme_dark_footer));
                viewHolder.sizeView.setTextColor(context.getResources().getColor(R.color.theme_dark_footer));
            } else {
                viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                viewHolder.modifiedView.setTextColor(context.getResources().getColor(R.color.theme_light_footer));
                viewHolder.sizeView.setTextColor(context.getResources().getColor(R.color.theme_light_footer));
            }

            String fileName = "";
            if (file != null) fileName = file.getName();
            viewHolder.nameView.setText(fileName);

            String modified = DateFormatter.format(context, new Date(file.lastModified()), null);
            viewHolder.modifiedView.setText(modified);

            String size = "";
            DecimalFormat decimalFormat = new DecimalFormat("#.#");
            // The thresholds are strict and DecimalFormat keeps at most one decimal. For example,
            // 1536 bytes gives "1.5" KB and 2048 bytes gives "2" KB. Exactly 1048576 bytes is not
            // above the MB limit, so it shows as "1024" KB.
            if (file.length() > 1024 * 1024) {
                size = String.format("%s", decimalFormat.format(file.length() / (1024.0 * 1024.0))) + " " + context.getResources().getString(R.string.megabyte_short);
            } else if (file.length() > 1024) {
                size = String.format("%s", decimalFormat.format(file.length() / 1024.0)) + " " + context.getResources().getString(R.string.kilobyte_short);
            } else {
                size = String.format("%s", decimalFormat.format(file.length())) + " " + context.getResources().getString(R.string.bytes);
            }
            viewHolder.sizeView.setText(size);

            // A recycled row may still carry the generic icon's tint, so it is cleared first.
            viewHolder.thumbView.clearColorFilter();
            // The checks are substring matches, so a type such as audio/mpeg counts as audio. An
            // unknown type (null) falls through to the generic icon.
            String mimeType = MimeUtils.getMimeType(file.getPath());
            if (mimeType != null) {
                if (mimeType.contains("audio")) {
                    viewHolder.thumbView.setImageResource(R.drawable.ic_audio);
                } else if (mimeType.contains("image") || mimeType.contains("video")) {
                    // The request reads the file straight from its file Uri, with local thumbnail
                    // previews and progressive rendering both turned off.
                    ImageRequest request = ImageRequestBuilder
                            .newBuilderWithSource(Uri.fromFile(file))
                            .setLocalThumbnailPreviewsEnabled(false)
                            .setProgressiveRenderingEnabled(false)
                            .build();

                    PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
                    // Passing the recycled row's controller lets Fresco reuse it instead of
                    // building a new one for every bind.
                    controllerBuilder.setOldController(viewHolder.thumbView.getController());
                    controllerBuilder.setImageRequest(request);
                    controllerBuilder.setAutoPlayAnimations(false);
                    // The overridden callbacks add nothing beyond the base listener's behaviour.
                    controllerBuilder.setControllerListener(new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFailure(String id, Throwable throwable) {
                        }

                        @Override
                        public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                        }

                        @Override
                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                            super.onFinalImageSet(id, imageInfo, animatable);
                        }
                    });
                    viewHolder.thumbView.setController(controllerBuilder.build());
                } else {
                    viewHolder.thumbView.setImageResource(R.drawable.ic_insert_drive_file_grey600_24dp);
                    viewHolder.thumbView.setColorFilter(Color.argb(200, 60, 178, 239));
                }
            } else {
                viewHolder.thumbView.setImageResource(R.drawable.ic_insert_drive_file_grey600_24dp);
                viewHolder.thumbView.setColorFilter(Color.argb(200, 60, 178, 239));
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        // The view is inflated with attachToRoot false because RecyclerView attaches rows itself.
        // viewType is ignored since there is only one row kind.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(itemLayout, parent, false);
        return new FileViewHolder(view);
    }

}
