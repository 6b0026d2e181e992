/*
 * Holds the game's identity for the rest of the service in one shared instance. setUp stores the
 * app id and secret it is given, then asks the package manager for this package's version name and
 * version code; the getters hand these out. Until setUp runs, the id and secret are null while
 * version, build and package name are empty strings.
 */
package ru.pelraro.mrgservice;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The game as the service knows it: its app id and secret, version, build and package name.
 */
public final class MRGSApplication {
    private static final MRGSApplication INSTANCE = new MRGSApplication();

    private String appId;
    private String appSecret;
    private String applicationVersion = "";
    private String applicationBuild = "";
    private String applicationBundleName = "";

    private MRGSApplication() {
    }

    public static MRGSApplication instance() {
        return INSTANCE;
    }

    /**
     * Same object as instance(); both names lead to the one eagerly created INSTANCE.
     */
    public static MRGSApplication getInstance() {
        return instance();
    }

    void setUp(Context context, String appId, String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
        applicationBundleName = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(applicationBundleName, 0);
            // versionName can be null in the package info, so it falls back to "" and the getter
            // keeps returning a string.
            applicationVersion = info.versionName != null ? info.versionName : "";
            // The long version code is kept as text, so a code of 42 gives "42".
            applicationBuild = String.valueOf(info.getLongVersionCode());
        } catch (PackageManager.NameNotFoundException e) {
            // The id, secret and package name are already set by now, while the version and build
            // keep their earlier values, which are empty on a first call.
            MRGSLog.error("MRGSApplication can not read the package info", e);
        }
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getApplicationVersion() {
        return applicationVersion;
    }

    public String getApplicationBuild() {
        return applicationBuild;
    }

    public String getApplicationBundleName() {
        return applicationBundleName;
    }
}
