package ru.pelraro.mrgservice;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.support.api.client.Status;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import ru.pelraro.mrgservice.huawei.HuaweiBillingProxyActivity;
import ru.pelraro.mrgservice.huawei.HuaweiPurchaseItem;
import ru.pelraro.mrgservice.huawei.StatusFix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Huawei billing through the example game started with billing "huawei": the store's purchase
 * screen (a stand-in that never pays) answers through the proxy screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HuaweiBillingTest {
    private TestServer server;
    private ActivityController<?> game;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        System.setProperty("mrgs.billing", "huawei");
        game = TestGame.start(server.url);
    }

    @After
    public void tearDown() {
        System.clearProperty("mrgs.billing");
        server.stop();
    }

    @Test
    public void proxyStartsTheStoreScreenAndHandsItsAnswerToBilling() throws Exception {
        BillingCalls calls = new BillingCalls();
        MRGSBilling billing = MRGSBilling.getInstance();
        billing.setDelegateEx(calls.delegate());
        Intent storeScreen = new Intent("store.PURCHASE");

        HuaweiBillingProxyActivity.launchBilling(game.get(), new StatusFix(new Status(1, "pay", storeScreen)));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<HuaweiBillingProxyActivity> proxy = Robolectric.buildActivity(HuaweiBillingProxyActivity.class, started).setup();
        ShadowActivity.IntentForResult store = shadowOf(proxy.get()).getNextStartedActivityForResult();
        assertEquals("store.PURCHASE", store.intent.getAction());
        assertFalse(calls.heard.containsKey("onReceiveFailedPurchase"));
        shadowOf(proxy.get()).receiveResult(store.intent, Activity.RESULT_OK, new Intent());

        MRGSBillingEntities.MRGSBankPurchaseResult failed = calls.await("onReceiveFailedPurchase");
        assertSame(MRGSHuaweiBilling.instance(), billing);
        assertEquals(-1, failed.getError().getErrorCode());
        assertTrue(proxy.get().isFinishing());
    }

    @Test
    public void purchaseItemReadsTheStoresProduct() {
        HuaweiPurchaseItem item = HuaweiPurchaseItem.fromProductInfo(new ProductInfo("gem", "Gem", "Shiny", "$4.99", "$5.99", 5990000L, "USD"));

        assertEquals("gem", item.getSku());
        assertEquals("$4.99", item.price);
        assertEquals("$5.99", item.originalPrice);
        assertEquals("5990000", item.originalPriceMicros);
    }
}
