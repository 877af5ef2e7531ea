/*
 * Runs ScreenMirrorFragment under Robolectric inside a bare FragmentActivity. AppState.isTestMode
 * is set before the fragment is added, and the static ad state is reset after each test. One test
 * drains the main looper and expects the native ad template to go from visible to gone. The other
 * clicks the mirroring tile, expects the cast settings intent, and then expects a toast once no
 * activity can handle it.
 */
package app.casting.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.StandInAds;
import com.tv.casting.lg.screenmirroring.R;
import com.tv.casting.lg.screenmirroring.utils.AdManager;
import com.tv.casting.lg.screenmirroring.utils.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ui.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class ScreenMirrorFragmentTest {
    private ScreenMirrorFragment fragment;

    @Before
    public void open() {
        // Set before the fragment is added, so the fragment's whole setup already sees test mode.
        AppState.isTestMode = true;
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new ScreenMirrorFragment();
        // commitNow attaches the fragment and creates its view at once, so requireView works in
        // the tests right away.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    @After
    public void reset() {
        // AppState and AdManager state is static and outlives each test, so it is put back to
        // defaults to keep one test from leaking into the next.
        AppState.isTestMode = false;
        AppState.interstitialCount = 0;
        AppState.interstitialAd = null;
        AdManager.companion.setRetryCount(0);
        AdManager.companion.setCallback(null);
        StandInAds.reset();
    }

    @Test
    public void nativeAdFailureHidesTheTemplate() {
        View template = fragment.requireView().findViewById(R.id.myTemplateMirror);
        assertEquals(View.VISIBLE, template.getVisibility());

        // Runs all pending main-thread work; afterwards the template must be hidden, the outcome
        // of the failed native ad load.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, template.getVisibility());
    }

    @Test
    public void tileOpensTheCastSettingsOrSaysWhenNoneCan() {
        View tile = fragment.requireView().findViewById(ViewIds.mirrorLayout);
        assertTrue(tile.isSelected());

        tile.performClick();
        assertEquals("android.settings.CAST_SETTINGS",
                shadowOf(fragment.requireActivity()).getNextStartedActivity().getAction());

        // From here on, Robolectric makes startActivity throw when no activity matches the intent,
        // so the second click must take the unsupported path and show the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tile.performClick();
        assertEquals("Device not supported", ShadowToast.getTextOfLatestToast());
    }
}
