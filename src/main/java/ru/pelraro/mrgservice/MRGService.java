/*
 * Starts and holds the single service and tracks the game's activities. service sets up the shared
 * context, host, identifiers, notification center and transfer queue, and publishes the instance.
 * It then registers the reply delegates, creates the listed modules by reflection, and starts
 * billing and the remote config. As the Application's lifecycle listener it counts started
 * activities: the first start and the last stop bracket the app being in front, and every start
 * and stop is passed to each module. Reply delegates are kept per action and handed out as copies.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.mrgservice.config.MRGSRemoteConfig;
import ru.pelraro.mrgservice.config.RemoteConfigImpl;
import ru.pelraro.mrgservice.internal.identifier.AdvertisingIdClientWrapper;
import ru.pelraro.mrgservice.internal.identifier.OpenUDID;
import ru.pelraro.mrgservice.internal.identifier.VendorIdClientWrapper;
import ru.pelraro.mrgservice.metrics.MetricsCenter;
import ru.pelraro.mrgservice.tracker.Tracker;
import ru.pelraro.mrgservice.utils.optional.BiConsumer;

/**
 * The service. A game starts it once with {@link #service}, then uses the modules.
 */
public final class MRGService implements Application.ActivityLifecycleCallbacks {
    /**
     * The modules the start creates, by class name; one whose class is absent is skipped.
     */
    private static final String[] MODULES = {
            "ru.pelraro.mrgservice.MRGSAuthenticationModule",
            "ru.pelraro.mrgservice.MRGSShowcaseModule",
            "ru.pelraro.mrgservice.MRGSSupportModule",
            "ru.pelraro.mrgservice.MRGSAdvertisingModule",
    };

    private static volatile MRGService instance;
    private static Context appContext;
    private static MRGSHost host;

    private final List<MRGSModule> modules = new ArrayList<>();
    private final Map<String, List<MRGSTransferManager.MRGSTransferManagerDelegate>> delegates = new HashMap<>();
    @Nullable
    private Activity currentActivity;
    /**
     * Activities started but not yet stopped; 0 means none is in front.
     */
    private int startedActivities;

    private MRGService() {
    }

    /**
     * Starts the service; later calls are ignored.
     *
     * @param context        the game's Activity or Application
     * @param serviceOptions "host": the server's base URL; "billing": google, huawei,
     *                       facebook-cloud or my-games
     * @param sdkOptions     a Bundle of options per SDK name, read by the modules
     */
    public static synchronized void service(@NonNull Context context, @NonNull String appId, @NonNull String appSecret,
                                            @NonNull Bundle serviceOptions, @NonNull Bundle sdkOptions) {
        // The method is synchronized, so two concurrent first calls cannot both pass this check.
        if (instance != null) {
            MRGSLog.error("MRGService is already started");
            return;
        }
        String hostUrl = serviceOptions.getString("host");
        // Returns before anything is set, so instance stays null and a later call that has the
        // option can still start the service.
        if (hostUrl == null) {
            MRGSIntegrationCheck.getInstance().addProblems("MRGService", "the host option is not set");
            return;
        }
        // Only the application context is kept, not the Activity passed in; the cast when
        // registering the lifecycle callbacks relies on it being the Application.
        appContext = context.getApplicationContext();
        MRGSApplication.instance().setUp(appContext, appId, appSecret);
        host = new MRGSHost(hostUrl);
        AdvertisingIdClientWrapper.init(serviceOptions);
        VendorIdClientWrapper.init(serviceOptions);
        OpenUDID.getInstance().setPlatform(serviceOptions.getString("billing"));
        // Keeps a copy for MRGSSettings.readSettingFile to hand out.
        MRGSSettings.keep(serviceOptions);
        MRGSNotificationCenterImpl.initialize();

        TransferManager.start(appId, appSecret, host);

        MRGService service = new MRGService();
        // Published before the modules are created, so code run from their init that calls
        // instance() or isInitialized() finds the service.
        instance = service;
        // The lifecycle callbacks are registered only below, so the starting Activity is recorded
        // here directly.
        if (context instanceof Activity) {
            service.currentActivity = (Activity) context;
        }
        ((Application) appContext).registerActivityLifecycleCallbacks(service);
        MRGSRemoteConfig remoteConfig = MRGSRemoteConfig.getInstance();
        service.registerTransferManagerDelegate("config", (RemoteConfigImpl) remoteConfig);
        // Replies to "config" go to the remote config, and replies to receipt checks go to the
        // billing handler.
        service.registerTransferManagerDelegate(MRGSRequest.BankCheckReceipt.ACTION, new BillingCheckHandler());
        for (String name : MODULES) {
            if (!MRGSReflection.isClassExists(name)) {
                continue;
            }
            // A class that exists but cannot be constructed is logged by MRGSReflection and
            // skipped here.
            MRGSModule module = (MRGSModule) MRGSReflection.createDeclaredInstance(name).getOriginalInstance();
            if (module == null) {
                continue;
            }
            // The module is added before init, so a module whose init returns false still receives
            // the lifecycle calls.
            service.modules.add(module);
            if (module instanceof MRGSRemoteConfig.OnUpdateConfigListener) {
                remoteConfig.addOnUpdateConfigListener((MRGSRemoteConfig.OnUpdateConfigListener) module);
            }
            boolean started = module.init(service, serviceOptions, sdkOptions);
            MRGSLog.d("MRGService " + module.getName() + " " + module.getVersionString()
                    + (started ? " started" : " failed to start"));
        }
        MRGSBilling.init(serviceOptions.getString("billing"));
        // Runs last, after every module listener has been added.
        remoteConfig.updateConfig();
        MRGSLog.d("MRGService started, app id " + appId);
    }

    /**
     * Hands the callback where the device is, by its IP address, or the error that kept it from
     * being found; on the UI thread.
     */
    public static void getGeoIpInfo(@NonNull BiConsumer<MRGSGeoIpInfo, MRGSError> callback) {
        GeoIpInfoFetcher.getDefault().fetchGeoIpInfo(callback);
    }

    public static MRGService instance() {
        return instance;
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static MRGSHost getMRGSHost() {
        return host;
    }

    public static SharedPreferences getSharedPreferences(String name) {
        return getSharedPreferences(appContext, name);
    }

    public static SharedPreferences getSharedPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * The game's activity in front, or the last one started.
     */
    @Nullable
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Hands the replies to the requests of the action to the delegate; an action may have several.
     */
    public synchronized void registerTransferManagerDelegate(String action, MRGSTransferManager.MRGSTransferManagerDelegate delegate) {
        List<MRGSTransferManager.MRGSTransferManagerDelegate> list = delegates.get(action);
        if (list == null) {
            list = new ArrayList<>();
            delegates.put(action, list);
        }
        list.add(delegate);
    }

    synchronized List<MRGSTransferManager.MRGSTransferManagerDelegate> getTransferManagerDelegates(String action) {
        List<MRGSTransferManager.MRGSTransferManagerDelegate> list = delegates.get(action);
        // Returns a copy, so callers can walk it while delegates are being registered; an unknown
        // action gives an empty list, never null.
        return list != null ? new ArrayList<>(list) : new ArrayList<MRGSTransferManager.MRGSTransferManagerDelegate>();
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        currentActivity = activity;
        // Post-increment, so the first start sees 0. E.g. A starts (0 to 1: onAppStart, then
        // onStart), B starts (1 to 2: onStart only), A stops (to 1), B stops (to 0: onAppStop and
        // the flushes).
        if (startedActivities++ == 0) {
            for (MRGSModule module : modules) {
                module.onAppStart(activity);
            }
        }
        for (MRGSModule module : modules) {
            module.onStart(activity);
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // Resume also updates it, so returning to an activity that was already started makes it
        // current again.
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        for (MRGSModule module : modules) {
            module.onStop(activity);
        }
        if (--startedActivities == 0) {
            for (MRGSModule module : modules) {
                module.onAppStop(activity);
            }
            // What waits in the queues goes before the game leaves the screen.
            Tracker.getInstance().flush();
            MetricsCenter.getInstance().flush();
        }
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Cleared only when the destroyed activity is the current one, so destroying an activity
        // in the back keeps the front one.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    /**
     * Required by the callback interface; there is nothing to do here.
     */
    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }
}
