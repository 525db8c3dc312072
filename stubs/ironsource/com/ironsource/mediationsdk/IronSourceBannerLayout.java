/* Stand-in for IronSource's banner view: a FrameLayout that IronSource.loadBanner fills. */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

public class IronSourceBannerLayout extends FrameLayout {
    private final EBannerSize size;
    BannerListener listener;

    IronSourceBannerLayout(Activity activity, EBannerSize size) {
        super(activity);
        this.size = size;
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }

    /** Puts in an ad of this banner's size. */
    void fill() {
        float density = getResources().getDisplayMetrics().density;
        removeAllViews();
        addView(new View(getContext()), new LayoutParams(Math.round(size.width * density), Math.round(size.height * density)));
    }
}
