/*
 * Sets up the login providers whose settings bundles are present in the module parameters, and
 * keeps MyGames in step with remote config. init looks each bundle up by the provider's SDK name
 * and initialises Facebook, Google Games, Amazon, VK and MyGames in that order, folding their
 * results into one boolean. The key string built in the constructor is passed to the Facebook
 * settings, Amazon and MyGames. Configuration problems are both logged and recorded with the
 * integration check.
 */
package ru.pelraro.mrgservice;

import android.os.Bundle;

import androidx.annotation.NonNull;

import ru.pelraro.mrgservice.amazon.MRGSAmazon;
import ru.pelraro.mrgservice.config.MRGSConfig;
import ru.pelraro.mrgservice.config.MRGSRemoteConfig;
import ru.pelraro.mrgservice.facebook.MRGSFacebook;
import ru.pelraro.mrgservice.facebook.mobile.data.AppSettings;
import ru.pelraro.mrgservice.googlegames.MRGSGoogleGames;
import ru.pelraro.mrgservice.mygames.MRGSMyGames;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;
import ru.pelraro.mrgservice.vk.MRGSVK;

public class MRGSAuthenticationModule extends MRGSAdapterModule implements MRGSRemoteConfig.OnUpdateConfigListener {

    private static final String TAG = "MRGSAuthentication";

    public static final int ERROR_USER_CANCELED         = 51; // user canceled authentication
    public static final int ERROR_NOT_LOGGED_IN         = 52; // user not logged in
    public static final int ERROR_NO_CLIENT             = 53;
    public static final int ERROR_AUTH                  = 54; // authentication error
    public static final int ERROR_API                   = 55; // API error
    public static final int ERROR_DEVELOPER             = 56; // developer issue
    public static final int ERROR_NO_CONNECTION         = 57; // No Internet connection
    public static final int ERROR_BROWSER_NOT_FOUND     = -110;


    /**
     * Derived once per module and shared by every provider that needs it.
     */
    private final String encryptString;

    public MRGSAuthenticationModule() {
        encryptString = MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_APPLICATIONS);
    }

    @Override
    public String getVersionString() {
        return this.getVersion() + ":" + this.getBuild();
    }

    /**
     * Same build and version strings that MRGSAdvertisingVersion holds.
     */
    @Override
    public String getBuild() {
        return "11339";
    }

    @Override
    public String getVersion() {
        return "4.18.1";
    }

    @Override
    public String getName() {
        return "MRGSAuthenticationModule";
    }

    @Override
    public boolean init(MRGService base, Bundle params, Bundle moduleParams) {
        MRGSIntegrationCheck.getInstance().authEnabled();

        Bundle facebookParams = moduleParams.getBundle(MRGSFacebook.getSdkName());
        Bundle googleGamesParams = moduleParams.getBundle(MRGSGoogleGames.getSdkName());
        Bundle amazonParams = moduleParams.getBundle(MRGSAmazon.getSdkName());

        Bundle vkParams = moduleParams.getBundle(MRGSVK.getSdkName());
        Bundle myGamesParams = moduleParams.getBundle(MRGSMyGames.getSdkName());

        // Because result is tested first with &&, once one provider fails no later provider is
        // initialised at all; a missing bundle leaves result unchanged. Example: a failing
        // Facebook setup skips Google Games, Amazon, VK and MyGames.
        boolean result = true;
        result = (facebookParams != null) ? (result && initFacebookSdk(params, facebookParams)) : result;
        result = (googleGamesParams != null) ? (result && initGoogleGamesSdk(googleGamesParams)) : result;
        result = (amazonParams != null) ? (result && initAmazon(amazonParams)) : result;
        result = (vkParams != null) ? (result && initVk(vkParams)) : result;
        if (myGamesParams != null) {
            result = result && initMyGames(myGamesParams);
        }

        return result;
    }

    /**
     * A disabled provider returns true; it fails only when enabled with an empty appId.
     */
    private boolean initGoogleGamesSdk(Bundle googleGamesParams) {
        MRGSGoogleGames.InitParams initParams = new MRGSGoogleGames.InitParams(googleGamesParams);
        if (initParams.enabled) {
            if (MRGSStringUtils.isEmpty(initParams.appId)) {
                String errorText = "MRGSGoogleGames enabled but appId is empty";
                MRGSIntegrationCheck.getInstance().addProblems(TAG, errorText);
                MRGSLog.v(errorText);
                return false;
            }

            MRGSIntegrationCheck.getInstance().authGoogleGamesInitialized();
            MRGSGoogleGames.createInstance(initParams);
        }
        return true;
    }

    private boolean initFacebookSdk(Bundle initParams, Bundle moduleParams) {
        // Added to the provider's bundle before AppSettings reads it: true only when the billing
        // parameter is exactly facebook-cloud.
        moduleParams.putBoolean("isCloud", "facebook-cloud".equals(initParams.getString("billing")));

        AppSettings appSettings = new AppSettings(moduleParams, encryptString);
        if (appSettings.isEnabled()) {
            if (!appSettings.isValid()) {
                String errorText = "MRGSFacebook enabled but appId is not set";
                MRGSIntegrationCheck.getInstance().addProblems(TAG, errorText);
                MRGSLog.v(errorText);
                return false;
            }

            MRGSIntegrationCheck.getInstance().authFacebookInitialized();
            MRGSFacebook.createInstance(appSettings);
        }
        return true;
    }

    private boolean initAmazon(Bundle moduleParams) {
        // The flag is a string: Boolean.parseBoolean enables only a case-insensitive true, and a
        // missing key defaults to false. Amazon has no failure case.
        if (Boolean.parseBoolean(moduleParams.getString("enable", "false"))) {
            MRGSIntegrationCheck.getInstance().authAmazonInitialized();
            MRGSAmazon.createInstance(encryptString);
        }
        return true;
    }

    private boolean initVk(Bundle moduleParams) {
        // Same string flag rule as Amazon, with no failure case.
        if (Boolean.parseBoolean(moduleParams.getString("enable", "false"))) {
            MRGSIntegrationCheck.getInstance().authVKInitialized();
            MRGSVK.createInstance();
        }
        return true;
    }

    private boolean initMyGames(Bundle moduleParams) {
        if (Boolean.parseBoolean(moduleParams.getString("enable", "false"))) {
            // The app id comes from the application, not from this bundle; both it and clientId
            // must be non-empty, checked in that order.
            String appId = MRGSApplication.instance().getAppId();
            if (MRGSStringUtils.isEmpty(appId)) {
                String errorText = "MRGSMyGames enabled but appId is empty";
                MRGSIntegrationCheck.getInstance().addProblems(TAG, errorText);
                MRGSLog.v(errorText);
                return false;
            }
            String clientId = moduleParams.getString("clientId");
            if ( MRGSStringUtils.isEmpty(clientId) ) {
                String errorText = "MRGSMyGames enabled but clientId is empty";
                MRGSIntegrationCheck.getInstance().addProblems(TAG, errorText);
                MRGSLog.v(errorText);
                return false;
            }

            // Recorded only after both checks pass, just before the instance is created.
            MRGSIntegrationCheck.getInstance().authMyGamesInitialized();
            MRGSIntegrationCheck.getInstance().authMyGamesClientId(clientId);
            MRGSMyGames.createInstance(appId, clientId, encryptString);
        }
        return true;
    }

    @Override
    public void onConfigUpdated(@NonNull MRGSConfig config) {
        // Applies only when MyGames has an instance; otherwise the update is ignored.
        MRGSMyGames myGames = MRGSMyGames.getInstance();
        if (myGames != null) {
            myGames.setLocalisationEnabled(config.shouldUseLocaleForMyGames());
        }
    }
}
