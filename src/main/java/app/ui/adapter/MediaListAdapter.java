package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tv.casting.lg.screenmirroring.R;

import java.util.ArrayList;

import model.MediaItem;

/**
 * Two modes are picked by type: 6 shows audio folder cards and 3 shows single audio files. Files
 * appear in a grid when viewMode is 102, and in a list otherwise. Folder rows report a tap to
 * OnItemClickListener; file rows report a tap to OnItemPlayListener.
 */
public class MediaListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ArrayList<MediaItem> mediaList;
    Context context;
    LayoutInflater inflater;

    int type, viewMode;

    private OnItemClickListener itemClickListener;
    private OnItemPlayListener itemPlayListener;

    public MediaListAdapter(Context context, ArrayList<MediaItem> mediaList, int type, int viewMode) {
        this.mediaList = mediaList;
        this.context = context;
        this.type = type;
        this.viewMode = viewMode;

        inflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemPlayListener(OnItemPlayListener listener) {
        this.itemPlayListener = listener;
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one type: 6 gives folder cards, anything else file rows.
        if (type == 6) {
            return 6;
        } else {
            return 3;
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final MediaItem mediaItem = mediaList.get(position);

        if (holder instanceof FolderViewHolder) {
            FolderViewHolder folderViewHolder = (FolderViewHolder) holder;

            // Audio files have no frame to show, so every card gets the placeholder.
            folderViewHolder.thumbnail.setImageResource(R.drawable.ic_image_placeholder);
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
        } else if (holder instanceof AudioViewHolder) {
            AudioViewHolder audioViewHolder = (AudioViewHolder) holder;

            audioViewHolder.thumbnail.setImageResource(R.drawable.ic_image_placeholder);

            // With no picture the title names the tile in grid mode (102) too; only the list has
            // room for the size beside the duration.
            audioViewHolder.titleText.setText("" + mediaItem.getTitle());
            if (viewMode == 102) {
                audioViewHolder.detailText.setText("" + mediaItem.getDuration());
            } else {
                audioViewHolder.detailText.setText(mediaItem.getDuration() + " | " + mediaItem.getSize());
            }

            audioViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemPlayListener != null) {
                        itemPlayListener.onItemPlay(position, mediaItem);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // The layout must match getItemViewType: 6 gives a folder card, and 3 gives the grid or
        // list row depending on viewMode.
        if (viewType == 6) {
            view = inflater.inflate(R.layout.cardview_media_album, parent, false);
            return new FolderViewHolder(view);
        }
        if (viewMode == 102) {
            view = inflater.inflate(R.layout.cardview_media_image_grid, parent, false);
        } else {
            view = inflater.inflate(R.layout.cardview_media_image_list, parent, false);
        }
        return new AudioViewHolder(view);
    }

    public interface OnItemClickListener {
        void onItemClick(int position, MediaItem item);
    }

    public interface OnItemPlayListener {
        void onItemPlay(int position, MediaItem item);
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

    public class AudioViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleText, detailText;
        private final ImageView thumbnail;

        private AudioViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.bucket_video);
            titleText = itemView.findViewById(R.id.bucket_folder_name);
            detailText = itemView.findViewById(R.id.bucket_video_count);
        }
    }
}
