/*
 * Runs a MyGames login inside a Custom Tab: on first start it builds a login controller from the
 * bundle in the launching intent and opens the controller's URL in a tab for result. The login
 * redirect comes back as a VIEW intent whose data URL is passed to the controller. If the tab
 * closes without such an intent, a short delayed task dismisses the controller and finishes the
 * activity; a redirect arriving within that delay cancels it. Controller state goes into the
 * instance bundle and is used to rebuild the controller after recreation.
 */
package ru.pelraro.mrgservice.mygames.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.internal.CustomTab;
import ru.pelraro.mrgservice.internal.WebViewController;
import ru.pelraro.mrgservice.internal.WebViewInterface;
import ru.pelraro.mrgservice.mygames.MyGamesLoginController;

public class CustomTabMainActivity extends Activity implements WebViewInterface {

    /**
     * Delay in milliseconds before acting on a closed tab.
     */
    private static final long POSTPONE_TIME_DEFAULT = 100;

    public static final String EXTRA_PARAMS = CustomTabMainActivity.class.getSimpleName() + ".extra_params";

    private static final int REQUEST_CODE = 1894;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Pending close task; set when the tab returns RESULT_CANCELED and cleared when a new intent
     * arrives.
     */
    private @Nullable Runnable postponedDismiss;

    private WebViewController webViewController;

    private WebViewController createController(Bundle extras) {
        return new MyGamesLoginController(this, extras);
    }

    private void tryHandleLogin(Intent intent) {
        final String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            final String data = intent.getDataString();
            MRGSLog.vp("MRGSMyGames CustomTabMainActivity tryHandleLogin " + data);
            // The controller decides from the URL whether the login has completed.
            webViewController.shouldOverrideUrlLoading(data);

        }
    }

    @Override
    public void dismiss() {
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            switch (resultCode) {
                case Activity.RESULT_CANCELED: /* Custom Tab closed */
                    postponedDismiss = new Runnable() {
                        @Override
                        public void run() {
                            MRGSLog.vp("MRGSMyGames CustomTabMainActivity onActivityResult with resultCode: " + resultCode);
                            webViewController.dismiss();
                            dismiss();
                        }
                    };
                    // The 100 ms delay gives onNewIntent a chance to cancel the close when the
                    // redirect arrives just after the tab reports closing.
                    handler.postDelayed(postponedDismiss, POSTPONE_TIME_DEFAULT);
                    break;
                case Activity.RESULT_OK: /* login result arrives in #onNewIntent */
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        webViewController.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MRGSLog.vp("MRGSMyGames CustomTabMainActivity onCreate " + savedInstanceState);
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // After recreation the tab is not reopened; the controller is only rebuilt from saved
            // state.
            webViewController = createController(savedInstanceState);
        } else {
            Bundle extras = getIntent().getBundleExtra(EXTRA_PARAMS);
            // Without extras there is nothing to open, so the activity finishes before any
            // controller is created.
            if (extras == null || extras.isEmpty()) {
                MRGSLog.vp("MRGSMyGames CustomTabMainActivity extras can't be null or empty");
                finish();
                return;
            }
            webViewController = createController(extras);

            new CustomTab(webViewController.getUrl())
                    .openCustomTabForResult(this, REQUEST_CODE);
        }

        // Does nothing unless the launching intent's action is VIEW.
        tryHandleLogin(getIntent());
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        MRGSLog.vp("MRGSMyGames CustomTabMainActivity onNewIntent " + intent);
        // Cancels the pending close so the redirect is handled instead of the login being torn
        // down.
        if (postponedDismiss != null) {
            handler.removeCallbacks(postponedDismiss);
            postponedDismiss = null;
        }
        super.onNewIntent(intent);
        tryHandleLogin(intent);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the savedInstanceState branch of onCreate, which rebuilds the controller from
        // this bundle.
        webViewController.saveStateToBundle(outState);
    }
}
