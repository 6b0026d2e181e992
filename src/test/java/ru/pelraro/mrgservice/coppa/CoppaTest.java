/*
 * Tests MRGSCOPPA through its web dialog. start sets the geo reply, starts the example game and
 * calls setUp. show opens the flow with a callback that records either the result reason or the
 * error in results, and awaitResult takes the oldest entry. The fragment tagged MRGSCoppaDialog
 * loads each page as HTML into its WebView; tests read that HTML and act by passing about:blank
 * URLs to the WebView client, as a tap on a link would. The createEmail and checkEmail replies
 * decide which pages follow, and a stored parent email makes the flow open on the check page.
 */
package ru.pelraro.mrgservice.coppa;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import ru.pelraro.mrgservice.MRGSError;
import ru.pelraro.mrgservice.TestGame;
import ru.pelraro.mrgservice.TestServer;
import ru.pelraro.mrgservice.coppa.data.MRGSCheckEmailResult;
import ru.pelraro.mrgservice.coppa.data.MRGSSendEmailResult;
import ru.pelraro.mrgservice.coppa.internal.CoppaIml;
import ru.pelraro.mrgservice.coppa.internal.Email;
import ru.pelraro.mrgservice.internal.AgreementCenter;
import ru.pelraro.mrgservice.internal.CountryFetcher;
import ru.pelraro.mrgservice.mrgsgdpr.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoppaTest {
    /**
     * Endpoint that sends the parent email; its recorded body and authorization header are
     * checked.
     */
    private static final String CREATE = "/api/example-app/coppa/createEmail/";
    /**
     * Endpoint that checks stored tokens; a test can queue several replies for it.
     */
    private static final String CHECK = "/api/example-app/coppa/checkEmail/";
    /**
     * Success reply of createEmail, carrying the email and token t1.
     */
    private static final String SENT = "{\"response\":{\"email\":\"mom@example.com\",\"token\":\"t1\"}}";
    /**
     * Results and errors from every callback, in arrival order; the list is thread-safe because
     * callbacks add to it while the test polls it.
     */
    private final List<Object> results = new CopyOnWriteArrayList<>();
    private TestServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        // The country field of the CountryFetcher singleton is cleared, so each test's /geo/ reply
        // decides the country.
        Field instance = CountryFetcher.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        TestGame.clear(CountryFetcher.class, instance.get(null), "country");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private MRGSCOPPA start(String country) {
        // The geo reply is set before the game starts so the country lookup gets it.
        server.reply("/geo/", 200, "{\"country\":\"" + country + "\"}");
        activity = TestGame.start(server.url).get();
        // The example app id and secret are set here; a test that needs empty values calls setUp
        // again.
        MRGSCOPPA.getInstance().setUp("example-app", "example-secret");
        return MRGSCOPPA.getInstance();
    }

    private void show() {
        // A result is reduced to its reason, so awaitResult returns either a Reason or an
        // MRGSError.
        MRGSCOPPA.getInstance().showCoppaFlowIfNeed(activity, (result, error) -> results.add(result != null ? result.getResultReason() : error));
    }

    private Object awaitResult() throws Exception {
        TestGame.await(() -> !results.isEmpty());
        // Removing the oldest entry lets consecutive awaits see results in the order they arrived.
        return results.remove(0);
    }

    private Fragment dialog() {
        return activity.getFragmentManager().findFragmentByTag("MRGSCoppaDialog");
    }

    private String page() {
        WebView webView = dialog().getView().findViewById(R.id.web_view);
        // Pages arrive through loadDataWithBaseURL, and data holds the HTML of the latest one.
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    private void awaitPage(String text) throws Exception {
        // Waits until the dialog exists, has a view, and its latest page contains the text.
        TestGame.await(() -> dialog() != null && dialog().getView() != null && page().contains(text));
    }

    /**
     * Follows a link of the page shown, as the WebView reports it.
     */
    private void open(String url, String linkOnPage) {
        // Fails early if the page does not show the link or field being used.
        assertTrue(page().contains(linkOnPage));
        WebView webView = dialog().getView().findViewById(R.id.web_view);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        // Runs the main-looper tasks due within the next 128 ms, so the dialog reacts to the URL
        // before the test goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(128));
    }

    private void click(String link) {
        // An action link's URL appears in the page itself, so it also serves as the text to check.
        open(link, link);
    }

    private String alert() {
        // Reads only the newest alert dialog; earlier alerts are not checked.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Walks the child path: underAged on the birth-date page, then the parent email sent as the
     * form's URL, ending on the check page.
     */
    private void childSendsParentEmail() throws Exception {
        show();
        awaitPage("date of birth");
        click("about:blank?action=underAged");
        // The form sends the email URL-encoded, so @ arrives as %40.
        open("about:blank?parentEmail=mom%40example.com", "name=\"parentEmail\"");
        awaitPage("We sent a request to mom@example.com.");
    }

    private void storeEmail() {
        ((CoppaIml) MRGSCOPPA.getInstance()).getEmailStorage().writeEmails(Collections.singletonList(Email.create("mom@example.com", "t1")));
    }

    @Test
    public void adultEndsWithUserOveragedAndIsNotAskedAgain() throws Exception {
        start("US");
        show();
        awaitPage("date of birth");
        click("about:blank?action=overAged");
        assertEquals(MRGSCOPPAShowResult.Reason.USER_OVERAGED, awaitResult());
        // The dialog must go away after the result arrives.
        TestGame.await(() -> dialog() == null);

        // A second show answers USER_OVERAGED at once, with no dialog.
        show();
        assertEquals(MRGSCOPPAShowResult.Reason.USER_OVERAGED, awaitResult());
        assertNull(dialog());
    }

    @Test
    public void childSendsTheParentEmailAndSeesItOnTheCheckPage() throws Exception {
        server.reply(CREATE, 200, SENT);
        start("US");
        childSendsParentEmail();
        TestServer.Request sent = server.requests(CREATE).get(0);
        // The email is sent form-encoded in the body, with a bearer authorization header.
        assertEquals("email=mom%40example.com", sent.body);
        assertEquals("Bearer server-token", sent.authorization);

        // changeEmail leads from the check page back to the email form.
        click("about:blank?action=changeEmail");
        awaitPage("name=\"parentEmail\"");
    }

    @Test
    public void resendWaitsOutItsCooldown() throws Exception {
        server.reply(CREATE, 200, SENT);
        start("US");
        childSendsParentEmail();
        click("about:blank?action=sendEmailAgain");
        // A resend right after the first send is refused with an alert, and no second request goes
        // out.
        assertTrue(alert().startsWith("Request limit exceeded."));
        assertEquals(1, server.requests(CREATE).size());

        // The presenter is a private field of the dialog, so reflection is used to reach its send
        // timestamp.
        Field presenter = dialog().getClass().getDeclaredField("presenter");
        presenter.setAccessible(true);
        Object coppaPresenter = presenter.get(dialog());
        Field lastSent = coppaPresenter.getClass().getDeclaredField("lastSentEmailTimestamp");
        lastSent.setAccessible(true);
        // Moving lastSentEmailTimestamp back by 300 is enough for the next resend to pass the
        // cooldown.
        lastSent.setLong(coppaPresenter, lastSent.getLong(coppaPresenter) - 300);
        click("about:blank?action=sendEmailAgain");
        // Waits until a second createEmail request has arrived.
        server.await(CREATE, 2);
    }

    @Test
    public void proceededTokenAcceptsTheAgreement() throws Exception {
        // Two queued checkEmail replies: the first not yet proceeded, the second proceeded.
        server.reply(CHECK, 200, "{\"response\":[{\"token\":\"t1\",\"valid\":true,\"proceeded\":false}]}")
                .reply(CHECK, 200, "{\"response\":[{\"token\":\"t1\",\"valid\":true,\"proceeded\":true}]}");
        start("US");
        storeEmail();
        show();
        awaitPage("We sent a request to mom@example.com.");
        click("about:blank?action=checkConfirm");
        // The check sends the stored tokens as a JSON array under token.
        assertEquals("{\"token\":[\"t1\"]}", server.await(CHECK, 1).body);
        // While the token is not proceeded, the check page stays up.
        assertTrue(page().contains("mom@example.com"));

        click("about:blank?action=checkConfirm");
        assertEquals(MRGSCOPPAShowResult.Reason.AGREEMENT_ACCEPTED, awaitResult());
        // Accepting stores the agreed version in AgreementCenter.
        assertEquals(1591736400, AgreementCenter.getInstance().getAgreedVersion());
        show();
        // With the agreement stored, another show ends with NO_AGREEMENT_UPDATES.
        assertEquals(MRGSCOPPAShowResult.Reason.NO_AGREEMENT_UPDATES, awaitResult());
    }

    @Test
    public void expiredTokensLeadBackToTheEmailPage() throws Exception {
        server.reply(CHECK, 200, "{\"response\":[{\"token\":\"t1\",\"valid\":false,\"proceeded\":false}]}");
        start("US");
        storeEmail();
        show();
        awaitPage("We sent a request to mom@example.com.");
        // An invalid token sends the flow back to the email form with an alert, and the stored
        // emails are emptied.
        click("about:blank?action=checkConfirm");
        awaitPage("name=\"parentEmail\"");
        assertEquals("The approval timeout has expired, you need to re-enter email.", alert());
        assertTrue(((CoppaIml) MRGSCOPPA.getInstance()).getEmailStorage().readEmails().isEmpty());
    }

    @Test
    public void restrictModeShowsTheRestrictPage() throws Exception {
        // In restrict mode, underAged leads to a page saying the child cannot play instead of the
        // email form, and back returns to the birth-date page.
        start("US").getParameters().setRestrictEnabled(true);
        show();
        awaitPage("date of birth");
        click("about:blank?action=underAged");
        awaitPage("cannot play");
        click("about:blank?action=back");
        awaitPage("date of birth");
    }

    @Test
    public void backFromTheFirstPageClosesWithUserClosed() throws Exception {
        start("US");
        show();
        awaitPage("date of birth");
        click("about:blank?action=underAged");
        awaitPage("name=\"parentEmail\"");
        ((android.app.DialogFragment) dialog()).getDialog().onBackPressed();
        // Back on the email form returns to the birth-date page instead of closing.
        awaitPage("date of birth");

        ((android.app.DialogFragment) dialog()).getDialog().onBackPressed();
        // Back on the first page closes the flow with ERROR_CODE_USER_CLOSED.
        assertEquals(MRGSCOPPAException.ERROR_CODE_USER_CLOSED, ((MRGSError) awaitResult()).getErrorCode());
        TestGame.await(() -> dialog() == null);
    }

    @Test
    public void badEmailAndFailedSendingAreReported() throws Exception {
        // createEmail answers 400, so even a well-formed email ends in the send-failure alert.
        server.reply(CREATE, 400, "{}");
        start("US");
        show();
        awaitPage("date of birth");
        click("about:blank?action=underAged");
        // An email without @ is rejected with an alert.
        open("about:blank?parentEmail=mom", "name=\"parentEmail\"");
        assertEquals("Invalid email format.", alert());

        open("about:blank?parentEmail=mom%40example.com", "name=\"parentEmail\"");
        server.await(CREATE, 1);
        // The failure alert may come after the request, hence the wait, and the email form stays.
        TestGame.await(() -> alert().equals("Failed to send email. Try again later."));
        assertTrue(page().contains("name=\"parentEmail\""));
    }

    @Test
    public void userOutsideTheUsIsOutsideTheScope() throws Exception {
        // With country GB, isUnderUk must answer true and shouldShowCoppa false, and show ends
        // with OUTSIDE_SCOPE_COPPA.
        MRGSCOPPA coppa = start("GB");
        AtomicReference<Boolean> underUk = new AtomicReference<>();
        AtomicReference<Boolean> shouldShow = new AtomicReference<>();
        coppa.isUnderUk(underUk::set);
        coppa.shouldShowCoppa(activity, shouldShow::set);
        TestGame.await(() -> underUk.get() != null && shouldShow.get() != null);
        assertTrue(underUk.get());
        assertFalse(shouldShow.get());

        show();
        assertEquals(MRGSCOPPAShowResult.Reason.OUTSIDE_SCOPE_COPPA, awaitResult());
    }

    @Test
    public void checkEmailsAndSendEmailAnswerTheirCallbacks() throws Exception {
        // reply calls can be chained to queue both answers on the same server.
        server.reply(CREATE, 200, SENT).reply(CHECK, 200, "{\"response\":[{\"token\":\"t1\",\"valid\":true,\"proceeded\":true}]}");
        MRGSCOPPA coppa = start("US");
        // sendEmail and checkEmails are called directly, and their Callback adds the raw result
        // objects to results.
        coppa.sendEmail("mom@example.com", new Callback<MRGSSendEmailResult>());
        MRGSSendEmailResult sent = (MRGSSendEmailResult) awaitResult();
        assertEquals("mom@example.com", sent.getEmail());
        assertEquals("t1", sent.getToken());

        coppa.checkEmails(Collections.singletonList("t1"), new Callback<MRGSCheckEmailResult>());
        MRGSCheckEmailResult checked = (MRGSCheckEmailResult) awaitResult();
        assertEquals("t1", checked.getTokens().get(0).getToken());
        assertTrue(checked.getTokens().get(0).isProceeded());
    }

    @Test
    public void missingAppIdAndNetworkFailureGiveTheirErrors() throws Exception {
        MRGSCOPPA coppa = start("US");
        // An empty app id and secret make show fail with ERROR_CODE_APP_ID_NOT_SET.
        coppa.setUp("", "");
        show();
        assertEquals(MRGSCOPPAException.ERROR_CODE_APP_ID_NOT_SET, ((MRGSError) awaitResult()).getErrorCode());

        coppa.setUp("example-app", "example-secret");
        // With the server stopped, sendEmail fails with ERROR_CODE_NETWORK.
        server.stop();
        coppa.sendEmail("mom@example.com", new Callback<MRGSSendEmailResult>());
        assertEquals(MRGSCOPPAException.ERROR_CODE_NETWORK, ((MRGSError) awaitResult()).getErrorCode());
    }

    /**
     * Adapts OnResponseCallback to results: on success it adds the result object, on failure the
     * MRGSError.
     */
    private class Callback<T> implements MRGSCOPPA.OnResponseCallback<T> {
        @Override
        public void onSuccess(T result) {
            results.add(result);
        }

        @Override
        public void onFailure(MRGSError reason) {
            results.add(reason);
        }
    }
}
