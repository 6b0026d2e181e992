package ru.pelraro.mrgservice.mygames;

import androidx.annotation.l0;
import androidx.annotation.n0;

import java.util.ArrayList;
import java.util.List;

/**
 * Immutable once built. appId and the sku list are required, while the auth token may be null.
 */
public final class ProductsParams {

    private final @l0 List<String> skus;
    private final @l0 String appId;
    private final @n0 String myGamesAuthToken;

    public static @l0 Builder newBuilder() {
        return new Builder();
    }

    public @l0 String getAppId() {
        return appId;
    }

    public @n0 String getMyGamesAuthToken() {
        return myGamesAuthToken;
    }

    public @l0 List<String> getSkus() {
        return skus;
    }

    private ProductsParams(@l0 List<String> skus, @l0 String appId, @n0 String myGamesAuthToken) {
        this.skus = skus;
        this.appId = appId;
        this.myGamesAuthToken = myGamesAuthToken;
    }

    public static class Builder {
        private String appId;
        private String myGamesAuthToken;
        private List<String> skus;

        public @l0 ProductsParams build() {
            // An empty sku list passes this check. Only null is rejected.
            if (skus == null) {
                throw new IllegalArgumentException("Sku cannot be null");
            }
            // Null and empty app ids are both rejected.
            if (appId == null || appId.length() == 0) {
                throw new IllegalArgumentException("Application id cannot be null or empty");
            }
            return new ProductsParams(skus, appId, myGamesAuthToken);
        }

        public @l0 Builder setAppId(@l0 String appId) {
            this.appId = appId;
            return this;
        }

        public @l0 Builder setMyGameAuthToken(@n0 String myGamesAuthToken) {
            this.myGamesAuthToken = myGamesAuthToken;
            return this;
        }

        public @l0 Builder setSkus(@l0 @SuppressWarnings({"MismatchedReadAndWriteOfArray", "MismatchedQueryAndUpdateOfCollection"})
                                           List<String> list) {
            // Copies the list so that later changes to the caller's list do not reach the params.
            // A null list throws NullPointerException here.
            this.skus = new ArrayList<>(list);
            return this;
        }

        private Builder() {}
    }
}
