package ui;

import android.view.View;

/**
 * View helpers for the dialogs.
 */
public class ViewUtils {
    /** Lets a D-pad or keyboard move the focus onto the view. */
    public static void makeFocusable(View view) {
        view.setFocusable(true);
    }
}
