/*
 * Two event types built on MRGSTrackerEvent. ComposableEvent takes any endpoint and parameter map
 * and exposes the endpoint, while CustomEvent always uses one fixed custom-event endpoint and adds
 * its own name to the parameters the base class builds.
 */
package ru.pelraro.mrgservice.tracker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import ru.pelraro.mrgservice.utils.MRGSStringUtils;

public final class MRGSTrackerEvents {

    public static class ComposableEvent extends MRGSTrackerEvent {

        public ComposableEvent(@NonNull String endpoint, @Nullable Map<String, Object> params) {
            super(endpoint, params);
        }

        @NonNull
        public String getEndpoint() {
            return endpoint;
        }

    }

    @SuppressWarnings("WeakerAccess")
    public static class CustomEvent extends MRGSTrackerEvent {

        private final static String DEFAULT_EVENT_NAME = "not_set";
        private final static String PARAM_EVENT_NAME = "eventName";

        private final static String DEFAULT_ENDPOINT = "/event/custom/add/";

        private final String eventName;

        public CustomEvent(@NonNull String name) {
            super(DEFAULT_ENDPOINT);
            // An empty name is replaced by "not_set".
            this.eventName = MRGSStringUtils.isNotEmpty(name) ? name : DEFAULT_EVENT_NAME;
        }

        @NonNull
        public String getEventName() {
            return eventName;
        }

        @Override
        Map<String, Object> getEventParams() {
            // Starts from the base class's parameter map and adds the name under the eventName
            // key.
            Map<String, Object> params = super.getEventParams();
            TrackerUtils.optParam(params, PARAM_EVENT_NAME, eventName);

            return params;
        }

    }

}
