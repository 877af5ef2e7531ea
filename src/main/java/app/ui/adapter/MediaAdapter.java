/*
 * Shows media as RecyclerView cards in one of two forms set by mediaType: album cards with
 * thumbnail, folder name and item count, or single-image cards in a grid or list layout chosen by
 * viewMode. getItemViewType gives every row the same type, and onCreateViewHolder inflates the
 * matching layout and holder. onBindViewHolder fills each card by its holder class, sending album
 * taps to OnFolderClickListener and image taps to OnImageClickListener. Both holder classes find
 * their views by the same ids, so all three card layouts must use them.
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

public class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ArrayList<MediaItem> mediaList;
    Context context;
    LayoutInflater inflater;

    /**
     * mediaType picks the card kind (5 for album, 2 for image), and viewMode 102 selects the grid
     * layout for image cards.
     */
    int mediaType, viewMode;

    private OnFolderClickListener folderClickListener;
    private OnImageClickListener imageClickListener;

    public MediaAdapter(Context context, ArrayList<MediaItem> mediaList, int mediaType, int viewMode) {
        this.mediaList = mediaList;
        this.context = context;
        this.viewMode = viewMode;
        this.mediaType = mediaType;

        inflater = LayoutInflater.from(context);
    }

    public void setFolderClickListener(OnFolderClickListener listener) {
        this.folderClickListener = listener;
    }

    public void setImageClickListener(OnImageClickListener listener) {
        this.imageClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row gets the constructor's mediaType when it is 2 or 5, and -1 otherwise.
        if (mediaType == 2) {
            return 2;
        } else if (mediaType == 5) {
            return 5;
        } else {
            return -1;
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final MediaItem mediaItem = mediaList.get(position);

        // Cards are filled according to the holder's class rather than the view type, and a holder
        // of neither class is left unbound.
        if (holder instanceof AlbumViewHolder) {
            AlbumViewHolder albumViewHolder = (AlbumViewHolder) holder;

            // The thumbnail and folder name are taken only from non-null, non-empty values;
            // otherwise the placeholder and no name replace what a recycled card showed.
            if (mediaItem.getPath() != null && !mediaItem.getPath().isEmpty()) {
                Glide.with(context).load(mediaItem.getPath()).placeholder(R.drawable.ic_image_placeholder).into(albumViewHolder.thumbnail);
            } else {
                Glide.with(context).load(R.drawable.ic_image_placeholder).into(albumViewHolder.thumbnail);
            }
            if (mediaItem.getBucketName() != null && !mediaItem.getBucketName().isEmpty()) {
                albumViewHolder.folderNameText.setText("" + mediaItem.getBucketName());
            } else {
                albumViewHolder.folderNameText.setText("");
            }
            // The count is shown as is, so zero shows as "0".
            albumViewHolder.countText.setText("" + mediaItem.getCount());

            // Album rows report to folderClickListener, while single-item rows below report to
            // imageClickListener. Both may be null.
            albumViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (folderClickListener != null) {
                        folderClickListener.onFolderClick(position, mediaItem);
                    }
                }
            });
        } else if (holder instanceof ImageViewHolder) {
            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;

            // The image is loaded straight from getPath, with the placeholder shown until it
            // arrives.
            Glide.with(context).load(mediaItem.getPath()).placeholder(R.drawable.ic_image_placeholder).into(imageViewHolder.thumbnail);

            // Grid mode (102) shows no title.
            if (viewMode == 102) {
                imageViewHolder.folderNameText.setText("");
            } else {
                imageViewHolder.folderNameText.setText(mediaItem.getTitle());
            }
            // Image cards share the count view with album cards but always leave it blank.
            imageViewHolder.countText.setText("");

            imageViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imageClickListener != null) {
                        imageClickListener.onImageClick(position, mediaItem);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // For any type other than 5 or 2, including -1, this stays null, so mediaType must be 2 or
        // 5.
        RecyclerView.ViewHolder viewHolder = null;
        View view = null;

        if (viewType == 5) {
            view = inflater.inflate(R.layout.cardview_media_album, parent, false);
            viewHolder = new AlbumViewHolder(view);
        } else if (viewType == 2) {
            // The 102 check here matches the one in onBindViewHolder, so grid cards are exactly
            // the ones shown without a title.
            if (viewMode == 102) {
                view = inflater.inflate(R.layout.cardview_media_image_grid, parent, false);
            } else {
                view = inflater.inflate(R.layout.cardview_media_image_list, parent, false);
            }
            viewHolder = new ImageViewHolder(view);
        }
        return viewHolder;
    }

    public interface OnFolderClickListener {
        void onFolderClick(int position, MediaItem mediaItem);
    }

    public interface OnImageClickListener {
        void onImageClick(int position, MediaItem mediaItem);
    }

    public class AlbumViewHolder extends RecyclerView.ViewHolder {
        private final TextView folderNameText, countText;
        private final ImageView thumbnail;

        private AlbumViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.bucket_video);
            folderNameText = itemView.findViewById(R.id.bucket_folder_name);
            countText = itemView.findViewById(R.id.bucket_video_count);
        }
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        private final TextView folderNameText, countText;
        private final ImageView thumbnail;

        private ImageViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.bucket_video);
            folderNameText = itemView.findViewById(R.id.bucket_folder_name);
            countText = itemView.findViewById(R.id.bucket_video_count);
        }
    }
}
