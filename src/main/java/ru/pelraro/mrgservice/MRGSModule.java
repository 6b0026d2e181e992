package ru.pelraro.mrgservice;

import android.app.Activity;
import android.os.Bundle;

/**
 * A part of the service that the start creates, initialises and keeps informed of the game's
 * lifecycle.
 */
interface MRGSModule {
    String getName();

    String getVersion();

    String getBuild();

    String getVersionString();

    /**
     * @param service        the started service
     * @param serviceOptions the service options the game started with
     * @param sdkOptions     the per-SDK options, a Bundle per SDK name
     * @return false when the module could not start
     */
    boolean init(MRGService service, Bundle serviceOptions, Bundle sdkOptions);

    /**
     * The first activity of the game started.
     */
    void onAppStart(Activity activity);

    /**
     * The last started activity of the game stopped.
     */
    void onAppStop(Activity activity);

    void onStart(Activity activity);

    void onStop(Activity activity);
}
