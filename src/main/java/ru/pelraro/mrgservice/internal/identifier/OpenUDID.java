/*
 * Produces and caches a device identifier. retrieveOpenUDID either returns the in-memory value at
 * once or queues a lookup on one background thread. The lookup tries, in order, the persisted
 * value, the advertising id, the vendor id and finally a generated id, and it delivers the result
 * on the UI thread when the request came from there. Generated ids live in MRGS user defaults,
 * which are separate from OpenUDIDStorage. generateDeviceIdOld is a separate synchronous path that
 * shares the same field and storage.
 */
package ru.pelraro.mrgservice.internal.identifier;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.RestrictTo;
import androidx.annotation.AnyThread;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import ru.pelraro.mrgservice.MRGS;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSThreadUtil;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;
import ru.pelraro.mrgservice.utils.optional.Consumer;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class OpenUDID {
    private static final String TAG = OpenUDID.class.getSimpleName();

    private static OpenUDID instance = null;

    /**
     * Double-checked lazy singleton; the private constructor wires in the default storage.
     */
    public static @NonNull OpenUDID getInstance() {
        OpenUDID value = instance;
        if(value == null) {
            synchronized(OpenUDID.class) {
                value = instance;
                if(value == null) {
                    value = new OpenUDID();
                    instance = value;
                }
            }
        }
        return value;
    }

    /**
     * After a timeout, tryRetrieveInfo waits RETRY_DELAY times the next attempt number: 3 s, 6 s,
     * then 9 s. That gives at most four getInfo calls and 18 s of sleep.
     */
    private final static long RETRY_DELAY = TimeUnit.SECONDS.toMillis(3);
    private static final int MAX_TRIES = 3;

    /**
     * A single thread serializes lookups, so a request queued behind another one sees the openUDID
     * that the first request set and returns early.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final OpenUDIDStorage storage;

    /**
     * volatile so a value written on the executor thread is visible to the fast path in
     * retrieveOpenUDID on other threads.
     */
    private volatile String openUDID;
    /**
     * Only "facebook-cloud" changes the scheme used by generateDeviceId; null or any other value
     * uses the default scheme.
     */
    private @Nullable String platform;

    @VisibleForTesting
    OpenUDID(@NonNull OpenUDIDStorage storage) {
        this.storage = storage;
    }

    private OpenUDID() {
        this(new OpenUDIDStorage());
    }

    public void setPlatform(@Nullable String platform) {
        this.platform = platform;
    }

    /**
     * Each scheme keeps its id under its own user-defaults key, so switching the platform can
     * yield a different id.
     */
    @NonNull
    public String generateDeviceId(@NonNull Context context) {
        if ("facebook-cloud".equals(platform)) {
            return generateDeviceIdFacebookCloud();
        }

        return generateDeviceIdDefault(context);
    }

    /**
     * The value saved under "OpenUdid" is returned on later calls, so the id stays stable once it
     * has been created.
     */
    @NonNull
    public String generateDeviceIdDefault(@NonNull Context context) {
        String deviceId = MRGS.getUserDefaults("OpenUdid", null);
            if (deviceId == null) {
                String androidId = getAndroidId(context);
                // The Android ID is used only if it has at least 15 characters and differs from
                // the one excluded value. Otherwise a random UUID is used, including when the
                // setting is missing and getAndroidId returns "".
                if (androidId.equals("9774d56d682e549c") || androidId.length() < 15) {
                    deviceId = UUID.randomUUID().toString();
                } else {
                    deviceId = androidId;
                }
                MRGS.setUserDefaults("OpenUdid", deviceId);
            }
        return deviceId;
    }

    private static final String FACEBOOK_ID_KEY = "fbid";

    /**
     * Never reads the Android ID; a random UUID is created once and reused from user defaults.
     */
    @NonNull
    private String generateDeviceIdFacebookCloud() {
        String deviceId = MRGS.getUserDefaults(FACEBOOK_ID_KEY, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            MRGS.setUserDefaults(FACEBOOK_ID_KEY, deviceId);
        }

        return deviceId;
    }

    @NonNull
    private String getAndroidId(@NonNull Context context) {
        // A null result becomes "", so callers can use equals and length without a null check.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            androidId = "";
        }
        return androidId;
    }

    /**
     * With a cached value the callback runs synchronously on the caller's thread. Otherwise it
     * runs later, on the UI thread if this was called from it.
     */
    @AnyThread
    public void retrieveOpenUDID(@NonNull Context context, @NonNull Consumer<String> callback) {
        if (openUDID != null) {
            callback.accept(openUDID);
        } else {
            retrieveOpenUDIDInternal(context, callback);
        }
    }

    /**
     * Runs on the caller's thread without a lock. When openUDID is null it loads the stored value;
     * if none is stored, it persists the MD5 of the Android ID plus Build.SERIAL. Unlike the async
     * lookup, it accepts any stored value, including INVALID_ID.
     */
    @NonNull
    public String generateDeviceIdOld(@NonNull final Context context) {
        if (openUDID == null) {
            openUDID = storage.getOpenUDID();
            if (openUDID == null) {
                openUDID = MRGS.md5(getAndroidId(context) + Build.SERIAL);
                storage.setOpenUDID(openUDID);
            }
        }
        return openUDID;
    }

    private void retrieveOpenUDIDInternal(@NonNull final Context context, @NonNull final Consumer<String> callback) {
        // The caller's thread must be captured before submitting, because inside the task this
        // check would always see the executor thread.
        final boolean isUiThread = MRGSThreadUtil.isMainThread();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Checked again here because a task queued earlier may already have set the value.
                if (openUDID != null) {
                    delegateResult(callback, openUDID, isUiThread);
                    return;
                }

                String storageStringId = storage.getOpenUDID();
                // A stored INVALID_ID is ignored, so the lookup continues and may replace it.
                if (storageStringId != null && !storageStringId.equals(IdClient.INVALID_ID)) {
                    openUDID = storageStringId;
                    MRGSLog.vp(TAG + "#retrieveOpenUDID, was restored from storage: " + openUDID);
                    delegateResult(callback, openUDID, isUiThread);
                    return;
                }

                // If either wrapper lacks a delegate, null is delivered and nothing is cached, so
                // a later call starts the lookup over.
                if (AdvertisingIdClientWrapper.isInitialized() && VendorIdClientWrapper.isInitialized()) {
                    String deviceId;
                    // The advertising id is preferred; a null, empty or INVALID_ID result moves on
                    // to the vendor id.
                    deviceId = tryRetrieveInfo(context, AdvertisingIdClientWrapper.getClient(), 0);
                    if (MRGSStringUtils.isNotEmpty(deviceId) && !deviceId.equals(IdClient.INVALID_ID)) {
                        openUDID = deviceId;
                        MRGSLog.vp(TAG + "#retrieveOpenUDID, was set from advertising id: " + openUDID);
                        storage.setOpenUDID(openUDID);
                        delegateResult(callback, openUDID, isUiThread);
                        return;
                    }

                    deviceId = tryRetrieveInfo(context, VendorIdClientWrapper.getClient(), 0);
                    if (MRGSStringUtils.isNotEmpty(deviceId) && !deviceId.equals(IdClient.INVALID_ID)) {
                        openUDID = deviceId;
                        MRGSLog.vp(TAG + "#retrieveOpenUDID, was set from vendor id: " + openUDID);
                        storage.setOpenUDID(openUDID);
                        delegateResult(callback, openUDID, isUiThread);
                        return;
                    }

                    // generate new deviceId
                    openUDID = generateDeviceId(context);
                    MRGSLog.vp(TAG + "#retrieveOpenUDID, was set from device id: " + openUDID);
                    delegateResult(callback, openUDID, isUiThread);
                    return;
                }

                MRGSLog.error(TAG + "#retrieveOpenUDID, return null, because MRGService wasn't initialized");
                delegateResult(callback, null, isUiThread);
            }
        });
    }

    @VisibleForTesting
    void setUDID(@Nullable String UDID) {
        this.openUDID = UDID;
    }

    /**
     * Only TimeoutException is retried; other exceptions and NoClassDefFoundError return null at
     * once. iteration counts the retries already made, so callers pass 0. A null Info would cause
     * a NullPointerException, which the Exception branch turns into null.
     */
    @VisibleForTesting
    @Nullable
    String tryRetrieveInfo(@NonNull Context context, @NonNull  IdClient idClient, int iteration) {
        String simpleName = idClient.getClass().getSimpleName();
        try {
            return idClient.getInfo(context).getId();
        } catch (TimeoutException e) {
            if (iteration < MAX_TRIES) {
                int nextIteration = iteration + 1;
                // This sleep blocks the single executor thread, so every queued lookup waits too.
                MRGSThreadUtil.sleepSilently(RETRY_DELAY * nextIteration);
                return tryRetrieveInfo(context, idClient, nextIteration);
            }

            MRGSLog.error(simpleName + " Couldn't retrieve id, because of timeout", e);
            return null;
        } catch (Exception e) {
            MRGSLog.error(simpleName + " Couldn't retrieve id", e);
            return null;
        } catch (NoClassDefFoundError e) {
            MRGSLog.error(simpleName + " didn't have dependencies", e);
            return null;
        }
    }

    /**
     * When delegateOnUiThread is false, the callback runs on the current thread, which is the
     * executor thread for every call made here.
     */
    private void delegateResult(@NonNull final Consumer<String> callback , @Nullable final String id, boolean delegateOnUiThread) {
        if (delegateOnUiThread) {
            MRGSThreadUtil.invokeInUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.accept(id);
                }
            });
            return;
        }

        callback.accept(id);
    }
}
