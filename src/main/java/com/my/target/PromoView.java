package com.my.target;

import android.view.View;

/**
 * Interface for Promo View.
 */
public interface PromoView {
    /**
     * Listener for interstitial promo view events
     */
    interface InterstitialPromoViewListener extends AdEvents.EventListener {
        /**
         * Shown and closed events come on top of the callbacks inherited from
         * AdEvents.EventListener.
         */
        void onShown();

        void onClosed();
    }

    void hide();

    /**
     * Pass data for showing to PromoView
     * @param banner data
     */
    void setBanner(@androidx.annotation.NonNull Banner banner);

    /**
     * Pass interaction listener for PromoView
     * @param listener to listen for events
     */
    void setInterstitialPromoViewListener(@androidx.annotation.Nullable InterstitialPromoViewListener listener);

    /**
     * Pass click area for PromoView
     * @param clickArea describes which clicks will cause an action
     */
    void setClickArea(@androidx.annotation.NonNull ClickArea clickArea);

    /**
     * Gets close view
     */
    @androidx.annotation.NonNull
    View getCloseButton();

    /**
     * Gets view of Interstitial Promo View
     * @return Interstitial Promo view
     */
    @androidx.annotation.NonNull
    View getView();
}
