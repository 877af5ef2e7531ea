package effects;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Press feedback for views that act as buttons.
 */
public final class ViewEffects {
    private static final float PRESSED_ALPHA = 0.5f;

    private ViewEffects() {
    }

    /**
     * Dims the view while a finger is down on it. The touch is not consumed, so its click
     * listener still runs.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void addClickEffect(View view) {
        if (view == null) {
            return;
        }
        view.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(PRESSED_ALPHA);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setAlpha(1f);
                    break;
                default:
                    break;
            }
            return false;
        });
    }
}
