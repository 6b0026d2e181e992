/*
 * Hosts the COPPA flow in a dialog whose WebView shows HTML pages supplied by a presenter. show()
 * packs the options and the result receiver into the fragment arguments and adds the fragment by
 * tag. onCreate builds a CoppaPresenter from those arguments and the COPPA email storage, and
 * dismisses the dialog when any piece is missing. onViewCreated configures the window and the
 * WebView and then asks the presenter to load content, after which the presenter drives the view
 * through the Contract.View methods. Back presses go to the presenter instead of closing the
 * dialog, and onDestroyView detaches the presenter.
 */
package ru.pelraro.mrgservice.coppa.internal.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.mrgservice.coppa.MRGSCOPPA;
import ru.pelraro.mrgservice.coppa.internal.CoppaIml;
import ru.pelraro.mrgservice.coppa.internal.CoppaStorage;
import ru.pelraro.mrgservice.coppa.internal.utils.AlertUtils;
import ru.pelraro.mrgservice.coppa.internal.utils.KeyboardUtils;
import ru.pelraro.mrgservice.mrgsgdpr.R;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class CoppaDialog extends DialogFragment implements Contract.View {

    private static final String TAG = "MRGSCoppaDialog";
    private static final String EXTRA_OPTIONS = "coppa_options";
    private static final String EXTRA_CALLBACK = "callback";

    /**
     * Set in onViewCreated; the View methods below use these and assume the view exists.
     */
    private WebView webView;
    private View loaderView;
    private TextView loaderTextView;

    // Presenter
    @Nullable
    private Contract.Presenter presenter;

    /**
     * Shows the dialog
     * @param activity activity from that the dialog will be shown
     * @param options options for the dialog
     * @param callback receiver of the dialog result
     */
    public static void show(@NonNull final Activity activity,
                            @Nullable final CoppaOptions options,
                            @Nullable final ResultReceiver callback) {
        // Null options or a null callback are still stored under their keys, so the bundle is not
        // empty and createPresenter passes them on as null.
        final Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_OPTIONS, options);
        bundle.putParcelable(EXTRA_CALLBACK, callback);

        final DialogFragment fragment = new CoppaDialog();
        fragment.setArguments(bundle);

        final FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        transaction.add(fragment, TAG);
        // Commits even after the activity has saved its state, so no IllegalStateException is
        // thrown for that reason, but the fragment may be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Returns false when the arguments are missing, cannot be unparceled, or the COPPA instance
     * has no email storage; the presenter is set only when it returns true.
     */
    private boolean createPresenter(@Nullable final Bundle args) {
        if (args == null || args.isEmpty()) {
            Log.d(TAG, "Arguments cannot be null or empty");
            return false;
        }

        CoppaOptions options;
        ResultReceiver callback;
        try {
            options = args.getParcelable(EXTRA_OPTIONS);
            callback = args.getParcelable(EXTRA_CALLBACK);
        } catch (Throwable throwable) {
            Log.d(TAG, "Extract arguments, failed: " + throwable);
            return false;
        }

        final CoppaIml coppa = (CoppaIml) MRGSCOPPA.getInstance();
        final CoppaStorage storage = coppa.getEmailStorage();
        if (storage == null) {
            Log.d(TAG, "Get storage, failed: cause storage is null");
            return false;
        }

        this.presenter = new CoppaPresenter(this, options, storage, callback);

        return true;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void applyWebViewSettings(WebView webView) {
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);

        // Page navigation events reach the presenter through the WebClient handler interface.
        webView.setWebViewClient(new WebClient(this.presenter));
        webView.setWebChromeClient(new ChromeClient());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        webView.getSettings().setMinimumFontSize(1);
        webView.getSettings().setMinimumLogicalFontSize(1);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webView.getSettings().setSafeBrowsingEnabled(false);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    private void applyRootLayout(@NonNull final View root) {
    }

    /**
     * Ignored when there is no presenter; because the dialog's own back handling is replaced, a
     * back press then leaves the dialog open.
     */
    private void onBackPressed() {
        if (!isDetached() && this.presenter != null) {
            this.presenter.onBackPressed();
        }
    }

    /* DialogFragment override */

    @Override
    public int getTheme() {
        return R.style.CoppaDialogTheme;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_coppa, container, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        // The anonymous Dialog overrides onBackPressed without calling super, so the default
        // cancel never happens and the presenter decides whether to close.
        return new Dialog(activity, getTheme()) {
            @Override
            public void onBackPressed() {
                CoppaDialog.this.onBackPressed();
            }
        };
    }

    /* Fragment override */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");
        // On failure the dialog is dismissed and the presenter stays null, which the later
        // lifecycle and back handlers check.
        if (!createPresenter(getArguments())) {
            Log.d(TAG, "Couldn't extract arguments, so close the dialog");
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Translucent status from KitKat and short-edge cutout mode from P let the content extend
        // under the status bar and into display cutouts.
        final Window window = getDialog().getWindow();
        if (window != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window.setFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                window.getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
        }

        this.webView = view.findViewById(R.id.web_view);
        this.loaderView = view.findViewById(R.id.loader_view);
        this.loaderTextView = view.findViewById(R.id.loader_text);
        applyRootLayout(view);
        // Settings are applied after the presenter exists, because the WebClient is given that
        // presenter.
        applyWebViewSettings(this.webView);

        // Loading starts only after the WebView is configured, so the presenter's first showPage
        // lands in a ready view.
        if (this.presenter != null) {
            this.presenter.loadContent();
        }
    }

    @Override
    public void onDestroyView() {
        // Detaching before super lets the presenter stop using the view while its widgets still
        // exist.
        if (this.presenter != null) {
            this.presenter.onDetach();
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {}

    /* View implementation */

    @Override
    public Context getContext() {
        // Returns the application context rather than the activity, so code holding it does not
        // keep the activity alive.
        return getActivity().getApplicationContext();
    }

    @Override
    public void closeDialog() {
        if (!isDetached()) {
            this.webView.stopLoading();
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void hideKeyboard() {
        if (!isDetached()) {
            KeyboardUtils.hideKeyboard(getDialog());
        }
    }

    @Override
    public void showPage(@NonNull final String content) {
        if (!isDetached()) {
            // The HTML string is loaded as UTF-8 text with no base URL and no history URL.
            this.webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }
    }

    @Override
    public void showError(@NonNull String title, @NonNull String message) {
        if (isDetached()) {
            return;
        }

        final Activity activity = getActivity();
        if (activity != null) {
            // With no activity there is nowhere to show the alert, so the error is dropped.
            AlertUtils.showAlert(activity, title, message);
        }
    }

    @Override
    public void showLoader(@NonNull final String message) {
        if (!isDetached()) {
            this.loaderTextView.setText(message);
            this.loaderView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoader() {
        if (!isDetached()) {
            this.loaderView.setVisibility(View.INVISIBLE);
        }
    }
}
