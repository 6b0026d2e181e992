/*
 * Fills a tracker event with device, user, session, app and time attributes, then hands it on. The
 * single method asks MRGSDevice for the OpenUDID through a callback and does all of its work
 * inside that callback. Thirteen values are written into the event's extra parameters through
 * putParam, and only after the last one is the consumer given the event. Callers cannot assume the
 * event is enriched when enrich returns, since that depends on when getOpenUDID calls back.
 */
package ru.pelraro.mrgservice.tracker;

import androidx.annotation.NonNull;

import ru.pelraro.mrgservice.MRGS;
import ru.pelraro.mrgservice.MRGSApplication;
import ru.pelraro.mrgservice.MRGSDevice;
import ru.pelraro.mrgservice.MRGSUsers;
import ru.pelraro.mrgservice.internal.mygames.MyGamesUtils;
import ru.pelraro.mrgservice.internal.utils.DeviceUtils;
import ru.pelraro.mrgservice.utils.optional.Consumer;

final class EventEnrichment {

    public static void enrich(@NonNull final MRGSTrackerEvent event, @NonNull final Consumer<MRGSTrackerEvent> consumer) {
        MRGSDevice.instance().getOpenUDID(new MRGSDevice.CallbackOpenUDID() {
            @Override
            public void result(final String openUDID) {
                // The device id comes from the callback argument, while every other value is read
                // from its provider at the moment the callback runs, so eventTime marks enrichment
                // time rather than the time the event object was built.
                event.putParam(KEY_DEVICE_ID, openUDID);
                event.putParam(KEY_SESSION_ID, MRGS.getSessionId());
                event.putParam(KEY_USER_ID, MRGSUsers.instance().getCurrentUserId());
                event.putParam(KEY_MY_GAMES_USER_ID, MyGamesUtils.retrieveUserId());
                event.putParam(KEY_IDFA, DeviceUtils.getAdvertisingId());
                event.putParam(KEY_IDFV, DeviceUtils.getVendorId());
                event.putParam(KEY_COUNTRY, MRGSDevice.instance().getCountry());
                event.putParam(KEY_LANGUAGE, MRGSDevice.instance().getLanguage());
                event.putParam(KEY_APP_VERSION, MRGSApplication.instance().getApplicationVersion());
                event.putParam(KEY_APP_BUILD, MRGSApplication.instance().getApplicationBuild());
                event.putParam(KEY_EVENT_TIME, MRGS.timeUnix());
                event.putParam(KEY_SYSTEM_VERSION, MRGSDevice.instance().getSystemVersion());
                event.putParam(KEY_MRGS_SDK_VERSION, "4.18.1:11339");
                // Called last, so the consumer receives the event with all keys already written;
                // it is the same instance that was passed in, not a copy.
                consumer.accept(event);
            }
        });
    }

    private static final String KEY_DEVICE_ID = "deviceId";
    private static final String KEY_SESSION_ID = "sessionId";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_MY_GAMES_USER_ID = "mygamesUserId";
    private static final String KEY_IDFA = "idfa";
    private static final String KEY_IDFV = "idfv";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_APP_VERSION = "appVersion";
    private static final String KEY_APP_BUILD = "appBuild";
    private static final String KEY_EVENT_TIME = "eventTime";
    private static final String KEY_SYSTEM_VERSION = "systemVersion";
    private static final String KEY_MRGS_SDK_VERSION = "mrgsSDKVersion";
}
