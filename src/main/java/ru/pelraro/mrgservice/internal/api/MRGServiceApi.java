/*
 * Declares the three outgoing calls made to the service: fetching config, sending tracker events
 * to a named endpoint, and sending metric events.
 */
package ru.pelraro.mrgservice.internal.api;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.util.List;

import ru.pelraro.mrgservice.metrics.MetricEvent;
import ru.pelraro.mrgservice.tracker.MRGSTrackerEvent;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface MRGServiceApi {

    void config();

    void events(@NonNull String endpoint, @NonNull List<MRGSTrackerEvent> events);

    void metrics(@NonNull List<MetricEvent> events);
}
