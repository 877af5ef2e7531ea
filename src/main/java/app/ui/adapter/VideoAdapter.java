/*
 * Binds media items to a RecyclerView in one of two shapes for the whole list: folder tiles when
 * type is 7, and video rows otherwise, with the row layout chosen by viewMode. getItemViewType,
 * onCreateViewHolder and onBindViewHolder must agree on these values, because the holder class
 * decides which branch binds. Thumbnails load through Glide from each item's path, with a
 * placeholder shown while loading. The adapter keeps the caller's list object and only reads it,
 * so callers that change it must notify the adapter.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tv.casting.lg.screenmirroring.R;

import java.util.ArrayList;

import model.MediaItem;

/**
 * Two modes are picked by type: 7 shows video folder tiles and 1 shows single videos. Videos
 * appear in a grid when viewMode is 102, and in a list otherwise. Folder tiles report a tap to
 * OnItemClickListener; video rows report a long press to OnItemLongClickListener.
 */
public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The same list object the caller passed. Positions from getItemCount and onBindViewHolder
     * index into it directly.
     */
    ArrayList<MediaItem> videoList;
    Context context;
    LayoutInflater inflater;

    /**
     * type picks folders (7) or videos. viewMode 102 means grid and any other value means list.
     * Both are fixed at construction.
     */
    int type, viewMode;

    /**
     * Both listeners may stay null. Taps then do nothing, but a long press is still consumed.
     */
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;

    public VideoAdapter(Context context, ArrayList<MediaItem> videoList, int type, int viewMode) {
        this.videoList = videoList;
        this.context = context;
        this.type = type;
        this.viewMode = viewMode;

        inflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one type: 7 gives folder tiles, anything else video rows.
        if (type == 7) {
            return 7;
        } else {
            return 1;
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final MediaItem mediaItem = videoList.get(position);

        if (holder instanceof FolderViewHolder) {
            FolderViewHolder folderViewHolder = (FolderViewHolder) holder;

            // The tile shows a frame of the folder's video; without a path, the placeholder.
            if (mediaItem.getPath() != null && !mediaItem.getPath().isEmpty()) {
                // Glide is bound to the adapter's context, so the load follows that context's
                // lifecycle.
                Glide.with(context).load(mediaItem.getPath()).placeholder(R.drawable.ic_image_placeholder).into(folderViewHolder.thumbnail);
            } else {
                folderViewHolder.thumbnail.setImageResource(R.drawable.ic_image_placeholder);
            }
            folderViewHolder.folderNameText.setText("" + mediaItem.getBucketName());
            folderViewHolder.countText.setText("" + mediaItem.getCount());

            folderViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position, mediaItem);
                    }
                }
            });
        } else if (holder instanceof VideoViewHolder) {
            VideoViewHolder videoViewHolder = (VideoViewHolder) holder;

            // Each video row loads its own frame from the item's path, with the same placeholder
            // shown while it loads.
            Glide.with(context).load(mediaItem.getPath()).placeholder(R.drawable.ic_image_placeholder).into(videoViewHolder.thumbnail);

            // Grid mode (102) has room for the duration only; the list shows title, duration and
            // size.
            if (viewMode == 102) {
                // Cleared explicitly, so the grid tile's title view shows nothing.
                videoViewHolder.titleText.setText("");
                videoViewHolder.detailText.setText("" + mediaItem.getDuration());
            } else {
                videoViewHolder.titleText.setText("" + mediaItem.getTitle());
                // If getDuration and getSize return formatted text such as 03:15 and 12.4 MB, this
                // line reads "03:15 | 12.4 MB".
                videoViewHolder.detailText.setText(mediaItem.getDuration() + " | " + mediaItem.getSize());
            }

            // Video rows respond only to long presses. A plain tap on them does nothing in this
            // adapter.
            videoViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemLongClickListener != null) {
                        itemLongClickListener.onItemLongClick(position, mediaItem);
                    }
                    // Returning true consumes the long press even when no listener is set, so no
                    // click follows it.
                    return true;
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // The layout must match getItemViewType: 7 gives a folder card, and 1 gives the grid or
        // list row depending on viewMode.
        if (viewType == 7) {
            view = inflater.inflate(R.layout.cardview_media_album, parent, false);
            return new FolderViewHolder(view);
        }
        // viewMode is read here rather than from viewType, so it must stay unchanged while holders
        // exist. Both layouts must provide bucket_video, bucket_folder_name and
        // bucket_video_count.
        if (viewMode == 102) {
            view = inflater.inflate(R.layout.cardview_media_image_grid, parent, false);
        } else {
            view = inflater.inflate(R.layout.cardview_media_image_list, parent, false);
        }
        return new VideoViewHolder(view);
    }

    public interface OnItemClickListener {
        void onItemClick(int position, MediaItem item);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position, MediaItem item);
    }

    public class FolderViewHolder extends RecyclerView.ViewHolder {
        private final TextView folderNameText, countText;
        private final ImageView thumbnail;

        private FolderViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.bucket_video);
            folderNameText = itemView.findViewById(R.id.bucket_folder_name);
            countText = itemView.findViewById(R.id.bucket_video_count);
        }
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleText, detailText;
        private final ImageView thumbnail;

        private VideoViewHolder(View itemView) {
            super(itemView);
            // The video row reuses the album card's view ids: the folder-name view holds the
            // title, and the count view holds the duration.
            thumbnail = itemView.findViewById(R.id.bucket_video);
            titleText = itemView.findViewById(R.id.bucket_folder_name);
            detailText = itemView.findViewById(R.id.bucket_video_count);
        }
    }
}
