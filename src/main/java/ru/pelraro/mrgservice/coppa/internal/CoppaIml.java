/*
 * Decides whether the COPPA flow must show, shows it, and runs the parent email requests.
 * findSkipReason checks the stored adult acceptance, then the agreement state, then the country,
 * and hands on a reason or null. shouldShowCoppa turns that reason into a boolean, and
 * showCoppaFlowIfNeed either reports it or opens CoppaDialog. Each flow outcome comes back through
 * a ResultReceiver on the main looper, which tells the global listener and then the per-call
 * callback. Email requests run in the background through Answer, which parses the api's reply and
 * answers on the UI thread; the app id and secret from setUp are read at each request and show.
 */
package ru.pelraro.mrgservice.coppa.internal;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import ru.pelraro.mrgservice.MRGSError;
import ru.pelraro.mrgservice.MRGSThreadUtil;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.coppa.MRGSCOPPA;
import ru.pelraro.mrgservice.coppa.MRGSCOPPAException;
import ru.pelraro.mrgservice.coppa.MRGSCOPPAParameters;
import ru.pelraro.mrgservice.coppa.MRGSCOPPAShowResult;
import ru.pelraro.mrgservice.coppa.data.MRGSCheckEmailResult;
import ru.pelraro.mrgservice.coppa.data.MRGSSendEmailResult;
import ru.pelraro.mrgservice.coppa.internal.api.Callback;
import ru.pelraro.mrgservice.coppa.internal.api.CoppaApi;
import ru.pelraro.mrgservice.coppa.internal.api.CoppaApiImpl;
import ru.pelraro.mrgservice.coppa.internal.ui.CoppaDialog;
import ru.pelraro.mrgservice.coppa.internal.ui.CoppaOptions;
import ru.pelraro.mrgservice.data.Country;
import ru.pelraro.mrgservice.internal.AgreementCenter;
import ru.pelraro.mrgservice.internal.CountryFetcher;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;
import ru.pelraro.mrgservice.utils.optional.Consumer;
import ru.pelraro.mrgservice.utils.optional.Provider;

/**
 * Decides whether the COPPA flow is needed (from storage, the agreement version and the country),
 * shows it, and runs the blocking email API off the main thread, answering on it.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class CoppaIml extends MRGSCOPPA {

    /**
     * Codes are compared ignoring case: a known country other than US puts the user outside
     * COPPA's scope, and only GB makes isUnderUk true.
     */
    private static final String COUNTRY_US = "US";
    private static final String COUNTRY_UK = "GB";

    /**
     * One object for the life of the instance; the game changes it through getParameters, and the
     * flow reads its files only when the dialog is about to open.
     */
    private final MRGSCOPPAParameters parameters = new MRGSCOPPAParameters();
    /**
     * These are volatile so values written by setUp or setOnShowResultListener are seen by the
     * background threads and by the main-thread receiver.
     */
    @Nullable
    private volatile String appId;
    @Nullable
    private volatile String appSecret;
    @Nullable
    private volatile OnShowResultListener onShowResultListener;
    /**
     * api and storage are made lazily, each in a synchronized getter, and are kept once made.
     */
    @Nullable
    private CoppaApi api;
    @Nullable
    private CoppaStorage storage;

    public CoppaIml() {}

    /**
     * Null until the service has started or a call has handed in a context.
     */
    @Nullable
    public CoppaStorage getEmailStorage() {
        return getStorage(MRGService.getAppContext());
    }

    @Nullable
    private synchronized CoppaStorage getStorage(@Nullable Context context) {
        // The first non-null context fixes the storage, which is kept on the application context.
        // Later calls get it whatever context they pass, and until a context arrives the result is
        // null.
        if (storage == null && context != null) {
            storage = new CoppaStorage(context.getApplicationContext());
        }
        return storage;
    }

    /**
     * Made on first use, after the start has set the host.
     */
    @NonNull
    private synchronized CoppaApi getApi() {
        if (api == null) {
            // The providers read the fields at each request, so a setUp made after the api was
            // built still reaches it; until setUp runs they yield null.
            api = new CoppaApiImpl(new Provider<String>() {
                @Override
                public String get() {
                    return appId;
                }
            }, new Provider<String>() {
                @Override
                public String get() {
                    return appSecret;
                }
            });
        }
        return api;
    }

    /**
     * Hands the consumer why the flow need not show, or null when it must.
     */
    private void findSkipReason(@Nullable Context context, @NonNull final Consumer<MRGSCOPPAShowResult.Reason> consumer) {
        // The checks run in order: the stored adult acceptance wins, then an agreement accepted
        // before with no newer version. Only when neither applies is the country fetched, and it
        // answers through its own callback.
        final CoppaStorage storage = getStorage(context);
        if (storage != null && storage.isAdultUser()) {
            consumer.accept(MRGSCOPPAShowResult.Reason.USER_OVERAGED);
            return;
        }
        final AgreementCenter agreementCenter = AgreementCenter.getInstance();
        // For example, an agreement accepted once but with a newer version out, or one never
        // accepted, goes on to the country check.
        if (agreementCenter.isAgreementAcceptedAtLeastOnce() && !agreementCenter.hasNewAgreementVersion()) {
            consumer.accept(MRGSCOPPAShowResult.Reason.NO_AGREEMENT_UPDATES);
            return;
        }
        CountryFetcher.fetchCountry(new Consumer<Country>() {
            @Override
            public void accept(Country country) {
                // An unknown country keeps the user in the scope of COPPA.
                final boolean outside = country != null && country.country != null && !COUNTRY_US.equalsIgnoreCase(country.country);
                // For example, "us" or a null code gives null, which means show the flow; "DE"
                // gives OUTSIDE_SCOPE_COPPA.
                consumer.accept(outside ? MRGSCOPPAShowResult.Reason.OUTSIDE_SCOPE_COPPA : null);
            }
        });
    }

    @NonNull
    private ResultReceiver createResultReceiver(@Nullable final OnShowResultCallback callback) {
        // The main-looper handler makes onReceiveResult run on the main thread, whichever thread
        // sends the result.
        return new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle data) {
                MRGSCOPPAShowResult result = null;
                MRGSError error = null;
                // result stays null for any code but RESULT_FINISHED, and that case then counts as
                // a failure.
                if (resultCode == ResultHandler.RESULT_FINISHED) {
                    result = new MRGSCOPPAShowResult((MRGSCOPPAShowResult.Reason) data.getSerializable(ResultHandler.KEY_REASON));
                } else {
                    error = data.getParcelable(ResultHandler.KEY_ERROR);
                }
                // The volatile listener is read once, so the null check and the call use the same
                // one; it hears before the per-call callback.
                final OnShowResultListener listener = onShowResultListener;
                if (listener != null) {
                    if (result != null) {
                        listener.onShowFinished(result);
                    } else {
                        listener.onShowFailed(error);
                    }
                }
                if (callback != null) {
                    callback.onShowResult(result, error);
                }
            }
        };
    }

    /**
     * Runs its request in the background and hands the api's answer, parsed, to the game's
     * callback on the UI thread; a reply that doesn't parse is a failure.
     */
    private abstract static class Answer<J, T> implements Callback<J>, Runnable {
        private final OnResponseCallback<T> callback;

        Answer(@NonNull OnResponseCallback<T> callback) {
            this.callback = callback;
        }

        abstract T parse(@NonNull J result) throws JSONException;

        /**
         * Parsing runs on the thread the api answers on; only the game's callback moves to the UI
         * thread, carrying the already parsed value.
         */
        @Override
        public void onSuccess(J result) {
            try {
                final T parsed = parse(result);
                MRGSThreadUtil.invokeInUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(parsed);
                    }
                });
            } catch (JSONException e) {
                // A reply that does not parse reaches the game as a network error.
                onFailure(e);
            }
        }

        @Override
        public void onFailure(@NonNull final Exception error) {
            MRGSThreadUtil.invokeInUiThread(new Runnable() {
                @Override
                public void run() {
                    // Every failure is wrapped as networkError; String.valueOf turns a null
                    // message into the text "null".
                    callback.onFailure(MRGSCOPPAException.networkError(String.valueOf(error.getMessage())));
                }
            });
        }
    }

    @Override
    public void checkEmails(@NonNull final List<String> emails, @NonNull final OnResponseCallback<MRGSCheckEmailResult> onResponseCallback) {
        // The Answer is both the background task and the api's callback, so run hands the api
        // this.
        MRGSThreadUtil.invokeInBackground(new Answer<JSONArray, MRGSCheckEmailResult>(onResponseCallback) {
            @Override
            public void run() {
                getApi().checkEmail(emails, this);
            }

            @Override
            MRGSCheckEmailResult parse(@NonNull JSONArray result) throws JSONException {
                return new MRGSCheckEmailResult(result);
            }
        });
    }

    @NonNull
    @Override
    public MRGSCOPPAParameters getParameters() {
        return parameters;
    }

    @Override
    public void isUnderUk(@NonNull final Consumer<Boolean> consumer) {
        CountryFetcher.fetchCountry(new Consumer<Country>() {
            @Override
            public void accept(Country country) {
                // A null country or code gives false, since equalsIgnoreCase returns false for
                // null.
                consumer.accept(country != null && COUNTRY_UK.equalsIgnoreCase(country.country));
            }
        });
    }

    @Override
    public void sendEmail(@NonNull final String email, @NonNull final OnResponseCallback<MRGSSendEmailResult> onResponseCallback) {
        MRGSThreadUtil.invokeInBackground(new Answer<JSONObject, MRGSSendEmailResult>(onResponseCallback) {
            @Override
            public void run() {
                getApi().createEmail(email, this);
            }

            @Override
            MRGSSendEmailResult parse(@NonNull JSONObject result) throws JSONException {
                return new MRGSSendEmailResult(result);
            }
        });
    }

    @Override
    public void setOnShowResultListener(@Nullable OnShowResultListener onShowResultListener) {
        this.onShowResultListener = onShowResultListener;
    }

    @Override
    public void setUp(@NonNull String appId, @NonNull String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
    }

    @Override
    public void shouldShowCoppa(@NonNull Context context, @NonNull final Consumer<Boolean> consumer) {
        findSkipReason(context, new Consumer<MRGSCOPPAShowResult.Reason>() {
            @Override
            public void accept(MRGSCOPPAShowResult.Reason reason) {
                // True only when no skip reason was found.
                consumer.accept(reason == null);
            }
        });
    }

    @Deprecated
    @Override
    public void shouldShowCoppa(@NonNull Consumer<Boolean> consumer) {
        // The service's context may be null before the start. In that case only a storage already
        // made is consulted, and otherwise the agreement and country decide.
        shouldShowCoppa(MRGService.getAppContext(), consumer);
    }

    @Override
    public void showCoppaFlowIfNeed(@NonNull Activity activity) {
        showCoppaFlowIfNeed(activity, null);
    }

    @Override
    public void showCoppaFlowIfNeed(@Nullable final Activity activity, @Nullable OnShowResultCallback onShowResultCallback) {
        // The receiver comes first, so early errors also reach the listener and the callback the
        // same way, on the main thread.
        final ResultReceiver receiver = createResultReceiver(onShowResultCallback);
        if (activity == null) {
            ResultHandler.sendError(receiver, MRGSCOPPAException.activityNotFound());
            return;
        }
        // This local copy makes the check and the options built later in the callback use the same
        // app id.
        final String appId = this.appId;
        if (MRGSStringUtils.isEmpty(appId) || MRGSStringUtils.isEmpty(appSecret)) {
            ResultHandler.sendError(receiver, MRGSCOPPAException.appIdNotSet());
            return;
        }
        findSkipReason(activity, new Consumer<MRGSCOPPAShowResult.Reason>() {
            @Override
            public void accept(MRGSCOPPAShowResult.Reason reason) {
                if (reason != null) {
                    ResultHandler.sendResult(receiver, reason);
                    return;
                }
                // Parameters are read after the skip check answers, so changes made in the
                // meantime are used.
                final CoppaOptions options = CoppaOptions.builder()
                        .setAppId(appId)
                        .setBirthdayFile(parameters.getBirthdayFile())
                        .setEmailFile(parameters.getEmailFile())
                        .setCheckFile(parameters.getCheckFile())
                        .setRestrictFile(parameters.getRestrictFile())
                        .setRestrictEnabled(parameters.isRestrictEnabled())
                        .build();
                // CoppaDialog is handed the receiver; its outcome arrives in onReceiveResult.
                CoppaDialog.show(activity, options, receiver);
            }
        });
    }
}
