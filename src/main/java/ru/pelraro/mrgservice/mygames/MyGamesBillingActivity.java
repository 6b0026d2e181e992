/*
 * Hosts the My.Games store checkout in a WebView and reports its outcome to the app by broadcast.
 * launchBilling packs the purchase parameters into one bundle; onCreate builds the market URL from
 * it and loads it, while a JavaScript object named MRGSBilling receives the page's payment
 * callbacks and records the latest result. The result is broadcast once to the app's own package,
 * either early from onInvalidParams or when the activity finishes in onDestroy, and the recorded
 * fields survive recreation through onSaveInstanceState.
 */
package ru.pelraro.mrgservice.mygames;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.billing.R;

final public class MyGamesBillingActivity extends AppCompatActivity implements BillingWebViewClient.OnBillingWebListener {

    private static final String TAG = MyGamesBillingActivity.class.getSimpleName();

    /**
     * Keys used only in the saved instance state, not in the launching intent.
     */
    private static final String EXTRA_PURCHASE_DATA = "purchase_data";
    private static final String EXTRA_LAST_RESPONSE_CODE = "last_response_code";

    final static String EXTRA_PRODUCT_ID = "product_id";
    final static String EXTRA_MARKET_URL = "market_url";
    final static String EXTRA_APP_ID = "app_id";
    final static String EXTRA_USER_ID = "user_id";
    final static String EXTRA_DEVELOPER_PAYLOAD = "developer_payload";
    final static String EXTRA_MYGAMES_AUTH_TOKEN = "mygames_auth_token";
    final static String EXTRA_DEVICE_ID = "device_id";
    final static String EXTRA_COUNTRY = "country";
    final static String EXTRA_LANGUAGE = "language";
    final static String EXTRA_APP_VERSION_NAME = "app_version_name";
    final static String EXTRA_APP_VERSION_CODE = "app_version_code";
    /**
     * The key under which launchBilling nests all the other extras as one bundle.
     */
    final static String EXTRA_PRODUCT_DATA = "product.data";

    private WebView webView;
    private Bundle extraData;
    /**
     * hasResult, lastResponseCode and purchaseData are set by the page callback; -1 marks no
     * result yet, which onCreate uses to rebuild hasResult after recreation. isResultSent prevents
     * a second broadcast.
     */
    private boolean hasResult = false;
    private boolean isResultSent;
    private int lastResponseCode = -1;
    private String purchaseData;

    static void launchBilling(@NonNull Context caller, @NonNull PurchaseParams params) {
        // Capacity 11 matches the eleven values put below.
        Bundle bundle = new Bundle(11);
        bundle.putString(EXTRA_PRODUCT_ID, params.getProduct().getSku());
        bundle.putString(EXTRA_MARKET_URL, params.getProduct().getMarketLink());
        bundle.putString(EXTRA_APP_ID, params.getAppId());
        bundle.putString(EXTRA_USER_ID, params.getUserId());
        bundle.putString(EXTRA_DEVELOPER_PAYLOAD, params.getDeveloperPayload());
        bundle.putString(EXTRA_MYGAMES_AUTH_TOKEN, params.getMyGamesAuthToken());
        bundle.putString(EXTRA_DEVICE_ID, params.getDeviceId());
        bundle.putString(EXTRA_COUNTRY, params.getCountry());
        bundle.putString(EXTRA_LANGUAGE, params.getLanguage());
        bundle.putString(EXTRA_APP_VERSION_NAME, params.getAppVersionName());
        bundle.putString(EXTRA_APP_VERSION_CODE, params.getAppVersionCode());

        Intent intent = new Intent(caller, MyGamesBillingActivity.class);
        intent.putExtra(EXTRA_PRODUCT_DATA, bundle);
        caller.startActivity(intent);
    }

    @NonNull
    private Intent newIntentResult() {
        // Limited to this app's package, so only receivers inside the app get the purchase result.
        Intent intent = new Intent("ru.mrgservice.mygames.billing.PURCHASES_UPDATED");
        intent.setPackage(getApplicationContext().getPackageName());
        return intent;
    }

    //---------------------------------------------
    // Activity lifecycle
    //---------------------------------------------
    private void setUpToolbar() {
        setTitle("MY.GAMES Store");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.mrgs_ic_close);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setUpWebView() {
        CookieManager.setAcceptFileSchemeCookies(true);
        // setAcceptCookie applies to every WebView in the app, not only this one.
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().acceptCookie();
        // for Lollipop
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().acceptThirdPartyCookies(webView);
        }

        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);

        webView.setWebViewClient(new BillingWebViewClient(this));
        webView.setWebChromeClient(new BillingWebChromeClient());
        // Exposes BillingResultListener to page JavaScript as MRGSBilling; only its
        // @JavascriptInterface method can be called from the page.
        webView.addJavascriptInterface(new BillingResultListener(), "MRGSBilling");

        // setup settings
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mrgs_activty_my_games_billing);
        webView = findViewById(R.id.web_view);
        setUpToolbar();
        setUpWebView();
        // A fresh start reads the launch bundle and loads the store; after recreation the page is
        // not loaded again, and only the saved fields are restored.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent == null) {
                MRGSLog.d("MyGamesBilling intent cannot be null.");
                finish();
                return;
            }
            extraData = intent.getBundleExtra(EXTRA_PRODUCT_DATA);
            if (extraData == null || extraData.isEmpty()) {
                MRGSLog.d("MyGamesBilling extra data cannot be null or empty.");
                finish();
                return;
            }
            String url = BillingUtils.makeMarketLink(extraData);
            webView.loadUrl(url);
        } else {
            extraData = savedInstanceState.getBundle(EXTRA_PRODUCT_DATA);
            lastResponseCode = savedInstanceState.getInt(EXTRA_LAST_RESPONSE_CODE);
            purchaseData = savedInstanceState.getString(EXTRA_PURCHASE_DATA);
            // Any code saved from the page differs from -1, so hasResult comes back true exactly
            // when a result had been recorded.
            hasResult = lastResponseCode != -1;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a real finish sends the result, not a destroy for recreation. With a recorded
        // result its code and purchase JSON are sent; otherwise code 1 with a closed-dialog
        // message. isResultSent stops this after onInvalidParams already sent one.
        if (isFinishing()) {
            Intent intent = newIntentResult();
            if (!isResultSent) {
                isResultSent = true;
                if (hasResult) {
                    intent.putExtra("response_code", lastResponseCode);
                    intent.putExtra("inapp_purchase_data", purchaseData);
                } else {
                    intent.putExtra("response_code", 1);
                    intent.putExtra("response_message", "Billing dialog closed.");
                }
                sendBroadcast(intent);
            }
        }
    }

    //---------------------------------------------
    // BillingWebViewClient.OnBillingWebListener
    //---------------------------------------------
    @Override
    public void onInvalidParams() {
        // Sends code 6 and finishes; the finish reaches onDestroy, where isResultSent keeps the
        // closed-dialog message from also being sent.
        if (!isResultSent) {
            isResultSent = true;
            Intent intent = newIntentResult();
            intent.putExtra("response_code", 6);
            intent.putExtra("response_message", "Invalid web params.");
            sendBroadcast(intent);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putBundle(EXTRA_PRODUCT_DATA, extraData);
        outState.putInt(EXTRA_LAST_RESPONSE_CODE, lastResponseCode);
        outState.putString(EXTRA_PURCHASE_DATA, purchaseData);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    //---------------------------------------------
    // JavaScript listener
    //---------------------------------------------
    private class BillingResultListener {

        @JavascriptInterface
        public void mrgsMarketPaymentCallback(String jsonString) {
            MRGSLog.d("BillingResultListener#callback: " + jsonString);
            OperationResult result = BillingHelper.purchaseOperationResult(jsonString);
            // Only codes 0 and 5 are recorded; any other code is ignored, so closing later reports
            // what was recorded before or code 1. Example: 0 then 5 keeps 0, while 5 then 0 ends
            // at 0.
            if (result.getResponseCode() == 0) {
                hasResult = true;
                lastResponseCode = 0;
                // The purchase JSON combines the launch bundle with the page's raw JSON through
                // BillingHelper.
                purchaseData = BillingHelper.createPurchaseResultJson(extraData, jsonString);
            } else if (result.getResponseCode() == 5 && lastResponseCode != 0) {
                // a later code 5 must not overwrite an already received success
                hasResult = true;
                lastResponseCode = 5;
                purchaseData = BillingHelper.createPurchaseResultJson(extraData, jsonString);
            }
        }
    }
}
