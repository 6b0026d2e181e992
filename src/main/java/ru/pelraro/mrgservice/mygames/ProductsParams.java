/*
 * Carries the inputs of a product query: a list of SKUs, a required application id and an optional
 * auth token. The builder copies the SKU list in setSkus, and build rejects a missing list or an
 * empty application id. An empty SKU list is accepted.
 */
package ru.pelraro.mrgservice.mygames;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class ProductsParams {

    private final @NonNull List<String> skus;
    private final @NonNull String appId;
    private final @Nullable String myGamesAuthToken;

    public static @NonNull Builder newBuilder() {
        return new Builder();
    }

    public @NonNull String getAppId() {
        return appId;
    }

    public @Nullable String getMyGamesAuthToken() {
        return myGamesAuthToken;
    }

    public @NonNull List<String> getSkus() {
        // Returns the list the builder copied, not a new copy, so changes made through it are seen
        // by later readers of this object.
        return skus;
    }

    private ProductsParams(@NonNull List<String> skus, @NonNull String appId, @Nullable String myGamesAuthToken) {
        this.skus = skus;
        this.appId = appId;
        this.myGamesAuthToken = myGamesAuthToken;
    }

    public static class Builder {
        private String appId;
        private String myGamesAuthToken;
        private List<String> skus;

        /**
         * Validation happens only here, so setters accept anything; a builder can be reused, and
         * its later builds share the same copied SKU list.
         */
        public @NonNull ProductsParams build() {
            if (skus == null) {
                throw new IllegalArgumentException("Sku cannot be null");
            }
            if (appId == null || appId.length() == 0) {
                throw new IllegalArgumentException("Application id cannot be null or empty");
            }
            return new ProductsParams(skus, appId, myGamesAuthToken);
        }

        public @NonNull Builder setAppId(@NonNull String appId) {
            this.appId = appId;
            return this;
        }

        public @NonNull Builder setMyGameAuthToken(@Nullable String myGamesAuthToken) {
            this.myGamesAuthToken = myGamesAuthToken;
            return this;
        }

        public @NonNull Builder setSkus(@NonNull @SuppressWarnings({"MismatchedReadAndWriteOfArray", "MismatchedQueryAndUpdateOfCollection"})
                                           List<String> list) {
            // Copying means later changes to the caller's list do not reach the params; a null
            // list throws from the ArrayList constructor.
            this.skus = new ArrayList<>(list);
            return this;
        }

        private Builder() {}
    }
}
