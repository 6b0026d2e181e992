/*
 * Starts the service when the game's first activity is created, passing the app id and secret, a
 * bundle of general options and a bundle holding one section per SDK, then forwards activity
 * results to the Google Games wrapper when one exists. onCreate builds both bundles in full before
 * its single call to MRGService.service, so the service sees every option at start.
 */
package ru.pelraro.mrgservice.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.googlegames.MRGSGoogleGames;

/**
 * The example game: it starts the service from its first activity, as a game does.
 * The server's base URL comes from the "mrgs.host" setting (a system property).
 */
public class ExampleGameActivity extends Activity {
    static final String APP_ID = "example-app";
    static final String APP_SECRET = "example-secret";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle options = new Bundle();
        // Each value falls back to its default when the system property is not set, so a run with
        // no properties points the service at a local server on port 8080.
        options.putString("host", System.getProperty("mrgs.host", "http://127.0.0.1:8080/"));
        options.putString("billing", System.getProperty("mrgs.billing", "my-games"));

        Bundle sdkOptions = new Bundle();
        Bundle myGames = new Bundle();
        // Flags are stored as the string "true", not as booleans.
        myGames.putString("enable", "true");
        myGames.putString("clientId", "example-client");
        sdkOptions.putBundle("MyGames", myGames);
        // Each call to enabled() returns a new bundle, so adding an appId to one section below
        // leaves the other sections untouched.
        sdkOptions.putBundle("VKontakte", enabled());
        sdkOptions.putBundle("Amazon", enabled());
        Bundle googleGames = enabled();
        googleGames.putString("appId", "example-games-app");
        sdkOptions.putBundle("GoogleGames", googleGames);
        Bundle facebook = enabled();
        facebook.putString("appId", "example-facebook-app");
        sdkOptions.putBundle("Facebook", facebook);

        MRGService.service(this, APP_ID, APP_SECRET, options, sdkOptions);
    }

    private static Bundle enabled() {
        Bundle bundle = new Bundle();
        bundle.putString("enable", "true");
        return bundle;
    }

    /**
     * The Play Games sign-in screen answers here; the game hands its result on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only when an instance is returned; otherwise the method ends after
        // the super call.
        MRGSGoogleGames googleGames = MRGSGoogleGames.getInstance();
        if (googleGames != null) {
            googleGames.onActivityResult(requestCode, resultCode, data);
        }
    }
}
