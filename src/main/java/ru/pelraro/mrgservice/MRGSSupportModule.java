/*
 * Creates the shared support object during init and registers profile-deletion and deletion-cancel
 * handlers with the transfer manager under remote and locale action names. Other code reaches the
 * object through the static accessors; getMyComSupport logs an error but still returns null when
 * called before init. updateSdkOptions only reports that a per-SDK config section is no longer
 * supported and never fails init.
 */
package ru.pelraro.mrgservice;

import android.os.Bundle;

import androidx.annotation.Nullable;

import ru.pelraro.mrgservice.support.internal.api.CancelProfileDeletionHandler;
import ru.pelraro.mrgservice.support.internal.api.DeleteProfileHandler;

/**
 * @ingroup adapter
 * @brief Implement support framework module
 */
class MRGSSupportModule extends MRGSAdapterModule {
    private static final String TAG = "MRGSMyGamesSupport";
    /**
     * Shared across all module instances; it stays null until init and is replaced by each later
     * init call.
     */
    private static volatile MRGSMyComSupport myComSupport = null;


    /**
     * getMyComSupport
     *
     * @return support instance or null if the module is not initialized
     */
    @Nullable
    static synchronized MRGSMyComSupport getMyComSupport() {
        if (myComSupport == null) {
            MRGSLog.error("MRGSMyComSupport getMyComSupport() called before init!!!");
        }
        return myComSupport;
    }

    /**
     * is initialized
     *
     * @return true if the module is initialized
     */
    static synchronized boolean isInitialized() {
        return myComSupport != null;
    }

    /**
     * updateSdkOptions
     *
     * @param sdkOptions
     * @return true
     */
    private boolean updateSdkOptions(@Nullable Bundle sdkOptions) {
        if (sdkOptions != null && !sdkOptions.isEmpty()) {
            // Relies on myComSupport already being set, which init does just before calling this;
            // the key is the SDK name the support object reports.
            Bundle myGamesSdk = sdkOptions.getBundle(myComSupport.getSdkName());
            if (myGamesSdk != null && !myGamesSdk.isEmpty()) {
                // For example, sdkOptions holding a non-empty bundle under that name records an
                // integration problem and logs an error, yet init still returns true.
                MRGSIntegrationCheck.getInstance().addProblems(TAG,
                        "MyGamesSupport config doesn't supported anymore. You don't have to set it");
                MRGSLog.error("MyGamesSupport config doesn't supported anymore. You don't have to set it");
            }
        }
        return true;
    }

    @Override
    public String getName() {
        return "MRGSSupportModule";
    }

    @Override
    public String getVersion() {
        return MRGSSupportVersion.FRAMEWORK_VERSION;
    }

    @Override
    public String getVersionString() {
        return getVersion() + ":" + getBuild();
    }

    @Override
    public String getBuild() {
        return MRGSSupportVersion.FRAMEWORK_BUILD;
    }

    // interface MRGSAdapterModule

    @Override
    public boolean init(MRGService mrgService, Bundle adapterOptions, Bundle sdkOptions) {
        MRGSIntegrationCheck.getInstance().supportEnabled();
        String appId = MRGSApplication.instance().getAppId();
        MRGSHost host = MRGService.getMRGSHost();
        // Built from the application's id and the service host, and read by the handlers and
        // static accessors.
        myComSupport = new MRGSMyComSupport(appId, host);
        // One handler object serves both its remote and locale action names; the cancel handler
        // below is registered the same way.
        DeleteProfileHandler deleteProfileHandler = new DeleteProfileHandler(myComSupport);
        mrgService.registerTransferManagerDelegate(DeleteProfileHandler.ACTION_REMOTE, deleteProfileHandler);
        mrgService.registerTransferManagerDelegate(DeleteProfileHandler.ACTION_LOCALE, deleteProfileHandler);
        CancelProfileDeletionHandler cancelProfileDeletionHandler = new CancelProfileDeletionHandler(myComSupport);
        mrgService.registerTransferManagerDelegate(CancelProfileDeletionHandler.ACTION_REMOTE, cancelProfileDeletionHandler);
        mrgService.registerTransferManagerDelegate(CancelProfileDeletionHandler.ACTION_LOCALE, cancelProfileDeletionHandler);
        return updateSdkOptions(sdkOptions);
    }

}
