/*
 * Screen-mirror page: it inflates its layout, loads a native ad into a template view and makes the
 * mirror frame open the system cast settings after an interstitial ad. Views are looked up through
 * findCachedView, which memoizes findViewById results in viewCache. onDestroyView clears that
 * cache so views of a destroyed layout are not returned later. The Companion object exposes the
 * log tag for MirrorNativeAdCallback.
 */
package app.casting.ui;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tv.casting.lg.screenmirroring.R;
import com.tv.casting.lg.screenmirroring.nativeTemplate.TemplateView;
import com.tv.casting.lg.screenmirroring.utils.AdManager;

import ui.ViewIds;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ScreenMirrorFragment extends Fragment {
    /**
     * Exposes the log tag statically; MirrorNativeAdCallback logs under it.
     */
    public static final Companion companion = new Companion(null);
    private static String TAG = "ScreenMirrorFragment";
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public static final class Companion {
        private Companion() {
        }

        /**
         * Delegates to the private constructor; the marker argument is ignored and passed as null
         * above.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final String getTag() {
            return ScreenMirrorFragment.getLogTag();
        }
    }

    public static final String getLogTag() {
        return TAG;
    }

    /**
     * Marks the mirror frame selected and returns false, leaving the event unconsumed so the click
     * listener still fires.
     */
    private static final boolean onLayoutTouch(ScreenMirrorFragment fragment, View view, MotionEvent motionEvent) {
        FrameLayout frameLayout = (FrameLayout) fragment.findCachedView(ViewIds.mirrorLayout);
        if (frameLayout != null) {
            frameLayout.setSelected(true);
        }
        return false;
    }

    /**
     * After the interstitial closes, opens the system cast settings from the fragment.
     */
    private static final void openCastSettings(ScreenMirrorFragment fragment, View view) {
        FragmentActivity activity = fragment.requireActivity();
        AdManager.Companion.showInterstitialAd(activity, false, new AdManager.Companion.OnAdClosedListener() {
            @Override
            public void onAdClosed() {
                try {
                    // If no activity handles this action, startActivity throws and a toast is
                    // shown instead.
                    fragment.startActivity(new Intent(Settings.ACTION_CAST_SETTINGS));
                } catch (Exception e) {
                    Toast.makeText(activity, "Device not supported", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public void clearViewCache() {
        this.viewCache.clear();
    }

    /**
     * A hit returns the cached view. A miss searches the current root and caches only a found
     * view, returning null, uncached, when there is no root or no match.
     */
    public View findCachedView(int viewId) {
        Map<Integer, View> map = this.viewCache;
        View view = map.get(viewId);
        if (view == null) {
            View root = getView();
            if (root == null || (view = root.findViewById(viewId)) == null) {
                return null;
            }
            map.put(viewId, view);
        }
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_screen_mirror, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops views of the destroyed layout so that views of the next layout are looked up
        // afresh.
        clearViewCache();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        TemplateView templateView = view.findViewById(R.id.myTemplateMirror);

        FragmentActivity activity = requireActivity();
        // MirrorNativeAdCallback shows the template on load and hides it on failure.
        AdManager.Companion.loadNativeAdWithFallback(activity, new MirrorNativeAdCallback(templateView));
        ((FrameLayout) findCachedView(ViewIds.mirrorLayout)).setSelected(true);
        // Repeated lookups return the same cached frame.
        FrameLayout frameLayout = (FrameLayout) findCachedView(ViewIds.mirrorLayout);

        if (frameLayout != null) {
            // Touch only selects the frame; the click that follows opens cast settings.
            frameLayout.setOnTouchListener((v, event) -> onLayoutTouch(this, v, event));
        }
        FrameLayout frameLayout2 = (FrameLayout) findCachedView(ViewIds.mirrorLayout);
        if (frameLayout2 != null) {
            frameLayout2.setOnClickListener(v -> openCastSettings(this, v));
        }
    }
}
