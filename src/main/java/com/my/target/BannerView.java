/*
 * Contract for a view that shows a Banner, plus a listener told when a possibly null banner is
 * ready.
 */
package com.my.target;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface BannerView {

    @NonNull
    View getView();

    void setBanner(@NonNull Banner banner);

    interface BannerViewListener {
        void onBannerReady(@Nullable BaseBanner baseBanner);
    }

}
