/*
 * Feeds a grid of menu tiles from a fixed list. It inflates a tile layout only when no recycled
 * view is offered, and rebinds the icon, title and click handler on every getView call. The item
 * id is just the position, so ids carry no identity when the list changes.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tv.casting.lg.screenmirroring.R;

import java.util.ArrayList;

import model.MenuItem;

/**
 * The casting tiles of the home screen's grid: an icon and a title each. A tap reports the tile's
 * position and item.
 */
public class MenuAdapter extends BaseAdapter {
    private final ArrayList<MenuItem> items;
    private final OnMenuItemClickListener itemClickListener;
    private final LayoutInflater inflater;

    public MenuAdapter(Context context, ArrayList<MenuItem> items, OnMenuItemClickListener itemClickListener) {
        this.items = items;
        this.itemClickListener = itemClickListener;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MenuItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused when one is given. Its old click listener is replaced below,
        // so a reused tile never reports its previous position.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.cardview_menu_item, parent, false);
        MenuItem item = items.get(position);
        ((ImageView) view.findViewById(R.id.menu_icon)).setImageResource(item.getIcon());
        ((TextView) view.findViewById(R.id.menu_title)).setText(item.getTitle());
        view.setOnClickListener(v -> {
            // A null listener passed to the constructor makes every tap a no-op.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position, item);
            }
        });
        return view;
    }

    public interface OnMenuItemClickListener {
        void onItemClick(int position, MenuItem item);
    }
}
