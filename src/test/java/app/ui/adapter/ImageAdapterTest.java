package app.ui.adapter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tv.casting.lg.screenmirroring.Waits;

import java.util.ArrayList;
import java.util.List;

import model.MediaItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The image player's thumbnail strip: one highlighted row. */
@RunWith(RobolectricTestRunner.class)
public class ImageAdapterTest {
    @Test
    public void onlyTheSelectedRowIsHighlightedAfterScrolling() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<MediaItem> images = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            MediaItem item = new MediaItem();
            item.setPath("/sdcard/Pictures/" + i + ".jpg");
            images.add(item);
        }
        RecyclerView strip = new RecyclerView(activity);
        strip.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(strip);
        strip.setAdapter(new ImageAdapter(activity, 0, images, null));
        Waits.laidOut(strip);
        assertTrue(strip.findViewHolderForAdapterPosition(0).itemView.isSelected());

        // The highlighted row's view is recycled for a row further down.
        strip.scrollToPosition(99);
        Waits.laidOut(strip);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < strip.getChildCount(); i++) {
            assertFalse(strip.getChildAt(i).isSelected());
        }
    }
}
