/*
 * Shows a home grid of four media entries (Images, Videos, Audios, Documents) next to a native ad
 * slot. Each tap waits for an interstitial ad to close, records an analytics event, then opens
 * MediaActivity with the entry's title and key. onViewCreated sets the host context, starts the
 * native ad request, builds the menu and its adapter, and finds the grid through a small
 * id-to-view cache that onDestroyView clears.
 */
package app.casting.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.nativead.NativeAd;
import com.microsoft.appcenter.analytics.Analytics;
import com.tv.casting.lg.screenmirroring.R;
import com.tv.casting.lg.screenmirroring.activities.MainActivity;
import com.tv.casting.lg.screenmirroring.activities.MediaActivity;
import com.tv.casting.lg.screenmirroring.app.MyApplication;
import com.tv.casting.lg.screenmirroring.nativeTemplate.TemplateView;
import com.tv.casting.lg.screenmirroring.utils.AdManager;
import com.tv.casting.lg.screenmirroring.utils.AppLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import app.ui.adapter.MenuAdapter;
import adstyle.AdStyles;
import kotlin.jvm.internal.Intrinsics;
import model.MenuItem;
import ui.ViewIds;

public final class ContentFragment extends Fragment {
    private Context hostContext;
    /**
     * Public, and read through getMenuAdapter, which throws while it is unset.
     */
    public MenuAdapter menuAdapter;
    private ArrayList<MenuItem> menuItems;
    /**
     * Id-to-view cache filled by findCachedView and emptied in onDestroyView, so views of a
     * destroyed hierarchy are not handed out.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public ContentFragment() {
        // readConfig runs on every construction, including when the system recreates the fragment.
        MyApplication.readConfig();
    }

    /**
     * Static and given the fragment, so the adapter's lambda routes here. A null key, or one other
     * than the four known keys, does nothing. Each case waits for the interstitial, tracks an
     * event named from the app name and an action string, then opens MediaActivity with the item's
     * title and key.
     */
    private static void onMenuItemClick(ContentFragment contentFragment, int position, MenuItem menuItem) {
        String key = menuItem.getKey();
        if (key != null) {
            switch (key) {
                case "Images":
                    AdManager.Companion.showInterstitialAd(contentFragment.requireActivity(), false, new AdManager.Companion.OnAdClosedListener() {
                        @Override
                        public void onAdClosed() {
                            AppLog.log("ContentsFragment", "onCreateView: Images");
                            Analytics.trackEvent(contentFragment.getResources().getString(R.string.app_name) + "_"
                                    + contentFragment.getResources().getString(R.string.str_cast_image_clicked));
                            contentFragment.startActivity(MediaActivity.createIntent(contentFragment.requireActivity(), menuItem.getTitle(), menuItem.getKey()));
                        }
                    });
                    break;
                case "Videos":
                    AdManager.Companion.showInterstitialAd(contentFragment.requireActivity(), false, new AdManager.Companion.OnAdClosedListener() {
                        @Override
                        public void onAdClosed() {
                            AppLog.log("ContentsFragment", "onCreateView: Videos");
                            Analytics.trackEvent(contentFragment.getResources().getString(R.string.app_name) + "_"
                                    + contentFragment.getResources().getString(R.string.str_cast_video_clicked));
                            contentFragment.startActivity(MediaActivity.createIntent(contentFragment.requireActivity(), menuItem.getTitle(), menuItem.getKey()));
                        }
                    });
                    break;
                case "Documents":
                    AdManager.Companion.showInterstitialAd(contentFragment.requireActivity(), false, new AdManager.Companion.OnAdClosedListener() {
                        @Override
                        public void onAdClosed() {
                            AppLog.log("ContentsFragment", "onCreateView: Documents");
                            // For Documents and Audios the app name has its spaces replaced by
                            // underscores, so an app name "A B" gives an event starting "A_B_";
                            // the Images and Videos cases use the name as it is, giving "A B_".
                            String appName = contentFragment.getString(R.string.app_name);
                            Analytics.trackEvent(appName.replace(" ", "_") + "_"
                                    + contentFragment.getResources().getString(R.string.str_cast_document_clicked));
                            contentFragment.startActivity(MediaActivity.createIntent(contentFragment.requireActivity(), menuItem.getTitle(), menuItem.getKey()));
                        }
                    });
                    break;
                case "Audios":
                    AdManager.Companion.showInterstitialAd(contentFragment.requireActivity(), false, new AdManager.Companion.OnAdClosedListener() {
                        @Override
                        public void onAdClosed() {
                            AppLog.log("ContentsFragment", "onCreateView: Audios");
                            String appName = contentFragment.getString(R.string.app_name);
                            Analytics.trackEvent(appName.replace(" ", "_") + "_"
                                    + contentFragment.getResources().getString(R.string.str_cast_audio_clicked));
                            contentFragment.startActivity(MediaActivity.createIntent(contentFragment.requireActivity(), menuItem.getTitle(), menuItem.getKey()));
                        }
                    });
                    break;
                default:
                    return;
            }
        }
    }

    public void clearViewCache() {
        this.viewCache.clear();
    }

    /**
     * Returns the cached view, or on a miss searches the current root view and caches the hit.
     * Returns null when there is no view yet or no view has that id; misses are not cached, so a
     * later call searches again.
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

    /**
     * Fails with Kotlin's uninitialized-property exception while menuAdapter is null; the trailing
     * return is never reached.
     */
    public final MenuAdapter getMenuAdapter() {
        MenuAdapter adapter = this.menuAdapter;
        if (adapter != null) {
            return adapter;
        }
        Intrinsics.throwUninitializedPropertyAccessException("dashMenuAdapter");
        return null;
    }

    public Context getHostContext() {
        return this.hostContext;
    }

    public final void setMenuAdapter(MenuAdapter adapter) {
        this.menuAdapter = adapter;
    }

    public void setHostContext(Context context) {
        this.hostContext = context;
    }

    /**
     * Requires the host to be MainActivity with a header TextView at ViewIds.mainHeaderText, which
     * is hidden here.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((TextView) ((MainActivity) context).findViewById(ViewIds.mainHeaderText)).setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_content, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The host context is set before the adapter is built, because the adapter receives it
        // through getHostContext.
        setHostContext(requireActivity());
        AppLog.log("ContentsFragment", "onCreateView: ");
        TemplateView templateView = view.findViewById(R.id.myTemplateContent);
        // The ad request starts before the menu is built; NativeAdCallback shows or hides the
        // template when it answers.
        AdManager.Companion.loadNativeAdWithFallback(requireActivity(), new NativeAdCallback(templateView));
        this.menuItems = new ArrayList<>();
        // Menu order is fixed here as Images, Videos, Audios, Documents, and each key must match a
        // case in onMenuItemClick for the tap to do anything.
        this.menuItems.add(new MenuItem.Builder().setIcon(R.drawable.ic_cast_image).setTitle(getResources().getString(R.string.menu_images)).setKey("Images").build());
        ArrayList<MenuItem> items = this.menuItems;
        if (items != null) {
            items.add(new MenuItem.Builder().setIcon(R.drawable.ic_cast_video).setTitle(getResources().getString(R.string.menu_videos)).setKey("Videos").build());
        }
        items = this.menuItems;
        if (items != null) {
            items.add(new MenuItem.Builder().setIcon(R.drawable.ic_cast_music).setTitle(getResources().getString(R.string.menu_audios)).setKey("Audios").build());
        }
        items = this.menuItems;
        if (items != null) {
            items.add(new MenuItem.Builder().setIcon(R.drawable.ic_cast_document).setTitle(getResources().getString(R.string.menu_documents)).setKey("Documents").build());
        }
        setMenuAdapter(new MenuAdapter(getHostContext(), this.menuItems, (position, item) -> onMenuItemClick(this, position, item)));
        // Found through the cache; if the layout has no view with that id, no adapter is attached.
        GridView gridView = (GridView) findCachedView(ViewIds.menuGrid);
        if (gridView != null) {
            gridView.setAdapter(getMenuAdapter());
        }
    }

    // Shows the native ad in the template view, or hides the view when loading fails
    public static final class NativeAdCallback implements AdManager.Companion.NativeCallback {
        final TemplateView myTemplateContent;

        NativeAdCallback(TemplateView templateView) {
            this.myTemplateContent = templateView;
        }

        @Override
        public void onCallbackFailed() {
            // INVISIBLE keeps the template's space in the layout, unlike GONE.
            this.myTemplateContent.setVisibility(View.INVISIBLE);
        }

        /**
         * Shows the template with default styles, then binds the ad only if one was delivered.
         */
        @Override
        public void onNativeLoaded(NativeAd nativeAd) {
            this.myTemplateContent.setVisibility(View.VISIBLE);
            AdStyles styles = new AdStyles.AdStylesBuilder().build();
            TemplateView templateView = this.myTemplateContent;
            if (templateView != null) {
                templateView.setStyles(styles);
            }
            if (nativeAd != null && templateView != null) {
                templateView.setNativeAd(nativeAd);
            }
        }
    }
}
