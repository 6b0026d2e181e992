/*
 * Reports device facts, each read fresh on every call with nothing cached: the device id through
 * OpenUDID's callback, connectivity as a small code, country and language from the default Locale,
 * the system release and the screen size in pixels from the service's app context. One shared
 * instance serves all callers.
 */
package ru.pelraro.mrgservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

import ru.pelraro.mrgservice.internal.identifier.OpenUDID;

/**
 * Facts about the device: its id, network, locale, system version and screen size.
 */
public final class MRGSDevice {
    private static final MRGSDevice INSTANCE = new MRGSDevice();

    public interface CallbackOpenUDID {
        void result(String openUDID);
    }

    private MRGSDevice() {
    }

    public static MRGSDevice instance() {
        return INSTANCE;
    }

    /**
     * Hands the device id to the callback, on the UI thread when asked from it.
     */
    public void getOpenUDID(final CallbackOpenUDID callback) {
        // The method reference forwards the id that OpenUDID yields to the game's callback.
        OpenUDID.getInstance().retrieveOpenUDID(MRGService.getAppContext(), callback::result);
    }

    /**
     * 0 without a network, 1 on Wi-Fi, 2 on another network.
     */
    public int getReachability() {
        ConnectivityManager manager = (ConnectivityManager) MRGService.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated the same as having no active network.
        NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
        if (network == null || !network.isConnected()) {
            return 0;
        }
        // Any connected network other than Wi-Fi, such as mobile data, gives 2.
        return network.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    public String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Width and height come from the resources' display metrics, read anew on each call.
     */
    public int getApplicationWidth() {
        return displayMetrics().widthPixels;
    }

    public int getApplicationHeight() {
        return displayMetrics().heightPixels;
    }

    private DisplayMetrics displayMetrics() {
        return MRGService.getAppContext().getResources().getDisplayMetrics();
    }
}
