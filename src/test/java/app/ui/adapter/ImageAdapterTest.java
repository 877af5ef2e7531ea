/*
 * Checks that the thumbnail strip's adapter leaves no stale highlight on recycled rows. Fifty
 * items fill a vertical RecyclerView, and the test confirms that row 0 is highlighted. It then
 * scrolls far enough that row 0's view is reused for a later position, and checks that no attached
 * row still shows as selected.
 */
package app.ui.adapter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
        for (int i = 0; i < 50; i++) {
            MediaItem item = new MediaItem();
            item.setPath("/sdcard/Pictures/" + i + ".jpg");
            images.add(item);
        }
        RecyclerView strip = new RecyclerView(activity);
        strip.setLayoutManager(new LinearLayoutManager(activity));
        // With no view cache, a row scrolled off screen goes straight to the recycled pool and is
        // rebound for a new position, which is the case under test.
        strip.setItemViewCacheSize(0);
        activity.setContentView(strip);
        strip.setAdapter(new ImageAdapter(activity, 0, images, null));
        // Layout is posted to the main looper, so idling it creates the view holders that
        // findViewHolderForAdapterPosition reads.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(strip.findViewHolderForAdapterPosition(0).itemView.isSelected());

        // The highlighted row's view is recycled for a row further down.
        strip.scrollBy(0, 2000);
        // After this idle, row 0 is off screen, so every attached child must report not selected.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < strip.getChildCount(); i++) {
            assertFalse(strip.getChildAt(i).isSelected());
        }
    }
}
