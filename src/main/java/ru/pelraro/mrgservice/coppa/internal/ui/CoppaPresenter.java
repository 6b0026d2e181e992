/*
 * Drives the parental-consent dialog by reacting to view and web-page events and moving between
 * pages through a PageRouter it owns. A birthday answer either ends the flow for adults, shows a
 * restriction page, or asks for a parent's email. Each sent email is stored with its token and
 * checked later; any consented token accepts the agreement. Every outcome is reported once through
 * the ResultReceiver. After onDetach clears the view, callbacks still update storage but no longer
 * touch the UI.
 */
package ru.pelraro.mrgservice.coppa.internal.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.mrgservice.MRGS;
import ru.pelraro.mrgservice.MRGSError;
import ru.pelraro.mrgservice.MRGSGDPR;
import ru.pelraro.mrgservice.coppa.MRGSCOPPA;
import ru.pelraro.mrgservice.coppa.MRGSCOPPAException;
import ru.pelraro.mrgservice.coppa.MRGSCOPPAShowResult;
import ru.pelraro.mrgservice.coppa.data.MRGSCheckEmailResult;
import ru.pelraro.mrgservice.coppa.data.MRGSEmailToken;
import ru.pelraro.mrgservice.coppa.data.MRGSSendEmailResult;
import ru.pelraro.mrgservice.coppa.internal.CoppaStorage;
import ru.pelraro.mrgservice.coppa.internal.Email;
import ru.pelraro.mrgservice.coppa.internal.ResultHandler;
import ru.pelraro.mrgservice.coppa.internal.ui.pages.PageRouter;
import ru.pelraro.mrgservice.coppa.internal.ui.pages.WebPage;
import ru.pelraro.mrgservice.utils.MRGSCollections;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;
import ru.pelraro.mrgservice.utils.optional.Function;

class CoppaPresenter implements Contract.Presenter, PageRouter.OnRoteListener {
    private static final String TAG = "MRGSCoppaPresenter";
    private static final String EMAIL_REGEX = "^\\S+@\\S+\\.\\S+";
    /**
     * 300 seconds; compared against MRGS.timeUnix() differences in sendEmailAgain.
     */
    private static final long RESEND_EMAIL_COOLDOWN = TimeUnit.MINUTES.toSeconds(5);

    /**
     * Bound to the main looper so closeDialog runs view work on the UI thread whatever thread the
     * caller is on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PageRouter pageRouter;
    private final ResultReceiver resultReceiver;
    private final CoppaOptions coppaOptions;
    private final CoppaStorage storage;

    /**
     * Stays 0 until a send succeeds, so the resend cooldown only applies after a successful send
     * from this presenter.
     */
    private long lastSentEmailTimestamp = 0;
    @Nullable
    private Contract.View view;
    @Nullable
    private Email currentActiveEmail = null;

    CoppaPresenter(@NonNull Contract.View view, @NonNull CoppaOptions coppaOptions, @NonNull CoppaStorage storage, @Nullable ResultReceiver resultReceiver) {
        this.view = view;
        this.coppaOptions = coppaOptions;
        this.storage = storage;
        this.resultReceiver = resultReceiver;
        this.pageRouter = new PageRouter(coppaOptions, this);
    }

    /**
     * Stored emails are cleared before the acceptance is tracked, so a later loadContent starts
     * again at the birthday page.
     */
    private void acceptAgreement(@NonNull Context context) {
        storage.clearEmails();
        storage.trackAcceptedEmail();

        MRGSGDPR.MRGSGDPRFactory.getMRGSGDPR().setUserHasAcceptedAgreement(
                context,
                false,
                true,
                coppaOptions.getAppId());

        ResultHandler.sendResult(resultReceiver, MRGSCOPPAShowResult.Reason.AGREEMENT_ACCEPTED);
    }

    private void closeDialog() {
        // The view is checked inside the posted task because onDetach may clear it before the task
        // runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.closeDialog();
                }
            }
        });
    }

    /**
     * Linear scan for the newest timestamp; returns null when nothing is stored, and on equal
     * timestamps keeps the earlier entry.
     */
    @Nullable
    private Email findLastUsedEmail() {
        Email last = null;

        for (Email email : storage.readEmails()) {
            if (last == null || email.getTimestamp() > last.getTimestamp()) {
                last = email;
            }
        }
        return last;
    }

    /**
     * True as soon as one token reports that consent was given.
     */
    private boolean hasProceedEmail(@NonNull List<MRGSEmailToken> tokens) {
        for (MRGSEmailToken tokenResult : tokens) {
            if (tokenResult.isProceeded()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Despite the name, this only records an adult user, reports USER_OVERAGED and closes the
     * dialog directly rather than through the handler.
     */
    private void openGdpr() {
        if (view == null) {
            return;
        }

        storage.clearEmails();
        storage.trackAcceptedAdultUser();

        ResultHandler.sendResult(resultReceiver, MRGSCOPPAShowResult.Reason.USER_OVERAGED);
        view.closeDialog();
    }

    private void sendEmail(@NonNull String email, @NonNull final MRGSCOPPA.OnResponseCallback<MRGSSendEmailResult> callback) {
        MRGSCOPPA.getInstance().sendEmail(email, new MRGSCOPPA.OnResponseCallback<MRGSSendEmailResult>() {
            @Override
            public void onFailure(@NonNull MRGSError error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(MRGSSendEmailResult success) {
                // The email and token come from the server response, not from the input string,
                // and become the active email before the caller's callback runs.
                currentActiveEmail = Email.create(success.getEmail(), success.getToken());

                // Appends to what is already stored, so every sent email keeps its own token for
                // later checks.
                final List<Email> emails = storage.readEmails();
                emails.add(currentActiveEmail);
                storage.writeEmails(emails);

                callback.onSuccess(success);
            }
        });
    }

    private void showAllEmailsExpiredAlert() {
        if (view != null) {
            view.showError(
                    "Timeout",
                    "The approval timeout has expired, you need to re-enter email."
            );
        }
    }

    private void showEmailCheckErrorAlert() {
        if (view != null) {
            view.showError(
                    "Error",
                    "Failed to check parent/guardian consent. Try again later."
            );
        }
    }

    private void showEmailSendErrorAlert() {
        if (view != null) {
            view.showError(
                    "Error",
                    "Failed to send email. Try again later."
            );
        }
    }

    private void showInvalidEmailAlert() {
        if (view != null) {
            view.showError(
                    "Error",
                    "Invalid email format."
            );
        }
    }

    private void showResendCoolDownEmailExceededAlert(long delay) {
        // Whole minutes only: a delay of 299 seconds shows 4 minutes, 119 shows 1 minute, and 59
        // shows less than a minute.
        final long minutes = (delay / 60) % 60;
        final String leftTime;

        if (minutes > 1) {
            leftTime = "Request limit exceeded. The next request can be made in " + minutes + " minutes";
        } else if (minutes == 1) {
            leftTime = "Request limit exceeded. The next request can be made in " + " 1 minute";
        } else {
            leftTime = "Request limit exceeded. The next request can be made in " + " less than a minute";
        }

        if (view != null) {
            view.showError(
                    "Error",
                    leftTime
            );
        }
    }

    /**
     * Removes each stored email whose token came back invalid, writes the remaining list back and
     * returns it. Only the first stored email with a matching token is removed for each result,
     * and valid results are never looked up.
     */
    @NonNull
    private List<Email> updateStoredEmails(@NonNull List<MRGSEmailToken> tokenResults) {
        final List<Email> emailToRemoval = new ArrayList<Email>();
        final List<Email> emailInStorage = storage.readEmails();

        for (MRGSEmailToken currentResult : tokenResults) {
            if (currentResult.isValid()) {
                continue;
            }
            for (Email currentEmail : emailInStorage) {
                if (currentEmail.getToken().equals(currentResult.getToken())) {
                    emailToRemoval.add(currentEmail);
                    break;
                }
            }
        }

        emailInStorage.removeAll(emailToRemoval);
        storage.writeEmails(emailInStorage);

        return emailInStorage;
    }

    @Override
    public void loadContent() {
        if (view != null) {
            view.showLoader("Loading...");
            // A stored email means consent was already requested, so the flow resumes at the check
            // page instead of asking for a birthday again.
            currentActiveEmail = findLastUsedEmail();

            if (currentActiveEmail != null) {
                pageRouter.shouCheckResult(currentActiveEmail.getEmail());
            } else {
                pageRouter.showBirthday();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Only when the router has no page to return to does back count as the user closing,
        // reported as a userClosed error.
        if (pageRouter.canGoBack()) {
            pageRouter.goBack();
        } else {
            ResultHandler.sendError(resultReceiver, MRGSCOPPAException.userClosed());
            closeDialog();
        }
    }

    @Override
    public void onBirthdayChanged(boolean isUserOveraged) {
        if (view == null) {
            return;
        }

        // With restriction on, a minor sees the restrict page; an adult always leaves through
        // openGdpr; a minor with restriction off is asked for a parent's email.
        if (coppaOptions.isRestrictEnabled() && !isUserOveraged) {
            pageRouter.showRestrict();
        } else if (isUserOveraged) {
            openGdpr();
        } else {
            pageRouter.showEmail();
        }
    }

    @Override
    public void onCheckResult() {
        if (view == null) {
            return;
        }

        view.showLoader("Checking...");

        // Every stored token is checked in one request, not only the one for currentActiveEmail.
        final List<String> existEmails = MRGSCollections.map(storage.readEmails(), new Function<Email, String>() {
            @Override
            public String apply(Email element) {
                return element.getToken();
            }
        });

        MRGSCOPPA.getInstance().checkEmails(existEmails, new MRGSCOPPA.OnResponseCallback<MRGSCheckEmailResult>() {
            @Override
            public void onFailure(@NonNull MRGSError error) {
                if (view != null) {
                    view.hideLoader();
                    showEmailCheckErrorAlert();
                }
            }

            @Override
            public void onSuccess(MRGSCheckEmailResult success) {
                if (view == null) {
                    return;
                }

                final Context context = view.getContext();

                if (context == null) {
                    return;
                }

                final List<MRGSEmailToken> tokens = success.getTokens();

                // One consented token is enough to accept, even if other tokens are invalid.
                if (hasProceedEmail(tokens)) {
                    acceptAgreement(context);
                    view.closeDialog();
                } else {
                    // When pruning leaves no stored emails, the user returns to the email page
                    // with a timeout alert; otherwise they stay on the check page.
                    if (updateStoredEmails(tokens).isEmpty()) {
                        currentActiveEmail = null;
                        pageRouter.showEmail();
                        showAllEmailsExpiredAlert();
                    }

                    view.hideLoader();
                }
            }
        });
    }

    @Override
    public void onDetach() {
        this.view = null;
    }

    @Override
    public void onHandleEmail(@Nullable String email) {
        // Null or empty input is ignored without any alert; only text that fails the pattern after
        // trimming shows one.
        if (view == null || MRGSStringUtils.isEmpty(email)) {
            return;
        }

        view.hideKeyboard();

        email = email.trim();

        final Pattern emailPattern = Pattern.compile(EMAIL_REGEX);
        final Matcher matcher = emailPattern.matcher(email);

        if (!matcher.matches()) {
            showInvalidEmailAlert();
            return;
        }

        view.showLoader("Sending...");

        sendEmail(email, new MRGSCOPPA.OnResponseCallback<MRGSSendEmailResult>() {
            @Override
            public void onFailure(@NonNull MRGSError error) {
                if (view != null) {
                    view.hideLoader();
                    showEmailSendErrorAlert();
                }
            }

            @Override
            public void onSuccess(MRGSSendEmailResult success) {
                // The timestamp is set even when the view is already detached, so the cooldown
                // still holds if it reattaches.
                lastSentEmailTimestamp = MRGS.timeUnix();

                if (view != null) {
                    view.hideLoader();
                    pageRouter.shouCheckResult(success.getEmail());
                }
            }
        });
    }

    @Override
    public void onPageChanged(@NonNull WebPage page) {
        if (view == null) {
            return;
        }

        final Context context = view.getContext();

        if (context == null) {
            return;
        }

        try {
            view.hideLoader();
            // Page content is built from the view's context; any failure here ends the dialog with
            // an unknownError result.
            view.showPage(page.getContent(context));
        } catch (Throwable error) {
            Log.e(TAG, "Could not get a content page", error);
            ResultHandler.sendError(resultReceiver, MRGSCOPPAException.unknownError());
            closeDialog();
        }
    }

    /**
     * Any WebView load error closes the whole dialog rather than retrying the page.
     */
    @Override
    public void onReceivedError(@NonNull IOException error) {
        Log.e(TAG, "WebView has exception, so we close dialog", error);
        ResultHandler.sendError(resultReceiver, MRGSCOPPAException.unknownError());
        closeDialog();
    }

    @Override
    public void onShouldOverrideUrlLoading(String url) {
        pageRouter.processUrl(url);
    }

    @Override
    public void sendEmailAgain() {
        if (view == null || currentActiveEmail == null) {
            return;
        }

        // For example, a send at T followed by a resend at T+60 leaves 240 seconds, shown as 4
        // minutes.
        final long secondsLeft = lastSentEmailTimestamp + RESEND_EMAIL_COOLDOWN - MRGS.timeUnix();
        if (secondsLeft > 0) {
            showResendCoolDownEmailExceededAlert(secondsLeft);
            return;
        }

        view.showLoader("Sending...");

        // Resends to the active address; on success the new token is also stored, while the page
        // stays as it is.
        sendEmail(currentActiveEmail.getEmail(), new MRGSCOPPA.OnResponseCallback<MRGSSendEmailResult>() {
            @Override
            public void onFailure(@NonNull MRGSError error) {
                if (view != null) {
                    view.hideLoader();
                    showEmailSendErrorAlert();
                }
            }

            @Override
            public void onSuccess(MRGSSendEmailResult success) {
                lastSentEmailTimestamp = MRGS.timeUnix();

                if (view != null) {
                    view.hideLoader();
                }
            }
        });
    }
}
