package ru.pelraro.mrgservice;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ru.pelraro.mrgservice.utils.optional.Optional;

/**
 * In-app purchases: what the game calls. The engine is the one that the start's "billing" option
 * names.
 */
public abstract class MRGSBilling {

    public interface MRGSBillingAvailableCallback {
        void onAvailable(boolean available);
    }

    @Nullable
    private static volatile MRGSBilling instance;

    /**
     * The SKUs whose receipts wait for the server's check.
     */
    final Set<String> productsOnVerification = Collections.synchronizedSet(new HashSet<String>());
    /**
     * The developer payload of each SKU's last purchase; a null SKU or payload is kept too.
     */
    private final Map<String, String> developerPayloads = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * Chooses the engine that the start's "billing" option names.
     */
    static void init(@Nullable String billing) {
        instance = "my-games".equals(billing) ? MRGSMyGamesBilling.getInstance()
                : "facebook-cloud".equals(billing) ? MRGSFacebookCloudBilling.getInstance()
                : "huawei".equals(billing) ? MRGSHuaweiBilling.instance() : null;
    }

    /**
     * The engine that the start's "billing" option names, or null if there is none.
     */
    @Nullable
    public static MRGSBilling getInstance() {
        return instance;
    }

    void putDeveloperPayload(String sku, @Nullable String payload) {
        developerPayloads.put(sku, payload);
    }

    Optional<String> getOriginalDeveloperPayload(@Nullable String sku) {
        return Optional.ofNullable(developerPayloads.get(sku));
    }

    /**
     * The user that the SKU's payload names. The payload is the game's own text, in no form that
     * names a user, so there is none and the current user stands.
     */
    Optional<String> getUserFromDeveloperPayload(String sku) {
        return Optional.empty();
    }

    /**
     * The server's answer to the check of the SKU's receipt: rejected.
     */
    abstract void requestFail(int code, String text, String sku, MRGSMap params);

    /**
     * The server's answer to the check of the SKU's receipt: accepted.
     */
    abstract void requestSuccess(String answer, String sku, MRGSMap params);

    public abstract boolean isBillingAvailable(Context context);

    public abstract void isBillingAvailable(Context context, @Nullable MRGSBillingAvailableCallback callback);

    public abstract String getBillingName();

    public abstract void setDelegate(@Nullable MRGSBillingDelegate delegate);

    public abstract void setDelegateEx(@Nullable MRGSBillingDelegateEx delegate);

    public abstract void autoRestoreTransactions(boolean restore);

    public abstract void onPause();

    public abstract void onResume();

    public abstract void restoreTransaction();

    public abstract void redeemPromoCode(String promoCode);

    public abstract void requestProductsInfoWithRequest(MRGSBillingEntities.MRGSBankProductsRequest request);

    public abstract void getProductsInfoFromPurchaseInfo(ArrayList<MRGSPurchaseItem> purchases);

    public abstract void getProductsInfoWithTypes(ArrayList<Pair<String, String>> products);

    @Nullable
    public abstract MRGSPurchaseItem getProductInfo(String sku);

    public abstract void changeItem(MRGSPurchaseItem oldItem, MRGSPurchaseItem newItem);

    public abstract void changeItem(String oldSku, String newSku, String type);

    public abstract void changeItem(String sku, String skuInApp, String skuSub, String extraData);

    public abstract void buyItem(String sku);

    public abstract void buyItem(String sku, String extraData);

    public abstract void buyItem(String sku, String unused, String developerPayload);

    public abstract void buyItem(MRGSPurchaseItem purchase);

    public abstract void buyItem(MRGSBillingEntities.MRGSBankPurchaseRequest purchase);
}
