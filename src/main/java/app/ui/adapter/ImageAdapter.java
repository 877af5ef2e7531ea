/*
 * Shows image thumbnails loaded by Glide in a RecyclerView, with one highlighted row at
 * selectedPosition. A tap reports the image to OnImageSelectedListener, makes it the selection and
 * rebinds all rows. setSelectedPosition lets the caller move the selection and rebinds only the
 * new row. selectedView keeps the last highlighted row view, so binding the selected row can clear
 * the old highlight.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tv.casting.lg.screenmirroring.R;

import java.util.List;

import model.MediaItem;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
    int selectedPosition;
    Context context;
    OnImageSelectedListener listener;
    List<MediaItem> images;
    /**
     * This is the row view last highlighted by a bind; by now it may have been recycled for
     * another position.
     */
    View selectedView;

    public ImageAdapter(Context context, int selectedPosition, List<MediaItem> images, OnImageSelectedListener listener) {
        this.context = context;
        this.selectedPosition = selectedPosition;
        this.images = images;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final MediaItem mediaItem = this.images.get(position);
        // The placeholder shows until the image at getPath has loaded.
        Glide.with(this.context).load(mediaItem.getPath()).placeholder(R.drawable.ic_image_placeholder).into(holder.imageView);
        // A recycled row view may still carry another row's highlight.
        holder.itemView.setSelected(selectedPosition == position);
        if (selectedPosition == position) {
            // Move the selection highlight from the previously selected row to this one.
            View view = selectedView;
            if (view != null) {
                view.setSelected(false);
            }
            holder.itemView.setSelected(true);
            selectedView = holder.itemView;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onImageSelected(mediaItem, position);
                }
                selectedPosition = position;
                // All rows are rebound because the previous selected position is not kept.
                notifyDataSetChanged();
            }
        });
    }

    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_item, parent, false);
        return new ImageViewHolder(inflate);
    }

    /**
     * Only the new position is rebound. Binding it unselects selectedView, and that is how the old
     * highlight is cleared.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyItemChanged(position);
    }

    public int getItemCount() {
        return images.size();
    }

    public interface OnImageSelectedListener {
        void onImageSelected(MediaItem mediaItem, int position);
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.image_item);
        }
    }
}
