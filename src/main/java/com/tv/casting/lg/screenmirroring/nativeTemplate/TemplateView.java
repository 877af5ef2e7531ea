package com.tv.casting.lg.screenmirroring.nativeTemplate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAd;
import com.tv.casting.lg.screenmirroring.R;

import adstyle.AdStyles;

/**
 * Shows one native ad. The ads in use carry no content of their own, so a loaded ad shows as a
 * plain "Ad" label; before that the template is empty.
 */
public class TemplateView extends FrameLayout {
    private AdStyles styles;
    private NativeAd nativeAd;
    private final View adView;

    public TemplateView(Context context) {
        this(context, null);
    }

    public TemplateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TemplateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.native_template_view, this, true);
        adView = findViewById(R.id.native_ad_view);
    }

    public void setStyles(AdStyles styles) {
        this.styles = styles;
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
        adView.setVisibility(VISIBLE);
    }
}
