/*
 * Runs the Huawei billing path under Robolectric, one new TestServer and one new game per test.
 * Product loads and delegate answers go through the BillingCalls recorder in calls. Purchases go
 * through the proxy activity, and each test checks what the delegate heard and what the server
 * received. The static paid field on IapClient, reached by reflection through paid(), outlives
 * each test, so setUp clears it before the game starts. A test sets it to GOLD only when the store
 * screen should report a payment, and expects it cleared again once the purchase is consumed.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.content.Intent;
import android.util.Pair;

import com.huawei.hms.iap.IapClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

import ru.pelraro.mrgservice.huawei.HuaweiBillingProxyActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Huawei billing through the example game started with billing "huawei": the IAP client's store
 * (the local server) lists the products; its purchase screen, opened through the proxy screen,
 * pays only what a test has paid for; the service's server checks the receipts.
 */
@RunWith(RobolectricTestRunner.class)
public class HuaweiBillingTest {
    /**
     * Both paths are keys into the local server: server.reply sets a path's answers, and
     * server.requests and server.await read back what arrived there.
     */
    private static final String PRODUCTS = "/iap/products";
    private static final String CHECK = "/api/example-app/bank/check/receipt/";
    /**
     * A receipt-check reply carrying status 0, which the success path takes as accepted; the
     * refused case answers with errorText and no status.
     */
    private static final String ACCEPTED = "{\"action\":\"bank_check_receipt\",\"status\":0}";
    /**
     * The purchase the store reports once paid: its orderId is what the success test expects back
     * as the transaction identifier.
     */
    private static final String GOLD = "{\"productId\":\"gold_1000\",\"kind\":0,\"purchaseToken\":\"token-1\",\"orderId\":\"order-1\"}";

    private TestServer server;
    private MRGSBilling billing;
    /**
     * JUnit builds a new test instance for each test, so the callbacks recorded here never carry
     * over from one test to the next.
     */
    private final BillingCalls calls = new BillingCalls();

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        // Registered before the game starts; the list holds only gold_1000, which is why any other
        // SKU that is asked for comes back invalid.
        server.reply(PRODUCTS, 200, "{\"products\":[{\"productId\":\"gold_1000\",\"productName\":\"Gold\",\"price\":\"$0.99\"}]}");
        // Set before TestGame.start so both properties are already in place while the service
        // starts.
        System.setProperty("huawei.iap.url", server.url);
        System.setProperty("mrgs.billing", "huawei");
        // Without this reset, a purchase left paid by an earlier test would be returned by the
        // next store screen.
        paid().set(null, null);
        TestGame.start(server.url);
        billing = MRGSBilling.getInstance();
        // Attaches the recorder to the billing singleton that start has just set up.
        billing.setDelegateEx(calls.delegate());
    }

    @After
    public void tearDown() {
        // Cleared so that later tests in the same JVM are not routed to Huawei billing or to this
        // stopped server.
        System.clearProperty("mrgs.billing");
        System.clearProperty("huawei.iap.url");
        server.stop();
    }

    @Test
    public void storeGivesTheRequestedProductsAndUnknownSkusAreInvalid() throws Exception {
        // One known SKU and one unknown SKU: the unknown one is reported invalid, while the load
        // as a whole still succeeds.
        MRGSBillingEntities.MRGSBankProductsResponse products = calls.load(billing, "gold_1000", "silver");

        assertEquals(1, products.validItems.size());
        assertEquals("[silver]", products.invalidProductIds.toString());
        assertEquals("priceType=0", server.requests(PRODUCTS).get(0).query);
        assertEquals("Gold", billing.getProductInfo("gold_1000").getTitle());
        // Products loaded from this store come back with the type cons.
        assertEquals("cons", billing.getProductInfo("gold_1000").getType());
    }

    @Test
    public void buyOpensTheStoreScreenWhoseCancelFailsThePurchaseOfTheSku() throws Exception {
        calls.load(billing, "gold_1000");
        // A user id is needed before buying; the last test shows a buy without one failing with
        // code 2.
        MRGSUsers.instance().setUserId("user-1");

        // By the time setup returns, the proxy has started the store's purchase screen for result,
        // and the next line reads it.
        ActivityController<HuaweiBillingProxyActivity> proxy = buy("gold_1000");
        ShadowActivity.IntentForResult store = shadowOf(proxy.get()).getNextStartedActivityForResult();
        assertEquals("gold_1000", store.intent.getStringExtra("productId"));
        // Answering RESULT_CANCELED with no data plays the player closing the store screen.
        shadowOf(proxy.get()).receiveResult(store.intent, Activity.RESULT_CANCELED, null);

        MRGSBillingEntities.MRGSBankPurchaseResult failed = calls.await("onReceiveFailedPurchase");
        assertEquals("gold_1000", failed.getProductIdentifier());
        assertEquals(-1, failed.getError().getErrorCode());
        assertTrue(proxy.get().isFinishing());
    }

    @Test
    public void restoreGivesNone() throws Exception {
        // setUp cleared paid, so nothing is pending and restore is expected to finish without any
        // other callback.
        billing.restoreTransaction();

        calls.await("onTransactionsRestoreCompleted");
        assertTrue(calls.heard.isEmpty());
    }

    @Test
    public void paidPurchaseIsCheckedTrackedAndConsumed() throws Exception {
        calls.load(billing, "gold_1000");
        MRGSUsers.instance().setUserId("user-1");
        // The check reply is set before paying, because the receipt is sent right after the store
        // result comes back.
        server.reply(CHECK, 200, ACCEPTED);
        // Marks GOLD as paid, so the store screen hands it over when the proxy gets RESULT_OK.
        paid().set(null, GOLD);

        pay(buy("gold_1000"));
        MRGSBillingEntities.MRGSBankPurchaseResult result = calls.await("onReceiveSuccessfullPurchase");

        // The first receipt check is expected to name the SKU, the billing and the user, with
        // restore 0 for a fresh purchase.
        String receipt = server.await(CHECK, 1).body;
        assertTrue(receipt, receipt.contains("\"sku\":\"gold_1000\"") && receipt.contains("\"billing\":\"huawei\"")
                && receipt.contains("\"userId\":\"user-1\"") && receipt.contains("\"restore\":0"));
        assertEquals("order-1", result.getTransaction().getTransactionIdentifier());
        // The purchase also reaches analytics; the test sees that only through the service's log
        // tag.
        assertTrue(ShadowLog.getLogsForTag("MRGService").stream().anyMatch(
                item -> item.msg.startsWith("MRGSAnalytics tracks Huawei purchase: ") && item.msg.contains("\"orderId\":\"order-1\"")));
        // Consuming the purchase clears paid; had it stayed set, a restore would send it again.
        assertNull(paid().get(null));
    }

    @Test
    public void unknownSkuUserOrStoreAndRefusedReceiptFailAndRestoreSendsItAgain() throws Exception {
        // Answers to one path are used in turn: load below takes the 200 list from setUp, and the
        // later typed request takes this 500. Likewise, the refused check answers the first
        // receipt and ACCEPTED answers the restore.
        server.reply(PRODUCTS, 500, "{}");
        server.reply(CHECK, 200, "{\"action\":\"bank_check_receipt\",\"errorText\":\"bad receipt\"}").reply(CHECK, 200, ACCEPTED);
        calls.load(billing, "gold_1000");
        // silver was never loaded, so buying it fails at once with code 3.
        billing.buyItem("silver");
        assertEquals(3, calls.<MRGSBillingEntities.MRGSBankPurchaseResult>await("onReceiveFailedPurchase").getError().getErrorCode());
        // gold_1000 is loaded, but no user id is set yet, so this buy fails with code 2.
        billing.buyItem("gold_1000");
        assertEquals(2, calls.<MRGSBillingEntities.MRGSBankPurchaseResult>await("onReceiveFailedPurchase").getError().getErrorCode());
        // Products can also be asked for with explicit types; the queued 500 ends this request in
        // onReceiveProductsError with code 1.
        billing.getProductsInfoWithTypes(new ArrayList<>(Collections.singletonList(new Pair<>("gold_1000", "cons"))));
        assertEquals(1, calls.<MRGSBillingEntities.MRGSBankProductsResponse>await("onReceiveProductsError").error.getErrorCode());

        MRGSUsers.instance().setUserId("user-1");
        paid().set(null, GOLD);
        pay(buy("gold_1000"));
        // The first check is refused, so the purchase fails with the server's errorText and stays
        // paid for later.
        MRGSBillingEntities.MRGSBankPurchaseResult refused = calls.await("onReceiveFailedPurchase");
        assertEquals("gold_1000", refused.getProductIdentifier());
        assertEquals("bad receipt", refused.getError().getErrorText());
        assertNotNull(paid().get(null));

        // Restore sends the still-paid purchase again, now with restore 1, gets ACCEPTED and
        // consumes it.
        billing.restoreTransaction();
        calls.await("onReceiveSuccessfullPurchase");
        assertTrue(server.await(CHECK, 2).body.contains("\"restore\":1"));
        assertNull(paid().get(null));
    }

    /**
     * Buys the product as a game does, and starts the proxy screen that the purchase opens.
     */
    private ActivityController<HuaweiBillingProxyActivity> buy(String sku) throws Exception {
        billing.buyItem(sku);
        // A one-element array lets the lambda store the intent it finds, because a lambda can only
        // capture effectively final locals.
        Intent[] started = new Intent[1];
        // Waits until the application records a started activity, and keeps that intent for
        // building the proxy.
        TestGame.await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(HuaweiBillingProxyActivity.class.getName(), started[0].getComponent().getClassName());
        // Builds the proxy from that same intent so it gets the purchase's extras; setup runs it
        // through create, start and resume.
        return Robolectric.buildActivity(HuaweiBillingProxyActivity.class, started[0]).setup();
    }

    /**
     * The player finishes the store's purchase screen.
     */
    private static void pay(ActivityController<HuaweiBillingProxyActivity> proxy) {
        // Takes the store screen the proxy started and answers it with RESULT_OK and an empty
        // intent.
        shadowOf(proxy.get()).receiveResult(shadowOf(proxy.get()).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
    }

    /**
     * The store stand-in's test-only field: the purchase the player has paid for.
     */
    private static Field paid() throws Exception {
        // paid is private, so it needs setAccessible; it is static, so get and set take null as
        // the target object.
        Field field = IapClient.class.getDeclaredField("paid");
        field.setAccessible(true);
        return field;
    }
}
