/*
 * Holds the parameters of one purchase request, built through the nested Builder: callers take a
 * fresh builder from newBuilder, chain setters and call build, which validates and then copies the
 * builder's fields into a new immutable instance. Product, app id and user id are required; the
 * other values may stay null, and a developer payload, when given, is size-limited. The
 * constructor copies references and keeps no link to the builder, so the builder can go on
 * changing or build again without affecting earlier results.
 */
package ru.pelraro.mrgservice.mygames;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@SuppressWarnings({"unused", "WeakerAccess"})
public final class PurchaseParams {

    // Each call returns a new builder with every field unset.
    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    @NonNull
    public String getAppId() {
        return appId;
    }

    @Nullable
    public String getAppVersionCode() {
        return appVersionCode;
    }

    @Nullable
    public String getAppVersionName() {
        return appVersionName;
    }

    @Nullable
    public String getCountry() {
        return country;
    }

    @Nullable
    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Nullable
    public String getDeviceId() {
        return deviceId;
    }

    @Nullable
    public String getLanguage() {
        return language;
    }

    @Nullable
    public String getMyGamesAuthToken() {
        return myGamesAuthToken;
    }

    @NonNull
    public Product getProduct() {
        return product;
    }

    @NonNull
    public String getUserId() {
        return userId;
    }

    @NonNull
    private final String appId;

    @Nullable
    private final String appVersionCode;

    @Nullable
    private final String appVersionName;

    @Nullable
    private final String country;

    @Nullable
    private final String developerPayload;

    @Nullable
    private final String deviceId;

    @Nullable
    private final String language;

    @Nullable
    private final String myGamesAuthToken;

    @NonNull
    private final Product product;

    @NonNull
    private final String userId;

    // Copies every builder field; the builder itself is not retained, so setter calls on it after
    // build leave this instance unchanged.
    private PurchaseParams(@NonNull final Builder builder) {
        product = builder.product;
        appId = builder.appId;
        userId = builder.userId;
        developerPayload = builder.developerPayload;
        myGamesAuthToken = builder.myGamesAuthToken;
        deviceId = builder.deviceId;
        country = builder.country;
        language = builder.language;
        appVersionName = builder.appVersionName;
        appVersionCode = builder.appVersionCode;
    }

    // Mutable accumulator whose fields start as null and stay null unless a setter is called;
    // nothing is checked until build.
    public static class Builder {
        private String appId;
        private String appVersionCode;
        private String appVersionName;
        private String country;
        private String developerPayload;
        private String deviceId;
        private String language;
        private String myGamesAuthToken;
        private Product product;
        private String userId;

        @NonNull
        public PurchaseParams build() {
            // The order of checks decides which message a caller sees when several values are
            // missing: product first, then app id, then user id.
            if (product == null) {
                throw new IllegalArgumentException("Product cannot be null.");
            }
            // An empty string counts as missing, the same as null.
            if (appId == null || appId.length() == 0) {
                throw new IllegalArgumentException("Application id cannot be null or empty");
            }
            if (userId == null || userId.length() == 0) {
                throw new IllegalArgumentException("UserId cannot be null or empty.");
            }
            if (developerPayload != null) {
                // The limit is on encoded bytes in the platform default charset (UTF-8 on
                // Android), not on characters: 100 Cyrillic letters take 200 bytes and pass, 130
                // take 260 and fail.
                if (developerPayload.getBytes().length > 255) {
                    // This one is an IllegalStateException, unlike the checks above, so a caller
                    // catching only IllegalArgumentException will not catch it.
                    throw new IllegalStateException("developerPayload length exceeded (MAX 255).");
                }
            }
            return new PurchaseParams(this);
        }

        @NonNull
        public Builder setAppId(@NonNull final String parameter) {
            this.appId = parameter;
            return this;
        }

        @NonNull
        public Builder setAppVersionCode(@Nullable final String parameter) {
            this.appVersionCode = parameter;
            return this;
        }

        @NonNull
        public Builder setAppVersionName(@Nullable final String parameter) {
            this.appVersionName = parameter;
            return this;
        }

        @NonNull
        public Builder setCountry(@Nullable final String parameter) {
            this.country = parameter;
            return this;
        }

        @NonNull
        public Builder setDeveloperPayload(@Nullable final String parameter) {
            this.developerPayload = parameter;
            return this;
        }

        @NonNull
        public Builder setDeviceId(@Nullable final String parameter) {
            this.deviceId = parameter;
            return this;
        }

        @NonNull
        public Builder setLanguage(@Nullable final String parameter) {
            this.language = parameter;
            return this;
        }

        /**
         * Stores into myGamesAuthToken, which getMyGamesAuthToken reads back.
         */
        @NonNull
        public Builder setMyGameAuthToken(@Nullable final String parameter) {
            this.myGamesAuthToken = parameter;
            return this;
        }

        /**
         * The annotation is not enforced here; a null product is only rejected when build runs.
         */
        @NonNull
        public Builder setProduct(@NonNull final Product parameter) {
            this.product = parameter;
            return this;
        }

        /**
         * Null or empty user ids are accepted here and rejected in build.
         */
        @NonNull
        public Builder setUserId(@NonNull final String parameter) {
            this.userId = parameter;
            return this;
        }

        /**
         * Private, so builders can be obtained only through newBuilder.
         */
        private Builder() {
            //empty
        }
    }
}
