/*
 * Shows the support page in a WebView built in code and downloads the page's attachments.
 * onViewCreated configures the WebView, registers a local receiver for download starts and a
 * context receiver for download completion, then starts the presenter, which later calls showPage
 * or showError. download enqueues the file with the DownloadManager and sends a start event. The
 * start event ends in a toast from onStartDownload, and completion arrives as onCompleteDownload.
 * onDestroyView stops the presenter and unregisters both receivers, undoing what onViewCreated set
 * up.
 */
package ru.pelraro.mrgservice.support.internal.ui.support.v2;

import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ru.pelraro.mrgservice.support.R;
import ru.pelraro.mrgservice.support.internal.common.CompleteDownloadFileReceiver;
import ru.pelraro.mrgservice.support.internal.common.StartDownloadFileReceiver;
import ru.pelraro.mrgservice.support.internal.ui.BaseFragment;
import ru.pelraro.mrgservice.support.internal.ui.BaseView;

/**
 * The support page in a WebView. The page's attachments are downloaded by the DownloadManager;
 * the start and the end of each download are shown to the user.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class SupportFragmentV2 extends BaseFragment implements BaseView<SupportPresenterV2>,
        StartDownloadFileReceiver.OnStartDownloadListener, CompleteDownloadFileReceiver.OnCompleteDownloadListener {

    /**
     * Both receivers report back to this fragment's listener methods. They are created once per
     * fragment but registered and unregistered with each view.
     */
    private final StartDownloadFileReceiver startDownloadReceiver = new StartDownloadFileReceiver(this);
    private final CompleteDownloadFileReceiver completeDownloadReceiver = new CompleteDownloadFileReceiver(this);
    /**
     * Set by SupportPresenterV2.newInstance through setPresenter. It must be set before
     * onViewCreated, which calls start on it.
     */
    private SupportPresenterV2 presenter;
    private WebView webView;

    @NonNull
    public static SupportFragmentV2 newInstance() {
        return new SupportFragmentV2();
    }

    @Override
    public void setPresenter(@NonNull SupportPresenterV2 presenter) {
        this.presenter = presenter;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The WebView is the whole layout and uses the activity as its context.
        webView = new WebView(requireActivity());
        return webView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            // A load error reported here leads to the presenter's error dialog, and that dialog's
            // button finishes the activity.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Called for the main page only.
                presenter.showError();
            }
        });
        // Content the page serves as a download is not shown in the WebView. It goes to download
        // with what is needed to name the file.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                download(url, contentDisposition, mimeType);
            }
        });
        Context context = requireActivity();
        // Start events are received through LocalBroadcastManager, so this receiver hears only
        // in-process broadcasts.
        LocalBroadcastManager.getInstance(context).registerReceiver(startDownloadReceiver,
                new IntentFilter(StartDownloadFileReceiver.ACTION_DOWNLOAD_START));
        IntentFilter completeFilter = new IntentFilter(CompleteDownloadFileReceiver.ACTION_DOWNLOAD_COMPLETE);
        // The completion receiver is registered on the context rather than locally, so it can get
        // broadcasts from outside the app. From API 33 (TIRAMISU) an export flag is required, and
        // here it is exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(completeDownloadReceiver, completeFilter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(completeDownloadReceiver, completeFilter);
        }
        presenter.start();
    }

    @Override
    public void onDestroyView() {
        // Stopping the presenter first disposes the auth request, so its callback cannot reach a
        // view that is being torn down.
        presenter.stop();
        Context context = requireActivity();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(startDownloadReceiver);
        // This mirrors the registration in onViewCreated. A view created again registers both
        // receivers anew.
        context.unregisterReceiver(completeDownloadReceiver);
        super.onDestroyView();
    }

    /**
     * Back goes back in the page's history first.
     */
    @Override
    public boolean onBackPressed() {
        // Returning false leaves the press to the caller once the page has no history left.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    void showPage(@NonNull Uri page) {
        webView.loadUrl(page.toString());
    }

    /**
     * The error dialog; its button closes the screen.
     */
    void showError(String title, String message, String button) {
        // A theme of 0 means the activity's default dialog theme. Since the dialog cannot be
        // cancelled, its button is the only way out, and it always finishes the activity.
        new AlertDialog.Builder(requireActivity(), 0)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(button, (dialog, which) -> requireActivity().finish())
                .show();
    }

    /**
     * Downloads the attachment into Downloads, with the page's cookies; the download id is the
     * file id of the start event.
     */
    private void download(String url, String contentDisposition, String mimeType) {
        Context context = requireActivity();
        // The request carries the WebView's cookies for the URL, so downloads that need the page's
        // session get them. The file name is guessed from the URL, the content disposition and the
        // mime type.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .addRequestHeader("Cookie", CookieManager.getInstance().getCookie(url))
                .setMimeType(mimeType)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                        URLUtil.guessFileName(url, contentDisposition, mimeType));
        // The DownloadManager id, turned into a string, becomes the start event's file id.
        long id = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        StartDownloadFileReceiver.sendEvent(context, String.valueOf(id));
    }

    @Override
    public void onStartDownload(@NonNull String fileId) {
        // The file id is not used, so every start shows the same toast.
        Toast.makeText(requireActivity(), R.string.mrgs_support_download_started, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCompleteDownload(boolean isSuccessful, @NonNull String fileName) {
        Context context = requireActivity();
        // The file name fills the message's format argument. Success and failure pick different
        // strings.
        Toast.makeText(context, context.getString(isSuccessful
                ? R.string.mrgs_support_download_finished
                : R.string.mrgs_support_download_failed, fileName), Toast.LENGTH_SHORT).show();
    }
}
