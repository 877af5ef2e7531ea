package adapter;

import android.app.Activity;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Spinner adapter that shows each text in the given item layout's text view, for the closed spinner
 * and its drop-down alike.
 */
public class SpinnerItemAdapter extends ArrayAdapter<String> {
    public SpinnerItemAdapter(Activity activity, int layoutRes, int textViewId, List<String> items) {
        super(activity, layoutRes, textViewId, items);
    }
}
