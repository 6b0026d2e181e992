package ru.pelraro.mrgservice.mygames;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.UiThread;
import androidx.annotation.NonNull;

import ru.pelraro.mrgservice.MRGSHost;
import ru.pelraro.mrgservice.internal.api.RestClient;

/**
 * BillingClient is the primary interface for communication with the billing service. Make
 * sure to create an instance through the {@link Builder <code>Builder</code>} before calling any
 * other methods.
 */
public abstract class BillingClient {

    /**
     * Enables communication with the billing service for in-app billing operations.
     */
    @UiThread
    public abstract void startConnection();

    /**
     * Quits communications with the billing service for in-app billing operations.
     */
    @UiThread
    public abstract void endConnection();

    /**
     * Provides product details for the requested SKUs.
     *
     * @param params   represents params to be passed to query
     * @param listener response listener
     */
    public abstract void queryProducts(@NonNull ProductsParams params,
                                       @NonNull OnProductResponseListener listener);

    /**
     * Launches a purchase flow for a product.
     *
     * @param activity       activity used to launch the purchase flow
     * @param purchaseParams purchase params
     */
    public abstract void purchase(@NonNull Activity activity, @NonNull PurchaseParams purchaseParams);

    /**
     * Creates a {@link Builder <code>Builder</code>} object for {@link BillingClient}.
     *
     * @param context mandatory context
     */
    @NonNull
    public static Builder newBuilder(@NonNull Context context) {
        return new Builder(context);
    }

    /**
     * Builder is used to initialize {@link BillingClient <code>BillingClient</code>}.
     *
     * <p>Before instantiating {@link BillingClient <code>BillingClient</code>} via
     * {@link Builder#build()}, call {@link Builder#setHost(MRGSHost)}, {@link Builder#setRestClient(RestClient)},
     * and {@link Builder#setListener(OnPurchasesUpdatedListener) }
     */
    public static class Builder {

        private final Context context;
        private OnPurchasesUpdatedListener listener;
        private RestClient client;
        private MRGSHost host;

        /**
         * Creates an instance of {@link BillingClient} with the configuration specified within this
         * {@link Builder} instance.
         *
         * @return instance of {@link BillingClient}
         */
        @UiThread
        @NonNull
        public BillingClient build() {
            if (context == null)
                throw new IllegalArgumentException("Context cannot be null.");
            if (client == null)
                throw new IllegalArgumentException("RestClient cannot be null.");
            if (host == null)
                throw new IllegalArgumentException("MRGSHost cannot be null.");
            if (listener == null)
                throw new IllegalArgumentException("OnPurchasesUpdatedListener cannot be null.");

            return new BillingClientImpl(context, client, host, listener);
        }

        /**
         * Sets a {@link MRGSHost} to communicate with the billing server. Used internal to provide host.
         *
         * @param host instance of {@link MRGSHost}
         * @return instance of {@link Builder}
         * @see MRGSHost
         */
        @UiThread
        @NonNull
        public Builder setHost(@NonNull MRGSHost host) {
            this.host = host;
            return this;
        }

        /**
         * Sets a listener to notify {@link BillingClient} about purchases updated.
         *
         * @param listener instance of {@link OnPurchasesUpdatedListener}
         * @return instance of {@link Builder}
         * @see OnPurchasesUpdatedListener
         */
        @UiThread
        @NonNull
        public Builder setListener(@NonNull OnPurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Sets the rest client to communicate with the billing server
         *
         * @param client instance of {@link RestClient}
         * @return instance of {@link Builder}
         * @see RestClient
         */
        @UiThread
        @NonNull
        public Builder setRestClient(@NonNull RestClient client) {
            this.client = client;
            return this;
        }

        private Builder(@NonNull Context context) {
            this.context = context;
        }
    }
}
