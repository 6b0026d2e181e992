/*
 * Tests purchases made with the "facebook-cloud" billing against a local server that serves the
 * cloud ready, catalogue and receipt-check endpoints. setUp points both system properties at that
 * setup and resets InAppPurchaseLibrary's static owned list and paid record through reflection. It
 * then starts the game and registers a BillingCalls proxy as the delegate. Each test calls pay
 * before buyItem, waits for callbacks by name with calls.await, and inspects the owned entries and
 * the requests the server saw.
 */
package ru.pelraro.mrgservice;

import com.facebook.gamingservices.cloudgaming.InAppPurchaseLibrary;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Facebook cloud purchases through the example game started with billing "facebook-cloud": the
 * cloud host (the local server) says the store is ready and lists the catalogue; the store pays
 * only what a test has paid for; the service's server checks the receipts.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookCloudBillingTest {
    private static final String CHECK = "/api/example-app/bank/check/receipt/";
    private static final String ACCEPTED = "{\"action\":\"bank_check_receipt\",\"status\":0}";

    private TestServer server;
    private MRGSBilling billing;
    private final BillingCalls calls = new BillingCalls();

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        // An empty ready reply means the store is ready. {"busy":true}, used in the availability
        // test, means it is not.
        server.reply("/cloud/ready", 200, "{}");
        server.reply("/cloud/catalog", 200, "{\"data\":[{\"productID\":\"gold\",\"title\":\"Gold\",\"price\":\"$0.99\","
                + "\"priceCurrencyCode\":\"USD\"},{\"productID\":\"gem\",\"title\":\"Gem\",\"price\":\"$4.99\"}]}");
        System.setProperty("facebook.graph.url", server.url);
        System.setProperty("mrgs.billing", "facebook-cloud");
        ((List<?>) store("owned").get(null)).clear();
        // With owned cleared, these static fields start every test empty, since they would
        // otherwise keep the last test's state.
        store("paid").set(null, null);
        TestGame.start(server.url);
        billing = MRGSBilling.getInstance();
        billing.setDelegateEx(calls.delegate());
    }

    @After
    public void tearDown() {
        // Only mrgs.billing is cleared; facebook.graph.url stays set.
        System.clearProperty("mrgs.billing");
        server.stop();
    }

    @Test
    public void availabilityIsTheCloudStoresReadiness() throws Exception {
        // Replies to one path are used in the order given. So the first check gets setUp's {}
        // (available), and the second gets this busy reply (not available).
        server.reply("/cloud/ready", 200, "{\"busy\":true}");
        Boolean[] available = new Boolean[2];
        billing.isBillingAvailable(RuntimeEnvironment.getApplication(), a -> available[0] = a);
        TestGame.await(() -> available[0] != null);
        billing.isBillingAvailable(RuntimeEnvironment.getApplication(), a -> available[1] = a);
        TestGame.await(() -> available[1] != null);

        assertEquals("facebook-cloud", billing.getBillingName());
        // The synchronous form is true here even though the second asynchronous check reported
        // false.
        assertTrue(billing.isBillingAvailable(RuntimeEnvironment.getApplication()));
        assertTrue(available[0]);
        assertFalse(available[1]);
    }

    @Test
    public void catalogueGivesTheProductsWithTheRequestedTypes() throws Exception {
        // gem is in the catalogue, so it counts as valid even though it was not requested, which
        // makes 2 valid items. It has no type, and silver, missing from the catalogue, is invalid.
        MRGSBillingEntities.MRGSBankProductsResponse products = calls.load(billing, "gold", "silver");

        assertEquals(2, products.validItems.size());
        assertEquals("[silver]", products.invalidProductIds.toString());
        assertEquals("Gold", billing.getProductInfo("gold").getTitle());
        assertEquals("cons", billing.getProductInfo("gold").getType());
        assertNull(billing.getProductInfo("gem").getType());
    }

    @Test
    public void paidPurchaseIsCheckedConsumedAndSaved() throws Exception {
        calls.load(billing, "gold");
        MRGSUsers.instance().setUserId("user-1");
        server.reply(CHECK, 200, ACCEPTED);
        // gem is paid for here although only gold was loaded. The store completes only a purchase
        // that has a paid record.
        pay("gem", "pay-1");

        billing.buyItem("gem");
        MRGSBillingEntities.MRGSBankPurchaseResult result = calls.await("onReceiveSuccessfullPurchase");

        // The receipt check sends the signedRequest as "receipt", along with the SKU, the billing
        // name and the user id.
        String receipt = server.await(CHECK, 1).body;
        assertTrue(receipt, receipt.contains("\"receipt\":\"signed-pay-1\"") && receipt.contains("\"sku\":\"gem\"")
                && receipt.contains("\"billing\":\"facebook-cloud\"") && receipt.contains("\"userId\":\"user-1\""));
        // The transaction identifier is the store's paymentID.
        assertEquals("pay-1", result.getTransaction().getTransactionIdentifier());
        assertTrue(owned(0).optBoolean("isConsumed"));
        // gem was not asked for, so it has no type and is kept as a non-consumable.
        assertTrue(new MRGSBillingTransactions().isTransactionSent("pay-1", "user-1"));
    }

    @Test
    public void refusedReceiptFailsThePurchaseAndRestoreSendsItAgain() throws Exception {
        calls.load(billing, "gold");
        MRGSUsers.instance().setUserId("user-1");
        // The first check is refused and the second, made during restore, is accepted.
        server.reply(CHECK, 200, "{\"action\":\"bank_check_receipt\",\"errorText\":\"bad receipt\"}").reply(CHECK, 200, ACCEPTED);
        pay("gold", "pay-2");

        billing.buyItem("gold");
        MRGSBillingEntities.MRGSBankPurchaseResult failed = calls.await("onReceiveFailedPurchase");
        assertEquals("bad receipt", failed.getError().getErrorText());
        // A refused receipt leaves the purchase unconsumed in owned, so restore can send it again.
        assertFalse(owned(0).optBoolean("isConsumed"));

        billing.restoreTransaction();
        calls.await("onTransactionsRestoreCompleted");
        MRGSBillingEntities.MRGSBankPurchaseResult restored = calls.await("onReceiveSuccessfullPurchase");
        assertEquals("pay-2", restored.getTransaction().getTransactionIdentifier());
        assertEquals(2, server.requests(CHECK).size());
        assertTrue(owned(0).optBoolean("isConsumed"));
        // After the restore, the transaction is not recorded as sent for user-1, unlike the direct
        // purchase in the test above.
        assertFalse(new MRGSBillingTransactions().isTransactionSent("pay-2", "user-1"));
    }

    @Test
    public void restoreOfTwoPurchasesOfOneSkuAnswersBothAndCompletes() throws Exception {
        calls.load(billing, "gold");
        MRGSUsers.instance().setUserId("user-1");
        String refused = "{\"action\":\"bank_check_receipt\",\"errorText\":\"bad receipt\"}";
        // Two refusals for the two purchases, then one accepted check for the restore.
        server.reply(CHECK, 200, refused).reply(CHECK, 200, refused).reply(CHECK, 200, ACCEPTED);
        for (String payment : new String[]{"pay-3", "pay-4"}) {
            pay("gold", payment);
            billing.buyItem("gold");
            calls.await("onReceiveFailedPurchase");
        }

        // The second purchase of gold waits for no receipt check of its own: it fails at once.
        billing.restoreTransaction();
        calls.await("onTransactionsRestoreCompleted");
        calls.await("onReceiveSuccessfullPurchase");
        calls.await("onReceiveFailedPurchase");
        // Three checks in all: one per purchase and one during restore.
        assertEquals(3, server.requests(CHECK).size());
    }

    @Test
    public void unknownSkuUnpaidPurchaseAndCatalogueErrorsFail() throws Exception {
        // The first catalogue request still gets setUp's 200 reply. This 500 is served to the
        // later request made in this test.
        server.reply("/cloud/catalog", 500, "{}");
        calls.load(billing, "gold");
        MRGSUsers.instance().setUserId("user-1");

        billing.buyItem("silver");
        // silver was not loaded, so it fails with code 3. gold has no paid record, because pay is
        // never called here.
        assertEquals(3, calls.<MRGSBillingEntities.MRGSBankPurchaseResult>await("onReceiveFailedPurchase").getError().getErrorCode());
        billing.buyItem("gold");
        MRGSError unpaid = calls.<MRGSBillingEntities.MRGSBankPurchaseResult>await("onReceiveFailedPurchase").getError();
        assertEquals("The purchase is not paid", unpaid.getErrorText());
        billing.requestProductsInfoWithRequest(new MRGSBillingEntities.MRGSBankProductsRequest());
        // An empty request fails with code 3. A real one gets the HTTP 500 reply, and its status
        // becomes the error code.
        assertEquals(3, calls.<MRGSBillingEntities.MRGSBankProductsResponse>await("onReceiveProductsError").error.getErrorCode());
        MRGSBillingEntities.MRGSBankProductsRequest request = new MRGSBillingEntities.MRGSBankProductsRequest();
        request.add("gold", "cons");
        billing.requestProductsInfoWithRequest(request);
        MRGSBillingEntities.MRGSBankProductsResponse error = calls.await("onReceiveProductsError");
        assertEquals(500, error.error.getErrorCode());
        assertTrue(server.requests(CHECK).isEmpty());
    }

    /**
     * The player pays for the next purchase of the product (the store stand-in's test-only field).
     */
    private static void pay(String sku, String paymentId) throws Exception {
        // The paid record holds the SKU and payment id, a token and a signed request derived from
        // the payment id, and a price.
        store("paid").set(null, new JSONObject().put("productID", sku).put("paymentID", paymentId)
                .put("purchaseToken", "token-" + paymentId).put("signedRequest", "signed-" + paymentId)
                .put("purchasePrice", new JSONObject().put("amount", "0.99").put("currency", "USD")));
    }

    private static JSONObject owned(int index) throws Exception {
        return (JSONObject) ((List<?>) store("owned").get(null)).get(index);
    }

    /**
     * getDeclaredField plus setAccessible reach the fields whatever their visibility; both are
     * static, so get and set take null.
     */
    private static Field store(String name) throws Exception {
        Field field = InAppPurchaseLibrary.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
