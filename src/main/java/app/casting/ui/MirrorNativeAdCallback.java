/*
 * Native ad callback for the screen-mirror page: it hides the given template view when loading
 * fails and, on success, makes it visible, applies styles and binds the ad. Both paths log under
 * ScreenMirrorFragment's tag.
 */
package app.casting.ui;

import android.view.View;

import com.google.android.gms.ads.nativead.NativeAd;
import com.tv.casting.lg.screenmirroring.nativeTemplate.TemplateView;
import com.tv.casting.lg.screenmirroring.utils.AdManager;
import com.tv.casting.lg.screenmirroring.utils.AppLog;

import adstyle.AdStyles;

public final class MirrorNativeAdCallback implements AdManager.Companion.NativeCallback {
    final TemplateView template;

    MirrorNativeAdCallback(TemplateView templateView) {
        this.template = templateView;
    }

    @Override
    public void onCallbackFailed() {
        AppLog.log(ScreenMirrorFragment.companion.getTag(), "failedToLoad: ");
        this.template.setVisibility(View.GONE);
    }

    @Override
    public void onNativeLoaded(NativeAd ad) {
        AppLog.log(ScreenMirrorFragment.companion.getTag(), "loadNativeAds: ");
        this.template.setVisibility(View.VISIBLE);
        // A builder with no options set gives the default style.
        AdStyles styles = new AdStyles.AdStylesBuilder().build();
        this.template.setStyles(styles);
        this.template.setNativeAd(ad);
    }
}
