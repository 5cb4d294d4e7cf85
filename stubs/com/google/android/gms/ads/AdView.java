// Stand-in for Google Mobile Ads' AdView: a plain empty View of its AdSize whose loadAd answers onAdFailedToLoad (unless a test set a fill).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    /** Measures to its AdSize in px, as a banner does (0 x 0 before a size is set). */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = adSize == null ? 0 : Math.round(adSize.getWidth() * density);
        int height = adSize == null ? 0 : Math.round(adSize.getHeight() * density);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** The answer is posted and goes to the listener set by then (callers set it after loadAd). */
    public void loadAd(AdRequest request) {
        // The request, ad unit and size are ignored here; the SDK throws if the size or ad unit id
        // is unset.
        MobileAds.load(() -> {
            if (adListener != null) adListener.onAdLoaded();
        }, error -> {
            if (adListener != null) adListener.onAdFailedToLoad(error);
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        // This only drops the listener, so an answer already posted then reaches nobody.
        adListener = null;
    }
}
