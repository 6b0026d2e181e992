/*
 * Runs a Huawei in-app purchase flow inside a short-lived activity and hands its outcome to the
 * MRGSHuaweiBilling singleton. launchBilling packs a StatusFix into the intent. onCreate unpacks
 * it and starts its resolution under request code 100. onActivityResult parses the response code
 * and purchase from the returned intent, reports them and finishes. The StatusFix is also saved in
 * the instance state, so a recreated activity restores it instead of launching the purchase a
 * second time.
 */
package ru.pelraro.mrgservice.huawei;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.util.IapClientHelper;

import ru.pelraro.mrgservice.MRGSHuaweiBilling;
import ru.pelraro.mrgservice.MRGSLog;

public class HuaweiBillingProxyActivity extends Activity {

    private static final String KEY_RESOLUTION = "resolution";
    private static final int REQUEST_CODE_LAUNCH_ACTIVITY = 100;
    private static final int RESPONSE_CODE_OK = 0;
    private static final String TAG = HuaweiBillingProxyActivity.class.getSimpleName();

    /**
     * The resolution being run, taken from the intent extra on first creation or from the saved
     * bundle after recreation.
     */
    private StatusFix resolution;

    public static void launchBilling(@NonNull Context context, @NonNull StatusFix resolution) {
        Intent intent = new Intent(context, HuaweiBillingProxyActivity.class);
        intent.putExtra(KEY_RESOLUTION, resolution);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_LAUNCH_ACTIVITY) {
            int responseCode = IapClientHelper.parseRespCodeFromIntent(data);
            // Failures and cancellations are only logged here; the code and the parsed purchase
            // are still forwarded below, so the billing side decides how to treat them.
            if (resultCode != Activity.RESULT_OK || responseCode != RESPONSE_CODE_OK) {
                MRGSLog.vp(TAG + " Activity finished with resultCode " + resultCode + " and billing's responseCode: " + responseCode);
            }
            PurchaseResultInfo purchase = Iap.getIapClient(this).parsePurchaseResultInfoFromIntent(data);
            MRGSHuaweiBilling.instance().onPurchasesUpdated(responseCode, purchase);
        } else {
            MRGSLog.vp(TAG + " Got onActivityResult with wrong requestCode: " + requestCode + "; skipping...");
        }
        // Finishing on every path, including an unexpected request code, keeps the proxy from
        // lingering once a result has arrived.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            MRGSLog.vp(TAG + " Launching Huawei Store billing flow");

            resolution = getIntent().getParcelableExtra(KEY_RESOLUTION);
            try {
                resolution.startResolutionForResult(this, REQUEST_CODE_LAUNCH_ACTIVITY);
            } catch (IntentSender.SendIntentException e) {
                MRGSLog.vp(TAG + " Got exception while trying to start a purchase flow: " + e);
                // A code of -1 with a null purchase tells the billing side that the flow never
                // started.
                MRGSHuaweiBilling.instance().onPurchasesUpdated(-1, null);
                finish();
            }
        } else {
            MRGSLog.vp(TAG + " Launching Play Store billing flow from savedInstanceState");
            resolution = savedInstanceState.getParcelable("resolution");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Uses the same key string as KEY_RESOLUTION, so onCreate can read it back after
        // recreation.
        outState.putParcelable("resolution", resolution);
    }
}
