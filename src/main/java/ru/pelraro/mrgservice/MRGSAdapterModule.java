package ru.pelraro.mrgservice;

import android.app.Activity;

/**
 * A module that ignores the lifecycle calls it does not override.
 */
abstract class MRGSAdapterModule implements MRGSModule {

    @Override
    public void onAppStart(Activity activity) {
    }

    @Override
    public void onAppStop(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }
}
