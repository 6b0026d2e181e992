/*
 * Drives the support screen. start asks the repository for an auth code, sending the app id,
 * package name, widget theme, language and credentials. On success it tells the view to load the
 * support page built from that code. Every failure, including a reply without a code, goes through
 * showError to the view's dialog, whose texts come from the params. stop disposes the pending
 * request, and the fragment calls start when its view is created and stop when it is destroyed.
 */
package ru.pelraro.mrgservice.support.internal.ui.support.v2;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.util.List;

import ru.pelraro.mrgservice.MRGSApplication;
import ru.pelraro.mrgservice.MRGSDevice;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSMyComSupport;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.internal.functions.Provider;
import ru.pelraro.mrgservice.support.internal.api.Callback;
import ru.pelraro.mrgservice.support.internal.api.Disposable;
import ru.pelraro.mrgservice.support.internal.api.MyGamesSupportApi;
import ru.pelraro.mrgservice.support.internal.api.Response;
import ru.pelraro.mrgservice.support.internal.data.Auth;
import ru.pelraro.mrgservice.support.internal.ui.BasePresenter;
import ru.pelraro.mrgservice.support.internal.ui.support.Repository;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;
import ru.pelraro.mrgservice.utils.MyComSupportParams;

/**
 * Gets the auth code for the user, then has the view open the support page (the params' category,
 * or the home page) with it.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class SupportPresenterV2 implements BasePresenter {
    private static final String TAG = "MRGSMyGamesSupport#SupportPresenterV2";
    private static final String OS = "android";

    private final SupportFragmentV2 view;
    private final Repository repository;
    private final MyComSupportParams params;
    private final MRGSDevice device;
    private final Provider<List<MRGSMap>> credentialsProvider;
    /**
     * Handle of the current auth request. It is null until start runs, and each start replaces it.
     */
    @Nullable
    private Disposable request;

    private SupportPresenterV2(@NonNull SupportFragmentV2 view, @NonNull Repository repository,
                               @NonNull MyComSupportParams params, @NonNull MRGSDevice device,
                               @NonNull Provider<List<MRGSMap>> credentialsProvider) {
        this.view = view;
        this.repository = repository;
        this.params = params;
        this.device = device;
        this.credentialsProvider = credentialsProvider;
    }

    @NonNull
    public static SupportPresenterV2 newInstance(@NonNull SupportFragmentV2 view, @NonNull Repository repository,
                                                 @NonNull MyComSupportParams params, @NonNull MRGSDevice device,
                                                 @NonNull Provider<List<MRGSMap>> credentialsProvider) {
        // The factory wires both directions. The view gets this presenter before it is returned,
        // so the fragment can call start from onViewCreated.
        SupportPresenterV2 presenter = new SupportPresenterV2(view, repository, params, device, credentialsProvider);
        view.setPresenter(presenter);
        return presenter;
    }

    void start() {
        // The credentials are read from the provider at each start, so they are the ones current
        // when the screen opens.
        request = repository.auth(MyGamesSupportApi.authUrl(),
                MRGSApplication.instance().getAppId(),
                MRGService.getAppContext().getPackageName(),
                MRGSMyComSupport.getMyComSupport().getWidgetTheme(),
                params.getLocalizationLanguage(),
                credentialsProvider.get(),
                new Callback<Auth>() {
                    @Override
                    public void onResponse(@NonNull Response<Auth> response) {
                        Auth auth = response.getData();
                        // A successful reply can still carry no data or a null or empty code. Such
                        // a reply is routed to onFailure and ends in the same error dialog.
                        if (auth == null || MRGSStringUtils.isEmpty(auth.code)) {
                            onFailure(new IllegalStateException("no auth code"));
                        } else {
                            view.showPage(page(auth.code));
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Throwable throwable) {
                        // The throwable is only logged at debug level. The user sees the fixed
                        // texts from the params, not its message.
                        MRGSLog.d(TAG + " auth failed: " + throwable);
                        showError();
                    }
                });
    }

    void stop() {
        // Before start, request is null and there is nothing to dispose.
        if (request != null) {
            request.dispose();
        }
    }

    void showError() {
        view.showError(params.getErrorTitle(), params.getErrorMessage(), params.getErrorButton());
    }

    @NonNull
    private Uri page(@NonNull String code) {
        // A non-empty category in the params opens that category's page, otherwise the home page
        // opens. Both pages get the OS name "android" and the device's system version.
        return MRGSStringUtils.isEmpty(params.getCategory())
                ? MyGamesSupportApi.home(code, OS, device.getSystemVersion())
                : MyGamesSupportApi.category(code, params.getCategory(), OS, device.getSystemVersion());
    }
}
