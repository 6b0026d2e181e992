/*
 * Queries product details from the billing server away from the main thread. products() queues a
 * task on a three-thread pool. The task builds a form-encoded POST from the requested SKUs and the
 * app version, sends it through the RestClient to the URL the MRGSHost gives for the app id, and
 * parses response.products into Product objects. Every outcome is posted through a main-looper
 * Handler, whether it is success or any thrown error, so the listener is called back once per
 * request on the UI thread.
 */
package ru.pelraro.mrgservice.mygames;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.pelraro.mrgservice.MRGSApplication;
import ru.pelraro.mrgservice.MRGSHost;
import ru.pelraro.mrgservice.internal.api.HttpRequest;
import ru.pelraro.mrgservice.internal.api.HttpResponse;
import ru.pelraro.mrgservice.internal.api.MediaType;
import ru.pelraro.mrgservice.internal.api.RestClient;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;

final class BillingApi {

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * With a fixed pool of three threads, up to three product queries run at once and any further
     * calls wait in the queue.
     */
    private final Executor executor = Executors.newFixedThreadPool(3);
    private final RestClient client;
    private final MRGSHost host;

    BillingApi(@NonNull RestClient client,
               MRGSHost host) {
        this.client = client;
        this.host = host;
    }

    void products(@NonNull final ProductsParams params, @NonNull final OnProductResponseListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder productIds = new StringBuilder();
                    // Builds a body like productIds[]=a&productIds[]=b, adding an '&' only between
                    // entries.
                    for (String sku : params.getSkus()) {
                        if (productIds.length() != 0)
                            productIds.append("&");

                        productIds.append("productIds").append("[]=").append(sku);
                    }
                    // For SKUs a and b with version 1.2, the body becomes
                    // productIds[]=a&productIds[]=b&appVersion=1.2.
                    productIds.append("&").append("appVersion").append("=").append(MRGSApplication.instance().getApplicationVersion());

                    HttpRequest request = new HttpRequest.Builder()
                            .url(host.products(params.getAppId()))
                            .post(HttpRequest.Body.create(MediaType.APPLICATION_FORM, productIds.toString()))
                            .build();
                    // This call blocks, which is why the whole request runs on the executor.
                    HttpResponse response = client.newCall(request).execute();

                    // A failed response is turned into an exception, so the catch block reports it
                    // with code 6 like any other error.
                    if (!response.isSuccessful()) {
                        int responseCode = response.code();
                        String message = response.message();
                        throw new IllegalArgumentException("Http request failed, code: " + responseCode + " message: " + message);
                    }

                    String responseBody = response.body();
                    if (MRGSStringUtils.isEmpty(responseBody)) {
                        throw new IllegalArgumentException("Http body is empty");
                    }

                    // The payload must have the shape {"response":{"products":[...]}}, and a
                    // missing key at either level sends the request down the error path.
                    JSONObject jsonResponse = new JSONObject(responseBody);
                    if (!jsonResponse.has("response")) {
                        throw new IllegalArgumentException("Response is null");
                    }
                    JSONObject body = jsonResponse.getJSONObject("response");
                    if (!body.has("products")) {
                        throw new IllegalArgumentException("Products is null");
                    }
                    final JSONArray skusJson = body.getJSONArray("products");
                    final List<Product> skusList = new ArrayList<>(skusJson.length());
                    for (int i = 0; i < skusJson.length(); i++) {
                        // Each entry is read as a string and parsed by Product, and one failing
                        // entry discards the whole list.
                        skusList.add(new Product(skusJson.getString(i)));
                    }
                    final OperationResult result = OperationResult.newBuilder()
                            .setResponseMessage("OK")
                            .setResponseCode(0)
                            .build();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProductsResponse(result, skusList);
                        }
                    });
                } catch (Throwable throwable) {
                    // Catching Throwable maps network, JSON and parse failures alike to code 6
                    // with a null product list, and a null exception message becomes "Unknown
                    // error".
                    String message = throwable.getMessage();
                    if (message == null)
                        message = "Unknown error";
                    final OperationResult result = OperationResult.newBuilder()
                            .setResponseMessage(message)
                            .setResponseCode(6)
                            .build();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProductsResponse(result, null);
                        }
                    });
                }
            }
        });
    }
}
