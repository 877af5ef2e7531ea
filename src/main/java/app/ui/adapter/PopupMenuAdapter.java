/*
 * Shows a list of text labels as RecyclerView rows, which DeviceAdapter uses as the body of its
 * popup menu, and reports taps by position. Each tap passes the row's holder and bind-time
 * position to the OnPopupItemClickListener given at construction, and the caller looks the label
 * up in its own list by that position.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tv.casting.lg.screenmirroring.R;

import java.util.ArrayList;

public class PopupMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The listener is fixed at construction, and the null check in the click handler allows null
     * to be passed.
     */
    private final OnPopupItemClickListener itemClickListener;
    ArrayList<String> items;
    LayoutInflater inflater;

    public PopupMenuAdapter(Context context, ArrayList<String> items, OnPopupItemClickListener itemClickListener) {
        this.items = items;
        this.itemClickListener = itemClickListener;

        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        if (holder instanceof PopupViewHolder) {
            PopupViewHolder popupViewHolder = (PopupViewHolder) holder;

            // The first entry takes focus for remote/D-pad navigation.
            if (position == 0) {
                // This runs on each bind of row 0, so focus returns to the first entry whenever
                // that row is rebound.
                holder.itemView.requestFocus();
            }

            String title = items.get(position);
            popupViewHolder.titleText.setText(title);

            popupViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // The position is the one captured at bind; this adapter never changes
                        // items, so it stays the row's index unless the caller changes the list.
                        itemClickListener.onItemClick(popupViewHolder, position);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Every row uses one layout, and there are no view types.
        view = inflater.inflate(R.layout.cardview_popup_layout, parent, false);
        return new PopupViewHolder(view);
    }

    public interface OnPopupItemClickListener {
        void onItemClick(PopupViewHolder viewHolder, int position);
    }

    public class PopupViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleText;

        public PopupViewHolder(View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.text_popup_item);
        }
    }
}
