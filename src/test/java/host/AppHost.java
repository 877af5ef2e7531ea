/*
 * Runs the app under Robolectric as one JUnit test rather than checking a result. It first fakes
 * the device state: storage permission, a connected Wi-Fi network and a bound search service. Then
 * it follows the app from screen to screen. Each pass builds the activity that the previous screen
 * started, advances the main looper and prints the screen's visible texts when they change. It
 * stops once a MainActivity dialog's recyclerView holds a row, or fails after 60 seconds of real
 * time.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tv.casting.lg.screenmirroring.CastRig;
import com.tv.casting.lg.screenmirroring.activities.MainActivity;
import com.tv.casting.lg.screenmirroring.service.CastDeviceSearchServices;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The app's host for a run outside the tests (see README): a phone on Wi-Fi with storage access
 * granted starts the launcher activity; the app goes on with no input, and each screen it reaches
 * is printed, until the home screen's TV picker lists a TV.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The connectivity manager and a sticky NETWORK_STATE_CHANGED broadcast both report this
        // Wi-Fi network, so code that queries the manager and code that registers a receiver both
        // see it connected.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        app.sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi));
        // The search service is created directly, and its onBind result is given to
        // CastRig.bindable before the first activity is built.
        CastRig.bindable(CastDeviceSearchServices.class, Robolectric.buildService(CastDeviceSearchServices.class).create().get().onBind(new Intent()));
        System.out.println("== TVs listed for discovery: " + System.getProperty("castsdk.tvs", "(none)"));

        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        String shown = "";
        // This is a wall-clock deadline: idleFor below only advances Robolectric's clock, and
        // background network threads run in real time.
        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end) {
            if (next != null) {
                // setup() takes the new activity through create, start and resume, so its first
                // layout and any dialog it opens at start are in place before describe runs.
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
            // This runs the main-looper tasks due in the next 250 ms, including listener callbacks
            // that background threads have posted to the main thread.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            String now = describe(screen);
            // Printing only on change keeps a screen that stays the same from repeating on every
            // 50 ms pass.
            if (!now.equals(shown)) {
                System.out.println(now);
                shown = now;
            }
            if (screen instanceof MainActivity && listsATv()) {
                return;
            }
            // This takes the next intent the screen started, or null, in which case the same
            // screen is idled and checked again on the next pass.
            next = shadowOf(screen).getNextStartedActivity();
            Thread.sleep(50);
        }
        throw new AssertionError("the app did not reach the home screen's TV picker");
    }

    private static boolean listsATv() {
        // getShownDialogs keeps dialogs that have since been dismissed, so isShowing is checked as
        // well. The child count is only nonzero after the layout that describe did earlier in the
        // same pass.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            RecyclerView tvs = dialog.findViewById(com.tv.casting.lg.screenmirroring.R.id.recyclerView);
            if (dialog.isShowing() && tvs != null && tvs.isShown() && tvs.getChildCount() > 0) {
                return true;
            }
        }
        return false;
    }

    private static String describe(Activity screen) {
        StringBuilder out = new StringBuilder("== " + screen.getClass().getSimpleName() + ": " + texts(screen.getWindow().getDecorView()));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                List<String> texts = texts(dialog.getWindow().getDecorView());
                // A MainActivity dialog that contains refreshFloatBtn is labelled as the TV
                // picker; every other showing dialog is labelled as a plain dialog.
                out.append(screen instanceof MainActivity && dialog.findViewById(com.tv.casting.lg.screenmirroring.R.id.refreshFloatBtn) != null
                        ? "\n   TV picker: " + texts : "\n   dialog: " + texts);
            }
        }
        return out.toString();
    }

    private static List<String> texts(View root) {
        // The root is measured at an exact width of 1080 and a height of at most 1920, then laid
        // out, so that a RecyclerView creates its rows; without layout it has no children to
        // collect.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // The emptiness check runs before the trim, so whitespace-only text such as "  " is added
        // as "".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
