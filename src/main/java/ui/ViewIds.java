package ui;

import com.tv.casting.lg.screenmirroring.R;

/**
 * View ids the screens look up through one shared name.
 */
public final class ViewIds {
    /** The screen mirroring tile of fragment_screen_mirror. */
    public static final int mirrorLayout = R.id.mirrorLayout;

    private ViewIds() {
    }
}
