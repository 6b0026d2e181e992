/*
 * Checks two services of the started example game. The first spreads the CCPA choice to each ad
 * network's SDK. The second builds an AppsFlyer invite link from the OneLink template in the
 * appsflyer.onelink system property. Link answers come back through a listener into a
 * CompletableFuture, which is waited on for up to ten seconds.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.net.Uri;

import com.tapjoy.Tapjoy;
import com.unity3d.ads.metadata.MetaData;
import com.vungle.warren.Vungle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import ru.pelraro.mrgservice.analytics.MRGSAppsFlyerLinkGenerator;
import ru.pelraro.mrgservice.ccpa.privacy.MRGSCCPA;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PrivacyAndInviteTest {
    private TestServer server;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        // get() on the controller gives the game activity, which both the privacy calls and the
        // link calls take as their context.
        game = TestGame.start(server.url).get();
    }

    @After
    public void tearDown() {
        server.stop();
        // Clears the template set by the link test, so the no-template test gets none whichever
        // order the tests run in.
        System.clearProperty("appsflyer.onelink");
    }

    @Test
    public void ccpaChoiceReachesEachAdNetwork() {
        // Allowing sharing sets every network in one call: Tapjoy's US privacy string, Unity's
        // committed privacy.consent and Vungle's CCPA status.
        MRGSCCPA.setShareDataAllowed(game, true);
        assertEquals("1YN-", Tapjoy.getPrivacyPolicy().getUSPrivacy());
        assertEquals(true, MetaData.getCommitted("privacy.consent"));
        assertEquals(Vungle.Consent.OPTED_IN, Vungle.getCCPAStatus());

        MRGSCCPA.setShareDataAllowed(game, false);
        // Refusing changes only the third character of the string, and flips the other two
        // networks to their opposite values.
        assertEquals("1YY-", Tapjoy.getPrivacyPolicy().getUSPrivacy());
        assertEquals(false, MetaData.getCommitted("privacy.consent"));
        assertEquals(Vungle.Consent.OPTED_OUT, Vungle.getCCPAStatus());
    }

    @Test
    public void inviteLinkCarriesTheParametersSet() throws Exception {
        // The template's path /AbCd is kept, while its host is replaced by the brand domain set
        // below.
        System.setProperty("appsflyer.onelink", "https://invite.example/AbCd");
        CompletableFuture<String> link = new CompletableFuture<>();
        // Each setter becomes one query parameter: campaign, referrer_uid and the custom level.
        MRGSAppsFlyerLinkGenerator.generateInviteUrl(game).setBrandDomain("go.game.example").setCampaign("summer")
                .setReferrerUID("user-1").addParameter("level", "3").generateLink(game, listener(link));

        Uri uri = Uri.parse(link.get(10, TimeUnit.SECONDS));
        assertEquals("go.game.example", uri.getHost());
        assertEquals("/AbCd", uri.getPath());
        assertEquals("summer", uri.getQueryParameter("campaign"));
        assertEquals("user-1", uri.getQueryParameter("referrer_uid"));
        assertEquals("3", uri.getQueryParameter("level"));
    }

    @Test
    public void inviteLinkWithoutTemplateAnswersAnError() throws Exception {
        CompletableFuture<String> answer = new CompletableFuture<>();
        MRGSAppsFlyerLinkGenerator.generateInviteUrl(game).setCampaign("summer").generateLink(game, listener(answer));
        // With no property set, the answer comes through onResponseError with a message that names
        // the property.
        assertEquals("error: no OneLink template: set appsflyer.onelink", answer.get(10, TimeUnit.SECONDS));
    }

    /**
     * Routes both listener methods into one future, with errors prefixed by "error: "; complete
     * ignores any later call, so the first answer wins.
     */
    private static MRGSAppsFlyerLinkGenerator.ResponseListener listener(CompletableFuture<String> link) {
        return new MRGSAppsFlyerLinkGenerator.ResponseListener() {
            @Override
            public void onResponse(String s) {
                link.complete(s);
            }

            @Override
            public void onResponseError(String s) {
                link.complete("error: " + s);
            }
        };
    }
}
