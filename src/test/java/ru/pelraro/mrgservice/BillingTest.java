/*
 * Runs the example game's store billing against a local TestServer. It covers product loading and
 * caching, the signed store link, page callbacks, the close button, checks that fail before any
 * screen opens, the legacy delegate, and receipt checks reaching analytics. setUp starts the game
 * and registers Results, whose volatile fields keep the last callback of each kind for tests to
 * poll with TestGame.await. openStore, pay and close act out the store screen. analytics reads
 * tracked events back from the log.
 */
package ru.pelraro.mrgservice;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mrgservice.billing.R;
import ru.pelraro.mrgservice.example.ExampleGameActivity;
import ru.pelraro.mrgservice.mygames.MyGamesBillingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private static final String PRODUCTS = "/api/example-app/billing/products/";
    private TestServer server;
    private ActivityController<ExampleGameActivity> game;
    private MRGSBilling billing;
    private final Results results = new Results();

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        // The product's store link points back at the test server with shop=7, which the purchase
        // test expects to keep in the signed link. A priceAmount of 0.99 becomes priceMicros
        // "990000" (0.99 × 1,000,000).
        server.reply(PRODUCTS, 200, "{\"response\":{\"products\":[{\"productId\":\"gold\",\"title\":\"Gold\","
                + "\"priceAmount\":0.99,\"priceCurrency\":\"USD\",\"localizedPrice\":\"$0.99\","
                + "\"linkToMarket\":\"" + server.url + "store?shop=7\"}]}}");
        game = TestGame.start(server.url);
        billing = MRGSBilling.getInstance();
        billing.setDelegateEx(results);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void productsLoadAndAreCachedBySku() throws Exception {
        // silver is not in the reply, so it comes back as invalid and is never cached.
        load("gold", "silver");

        assertEquals("my-games", billing.getBillingName());
        assertEquals("gold", results.products.validItems.get(0).getSku());
        assertEquals("[silver]", results.products.invalidProductIds.toString());
        // The request body is form-encoded, with one productIds[] entry per SKU in the order
        // asked.
        assertTrue(server.await(PRODUCTS, 1).body.startsWith("productIds[]=gold&productIds[]=silver&appVersion="));
        MRGSPurchaseItem gold = billing.getProductInfo("gold");
        assertEquals("$0.99", gold.price);
        assertEquals("990000", gold.priceMicros);
        assertEquals("cons", gold.getType());
        assertNull(billing.getProductInfo("silver"));
    }

    @Test
    public void productLoadErrorsGoToTheErrorCallback() throws Exception {
        // An empty request fails with code 3 without reaching the server, as the empty request
        // list shows.
        billing.requestProductsInfoWithRequest(new MRGSBillingEntities.MRGSBankProductsRequest());
        TestGame.await(() -> results.productsError != null);
        assertEquals(3, results.productsError.error.getErrorCode());
        assertTrue(server.requests(PRODUCTS).isEmpty());

        results.productsError = null;
        server.reply(PRODUCTS, 500, "{}");
        // load returns as soon as either result field is set. Because productsError is kept after
        // the first error, the later waits return at once, and the code read is 1 for the HTTP
        // 500.
        load("gold");
        load("silver");
        TestGame.await(() -> results.productsError != null);
        assertEquals(1, results.productsError.error.getErrorCode());
    }

    @Test
    public void purchaseOpensTheSignedStoreLinkAndThePagesSuccessCompletesIt() throws Exception {
        load("gold");
        MRGSUsers.instance().setUserId("user-1");
        billing.buyItem(new MRGSBillingEntities.MRGSBankPurchaseRequest("gold", "payload-1"));
        ActivityController<MyGamesBillingActivity> store = openStore();

        String url = shadowOf((WebView) store.get().findViewById(R.id.web_view)).getLastLoadedUrl();
        Uri link = Uri.parse(url);
        // The link keeps the product's store base and its shop parameter, and adds appId, userId
        // and developerPayload.
        assertEquals(server.url + "store", url.substring(0, url.indexOf('?')));
        assertEquals("7", link.getQueryParameter("shop"));
        assertEquals("example-app", link.getQueryParameter("appId"));
        assertEquals("user-1", link.getQueryParameter("userId"));
        assertEquals("payload-1", link.getQueryParameter("developerPayload"));
        // The hash is the md5 of everything between '?' and "&hash=". That text is joined by '&'
        // to the MRGSDefine value and then the app secret "example-secret".
        String query = url.substring(url.indexOf('?') + 1, url.indexOf("&hash="));
        assertEquals(MRGS.md5(query + "&" + MRGSDefine.show_encript_string(MRGSDefine.SERVER_ENCRYPT) + "&example-secret"),
                link.getQueryParameter("hash"));

        // Success is awaited only after the store has been closed.
        pay(store, "{\"status\":\"successfulPurchase\",\"orderId\":\"order-1\"}");
        close(store);
        TestGame.await(() -> results.success != null);
        assertEquals("order-1", results.success.getTransaction().getTransactionIdentifier());
        assertEquals("payload-1", results.success.getDeveloperPayload());
        // The result carries the cached product object itself, which now also holds the order id.
        assertSame(billing.getProductInfo("gold"), results.success.getPurchaseItem());
        assertEquals("order-1", billing.getProductInfo("gold").transactionId);
        assertNull(results.failed);
    }

    @Test
    public void pageFailureClosingAndInvalidParamsEndThePurchaseWithoutSuccess() throws Exception {
        load("gold");
        MRGSUsers.instance().setUserId("user-1");

        billing.buyItem("gold");
        ActivityController<MyGamesBillingActivity> store = openStore();
        // A failure callback followed by an unknown status, then a close, ends in a single failed
        // result with code 5.
        pay(store, "{\"status\":\"failedPurchase\",\"detail\":\"card declined\"}");
        pay(store, "{\"status\":\"unknown\"}");
        close(store);
        TestGame.await(() -> results.failed != null);
        assertEquals(5, results.failed.getError().getErrorCode());

        billing.buyItem("gold");
        // Closing with no page callback at all is reported as a cancellation that names the
        // product.
        close(openStore());
        TestGame.await(() -> results.cancelled != null);
        assertEquals("gold", results.cancelled.getProductIdentifier());

        results.failed = null;
        billing.buyItem("gold");
        store = openStore();
        WebView web = store.get().findViewById(R.id.web_view);
        // The web client claims this /pub/400.html navigation by returning true. It then fails the
        // purchase with code 6 and finishes the store.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://billing.example/pub/400.html?e=1"));
        TestGame.await(() -> results.failed != null);
        assertEquals(6, results.failed.getError().getErrorCode());
        assertTrue(store.get().isFinishing());
        assertNull(results.success);
    }

    @Test
    public void purchaseGuardsFailBeforeTheStoreOpens() throws Exception {
        load("gold");
        // An unknown SKU fails with code 3. A missing user id fails with code 2, until setUserId
        // is called just below.
        assertEquals(3, buyAndFail("silver", null).getErrorCode());
        assertEquals(2, buyAndFail("gold", null).getErrorCode());
        MRGSUsers.instance().setUserId("user-1");
        // 256 'x' characters, which is over the developerPayload limit.
        String tooLong = new String(new char[256]).replace('\0', 'x');
        assertTrue(buyAndFail("gold", tooLong).getErrorText().contains("developerPayload length exceeded"));
        // Once the game activity is destroyed, buying fails with "activity is null" and no store
        // screen starts.
        game.pause().stop().destroy();
        assertTrue(buyAndFail("gold", null).getErrorText().contains("activity is null"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(results.success);
    }

    @Test
    public void legacyDelegateGetsTheSameResults() throws Exception {
        List<String> calls = new ArrayList<>();
        billing.setDelegate(new MRGSBillingDelegate() {
            public void loadProductsDidFinished(MRGSBilling b, ArrayList<MRGSPurchaseItem> items) {
                calls.add("loaded " + items.size());
            }

            public void purchaseComplete(MRGSBilling b, MRGSPurchaseItem item, String answer) {
                calls.add("complete " + item.getSku() + " " + answer);
            }

            public void purchaseFail(MRGSBilling b, MRGSPurchaseItem item, String answer) {
                calls.add("fail " + item.getSku() + " " + answer);
            }

            public void purchaseIsPending(MRGSBilling b, MRGSPurchaseItem item) {
                calls.add("pending " + item.getSku());
            }
        });
        MRGSBillingEntities.MRGSBankProductsRequest request = new MRGSBillingEntities.MRGSBankProductsRequest();
        request.add("gold", "cons");
        // The empty request reports "loaded 0" to the legacy delegate rather than an error. The
        // real request follows it, so the wait is for two calls.
        billing.requestProductsInfoWithRequest(new MRGSBillingEntities.MRGSBankProductsRequest());
        billing.requestProductsInfoWithRequest(request);
        TestGame.await(() -> calls.size() == 2);
        MRGSUsers.instance().setUserId("user-1");
        billing.buyItem("gold");
        ActivityController<MyGamesBillingActivity> store = openStore();
        pay(store, "{\"status\":\"successfulPurchase\",\"orderId\":\"order-2\"}");
        close(store);
        billing.buyItem("gold");
        close(openStore());
        TestGame.await(() -> calls.size() == 4);
        // Success reaches the legacy delegate as "complete … OK", and closing the store as a fail
        // with the cancel text.
        assertEquals("[loaded 0, loaded 1, complete gold OK, fail gold User canceled purchase]", calls.toString());
    }

    @Test
    public void serverCheckOfAPurchaseReachesAnalytics() throws Exception {
        String check = "/api/example-app/bank/check/receipt/";
        server.reply(check, 200, "{\"action\":\"bank_check_receipt\",\"status\":0}");
        // The receipt-check request is built by the library, but the store fields are added by
        // hand. The three values then show up in one tracked analytics line.
        MRGSMap request = new MRGSRequest.BankCheckReceipt(false).setProductSku("gold").build();
        MRGSMap sendingParams = (MRGSMap) request.get("SENDING_PARAMS");
        sendingParams.put("GOOGLE_ITEM", "item-1");
        sendingParams.put("GOOGLE_DATA", "data-1");
        sendingParams.put("GOOGLE_SIGNATURE", "signature-1");
        MRGSTransferManager.addToSendingBuffer(request);

        assertTrue(server.await(check, 1).body.contains("\"sku\":\"gold\""));
        TestGame.await(() -> analytics().contains("purchase: item-1 data: data-1 signature: signature-1"));
    }

    @Test
    public void checkAnswersAreTrackedOnlyWhenNotSentBefore() {
        // The handler is called directly, with no server. Status 1 without isFirstClientValidation
        // is not tracked, and neither is a missing status or action, an errorText, or
        // isFirstClientValidation false.
        BillingCheckHandler handler = new BillingCheckHandler();
        MRGSMap upload = new MRGSMap();
        MRGSMap sendingParams = new MRGSMap();
        MRGSMap samsung = new MRGSMap();
        samsung.put("sku", "s-1");
        sendingParams.put("GOOGLE_ITEM", "item-1");
        sendingParams.put("SAMSUNG_ITEM", samsung);
        upload.put("SENDING_PARAMS", sendingParams);

        handler.uploadFinished("{\"action\":\"a\",\"status\":1}", upload);
        handler.uploadFinished("{\"action\":\"a\"}", upload);
        handler.uploadFinished("{\"status\":0}", upload);
        handler.uploadFinished("{\"action\":\"a\",\"status\":0,\"errorText\":\"bad\"}", upload);
        handler.uploadFinished("{\"action\":\"a\",\"status\":0,\"isFirstClientValidation\":false}", upload);
        assertEquals("", analytics());

        // Only status 1 with isFirstClientValidation true is tracked. With a SAMSUNG_ITEM map
        // present, that map is tracked as JSON instead of GOOGLE_ITEM.
        handler.uploadFinished("{\"action\":\"a\",\"status\":1,\"isFirstClientValidation\":true}", upload);
        assertEquals("Samsung purchase: {\"sku\":\"s-1\"}", analytics());
    }

    private String analytics() {
        StringBuilder tracked = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MRGService")) {
            // Messages are joined with no separator, so an empty result means nothing was tracked.
            if (item.msg.startsWith("MRGSAnalytics tracks ")) {
                tracked.append(item.msg.substring("MRGSAnalytics tracks ".length()));
            }
        }
        return tracked.toString();
    }

    private void load(String... skus) throws Exception {
        MRGSBillingEntities.MRGSBankProductsRequest request = new MRGSBillingEntities.MRGSBankProductsRequest();
        for (String sku : skus) {
            request.add(sku, "cons");
        }
        billing.requestProductsInfoWithRequest(request);
        TestGame.await(() -> results.products != null || results.productsError != null);
    }

    private MRGSError buyAndFail(String sku, String payload) throws Exception {
        // failed is reset so that the wait sees only this purchase's result.
        results.failed = null;
        billing.buyItem(new MRGSBillingEntities.MRGSBankPurchaseRequest(sku, payload));
        TestGame.await(() -> results.failed != null);
        return results.failed.getError();
    }

    /**
     * The store screen that the purchase started.
     */
    private ActivityController<MyGamesBillingActivity> openStore() throws Exception {
        Intent[] started = new Intent[1];
        // The intent is stored inside the wait condition. getNextStartedActivity takes the intent
        // off the queue, so each call returns the next start.
        TestGame.await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        ActivityController<MyGamesBillingActivity> store = Robolectric.buildActivity(MyGamesBillingActivity.class, started[0]).setup();
        // The game is paused and stopped as if covered by the store; close undoes this.
        game.pause().stop();
        return store;
    }

    /**
     * The store page calls the JS bridge.
     */
    private static void pay(ActivityController<MyGamesBillingActivity> store, String json) throws Exception {
        Object bridge = shadowOf((WebView) store.get().findViewById(R.id.web_view)).getJavascriptInterface("MRGSBilling");
        Method callback = bridge.getClass().getMethod("mrgsMarketPaymentCallback", String.class);
        // setAccessible lets invoke work even when the bridge's class is not public.
        callback.setAccessible(true);
        callback.invoke(bridge, json);
    }

    /**
     * The user taps the close button; the game comes back.
     */
    private void close(ActivityController<MyGamesBillingActivity> store) {
        // onSupportNavigateUp must return true, or the close tap was not handled.
        assertTrue(store.get().onSupportNavigateUp());
        // The store pauses before the game restarts and resumes, and is stopped and destroyed
        // last. This is the order Android uses when returning to a previous activity.
        store.pause();
        game.restart().resume();
        store.stop().destroy();
    }

    private static final class Results implements MRGSBillingDelegateEx {
        /**
         * The fields are volatile so that the polling lambdas see writes made from any thread.
         */
        volatile MRGSBillingEntities.MRGSBankProductsResponse products;
        volatile MRGSBillingEntities.MRGSBankProductsResponse productsError;
        volatile MRGSBillingEntities.MRGSBankPurchaseResult success;
        volatile MRGSBillingEntities.MRGSBankPurchaseResult cancelled;
        volatile MRGSBillingEntities.MRGSBankPurchaseResult failed;

        public void onReceiveProductsResponce(MRGSBillingEntities.MRGSBankProductsResponse response) {
            products = response;
        }

        public void onReceiveProductsError(MRGSBillingEntities.MRGSBankProductsResponse response) {
            productsError = response;
        }

        public void onReceiveSuccessfullPurchase(MRGSBillingEntities.MRGSBankPurchaseResult result) {
            success = result;
        }

        public void onReceiveCancelledPurchase(MRGSBillingEntities.MRGSBankPurchaseResult result) {
            cancelled = result;
        }

        public void onReceiveFailedPurchase(MRGSBillingEntities.MRGSBankPurchaseResult result) {
            failed = result;
        }

        /**
         * Pending purchases and restore completion are not used by these tests.
         */
        public void onReceivePendingPurchase(MRGSBillingEntities.MRGSBankPurchaseResult result) {
        }

        public void onTransactionsRestoreCompleted() {
        }
    }
}
