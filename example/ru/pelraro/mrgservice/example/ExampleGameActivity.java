package ru.pelraro.mrgservice.example;

import android.app.Activity;
import android.os.Bundle;

import ru.pelraro.mrgservice.MRGService;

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
        options.putString("host", System.getProperty("mrgs.host", "http://127.0.0.1:8080/"));
        options.putString("billing", System.getProperty("mrgs.billing", "my-games"));

        Bundle sdkOptions = new Bundle();
        Bundle myGames = new Bundle();
        myGames.putString("enable", "true");
        myGames.putString("clientId", "example-client");
        sdkOptions.putBundle("MyGames", myGames);

        MRGService.service(this, APP_ID, APP_SECRET, options, sdkOptions);
    }
}
