/*
 * Supplies ViewPager pages, one per image, each inflated from pager_item with its image loaded by
 * Glide. instantiateItem adds each page to the container and destroyItem removes it. The page view
 * itself is the key object that the pager matches back with isViewFromObject.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.tv.casting.lg.screenmirroring.R;

import java.util.List;

import model.MediaItem;

public class ImagePagerAdapter extends PagerAdapter {
    Context context;
    LayoutInflater inflater;
    List<MediaItem> images;

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The cast requires the root of pager_item to be a LinearLayout; any other root type
        // throws ClassCastException here and in destroyItem.
        return view == ((LinearLayout) object);
    }

    public ImagePagerAdapter(Context context, List<MediaItem> images) {
        this.context = context;
        this.images = images;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // attachToRoot is false because the page is added to the container explicitly just below.
        View page = this.inflater.inflate(R.layout.pager_item, container, false);
        Glide.with(this.context).load(this.images.get(position).getPath()).placeholder(R.drawable.ic_image_placeholder).into((ImageView) page.findViewById(R.id.imageView));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }
}
