/*
 * Adds device, user and app context to a metric event before it is stored. enrich requests the
 * OpenUDID from MRGSDevice with a callback, and only inside that callback copies the event,
 * attaches each identifier through putOpt so null ones are left out, rebuilds it with a fresh
 * eventTime and passes it to the consumer.
 */
package ru.pelraro.mrgservice.metrics;

import androidx.annotation.NonNull;

import ru.pelraro.mrgservice.MRGSApplication;
import ru.pelraro.mrgservice.MRGSDevice;
import ru.pelraro.mrgservice.MRGSUsers;
import ru.pelraro.mrgservice.internal.mygames.MyGamesUtils;
import ru.pelraro.mrgservice.internal.utils.DeviceUtils;
import ru.pelraro.mrgservice.utils.optional.Consumer;

final class MetricEventEnrichment {

    private static final String KEY_DEVICE_ID = "deviceId";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_MY_GAMES_USER_ID = "mygamesUserId";
    private static final String KEY_IDFA = "idfa";
    private static final String KEY_IDFV = "idfv";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_APP_VERSION = "appVersion";
    private static final String KEY_APP_BUILD = "appBuild";

    public static void enrich(@NonNull final MetricEvent event, @NonNull final Consumer<MetricEvent> consumer) {
        MRGSDevice.instance().getOpenUDID(new MRGSDevice.CallbackOpenUDID() {
            @Override
            public void result(String openUDID) {
                // Every value other than the OpenUDID is read when the callback runs, so it
                // reflects state at enrichment time rather than when the event was created.
                MetricEvent.Builder builder = event.newBuilder()
                        .putOpt(KEY_DEVICE_ID, openUDID)
                        .putOpt(KEY_USER_ID, MRGSUsers.instance().getCurrentUserId())
                        .putOpt(KEY_MY_GAMES_USER_ID, MyGamesUtils.retrieveUserId())
                        .putOpt(KEY_IDFA, DeviceUtils.getAdvertisingId())
                        .putOpt(KEY_IDFV, DeviceUtils.getVendorId())
                        .putOpt(KEY_COUNTRY, MRGSDevice.instance().getCountry())
                        .putOpt(KEY_LANGUAGE, MRGSDevice.instance().getLanguage())
                        .putOpt(KEY_APP_VERSION, MRGSApplication.instance().getApplicationVersion())
                        .putOpt(KEY_APP_BUILD, MRGSApplication.instance().getApplicationBuild());
                // The consumer runs on whatever thread delivers the OpenUDID result; if that
                // callback never fires, the event is never passed on.
                consumer.accept(builder.build());
            }
        });
    }
}
