// Stand-in for Huawei's IapClient (com.huawei.hms.iap), which is not served: the store, which never
// pays. Its environment is ready when the "huawei.iap.url" setting (a system property) gives the
// store's base URL; its products are those asked for among {base}iap/products?priceType=N
// ({"products":[ProductInfo's fields]}). A purchase intent's status carries the Intent of the
// store's purchase screen (ACTION_PURCHASE, with the request as extras); the screen's answer is a
// failure (-1) and the player owns nothing.
// Test-only: the private field "paid" is set by tests alone (by reflection) to a purchase's data
// (InAppPurchaseData JSON: productId, kind, purchaseToken, orderId...); the purchase screens then
// answer with it, and the player owns it until it is consumed. Tasks have finished when returned.
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IapClient {
    private static final String ACTION_PURCHASE = "com.huawei.hms.iap.PURCHASE";
    private static final int ORDER_STATE_FAILED = -1;
    private static String paid;

    public Task<IsEnvReadyResult> isEnvReady() {
        return System.getProperty("huawei.iap.url") != null ? Task.succeeded(new IsEnvReadyResult())
                : Task.failed(new IllegalStateException("No Huawei store"));
    }

    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq request) {
        try (InputStream in = new URL(System.getProperty("huawei.iap.url", "") + "iap/products?priceType=" + request.getPriceType()).openStream()) {
            JSONArray catalogue = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("products");
            List<ProductInfo> products = new ArrayList<>();
            for (int i = 0; i < catalogue.length(); i++) {
                JSONObject p = catalogue.getJSONObject(i);
                if (request.getProductIds().contains(p.getString("productId"))) {
                    products.add(new ProductInfo(p.getString("productId"), p.optString("productName"), p.optString("productDesc"),
                            p.optString("price"), p.optString("originalLocalPrice"), p.optLong("originalMicroPrice"), p.optString("currency")));
                }
            }
            return Task.succeeded(new ProductInfoResult(products));
        } catch (Exception e) {
            return Task.failed(e);
        }
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq request) {
        Intent screen = new Intent(ACTION_PURCHASE).putExtra("productId", request.getProductId())
                .putExtra("priceType", request.getPriceType()).putExtra("developerPayload", request.getDeveloperPayload());
        return Task.succeeded(new PurchaseIntentResult(new Status(0, "success", screen)));
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        String purchase = paid;
        return new PurchaseResultInfo(purchase != null ? 0 : ORDER_STATE_FAILED, purchase);
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq request) {
        String purchase = paid;
        try {
            boolean owned = purchase != null && new JSONObject(purchase).getInt("kind") == request.getPriceType();
            return Task.succeeded(new OwnedPurchasesResult(owned ? Collections.singletonList(purchase) : Collections.<String>emptyList()));
        } catch (JSONException e) {
            return Task.failed(e);
        }
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq request) {
        String purchase = paid;
        try {
            if (purchase == null || !new JSONObject(purchase).getString("purchaseToken").equals(request.getPurchaseToken())) {
                return Task.failed(new IllegalStateException("No owned purchase with this token"));
            }
            paid = null;
            return Task.succeeded(new ConsumeOwnedPurchaseResult());
        } catch (JSONException e) {
            return Task.failed(e);
        }
    }
}
