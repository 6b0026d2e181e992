/*
 * Buffers tracked events in memory, one list per endpoint key, and sends them in batches through
 * the service API. trackEvent passes an event through EventEnrichment, and trackUserProfile wraps
 * a profile as an event without enrichment. Both drop oversized events and append the rest under
 * the lock on the events map. Each append calls flushIfNeed, which flushes once that list holds 20
 * events or a minute has passed since the last flush. flush splits each list into byte-limited
 * chunks, sends a copy and empties the list.
 */
package ru.pelraro.mrgservice.tracker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ru.pelraro.mrgservice.MRGS;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSUsers;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.TransferManager;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;
import ru.pelraro.mrgservice.utils.optional.Consumer;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class Tracker {

    protected static final String TAG = "MRGSTracker";

    /**
     * flushIfNeed adds this directly to MRGS.timeUnix() values, so it means one minute only if
     * those values are seconds.
     */
    private static final int MAX_TIME_TO_SENDING = (int) TimeUnit.MINUTES.toSeconds(1); // 1 minute;

    /**
     * Used twice: canSendEvent drops any single event above it, and sendSafety caps each chunk by
     * it.
     */
    private static final int MAX_EVENTS_BODY_BYTES_SIZE = 131070;
    private static final int MAX_SIZE_TO_SENDING = 20;

    // volatile field to thread-safe double-check locking
    private static volatile Tracker instance = null;
    /**
     * The key is the value TrackerUtils.fixEndpoint returns for the event's endpoint. Every read
     * and write of this map, and of lastSentTime, happens while synchronized on the map itself.
     */
    private final Map<String, List<MRGSTrackerEvent>> events = new HashMap<>();

    /**
     * Because this starts at 0, flushIfNeed's time check passes for any timeUnix() of 60 or more
     * until the first flush sets it.
     */
    private long lastSentTime = 0;

    Tracker() { }

    /**
     * Returns true only when the measured size is within the limit. An oversized event, or one
     * whose sizing throws, is logged and never buffered.
     */
    private boolean canSendEvent(@NonNull MRGSTrackerEvent event) {
        try {
            if (TrackerUtils.getEventSize(event) <= MAX_EVENTS_BODY_BYTES_SIZE) {
                return true;
            }

            MRGSLog.vp(TAG + " trackEvent, couldn't send event, case event size over 128kb");
            MRGSLog.vp(TAG + " trackEvent, didn't send event: " + event.toJson());

        } catch (Throwable t) {
            MRGSLog.vp(TAG + " trackEvent, couldn't send event, cause: " + t);
        }

        return false;
    }

    @NonNull
    public static Tracker getInstance() {
        // A single volatile read covers the fast path. The second read inside the lock stops two
        // threads that both saw null from creating two instances.
        Tracker localInstance = instance;
        if (localInstance == null) {
            synchronized (Tracker.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new Tracker();
                }
            }
        }
        return localInstance;
    }

    /**
     * Sends events split into parts that fit the body size limit.
     * @param endpoint Tracker endpoint
     * @param events collection of events
     */
    private void sendSafety(@NonNull String endpoint, List<MRGSTrackerEvent> events) {
        final List<List<MRGSTrackerEvent>> eventList = separateEventsByBytes(events, MAX_EVENTS_BODY_BYTES_SIZE);

        for (List<MRGSTrackerEvent> list : eventList) {
            TransferManager.serviceApi().events(endpoint, list);
        }
    }

    public void flush() {
        // Before initialization nothing is sent and lastSentTime does not move, so events keep
        // piling up and every later append retries the flush.
        if (!MRGService.isInitialized()) return;

        synchronized (events) {
            // This is stamped before the empty check, so even a flush with nothing to send
            // restarts the one-minute window.
            lastSentTime = MRGS.timeUnix();

            final Collection<List<MRGSTrackerEvent>> trackerEvents = events.values();
            if (trackerEvents.isEmpty()) return;

            for (Map.Entry<String, List<MRGSTrackerEvent>> eventsEntry : events.entrySet()) {
                final List<MRGSTrackerEvent> trackingEventArray = eventsEntry.getValue();
                if (trackingEventArray.isEmpty()) continue;

                // Hands over a copy, so clearing the buffered list on the next line leaves the
                // batch being sent intact. The emptied list stays in the map and is reused.
                sendSafety(eventsEntry.getKey(), new ArrayList<MRGSTrackerEvent>(trackingEventArray));

                trackingEventArray.clear();
            }
        }
    }

    public void flushIfNeed() {
        flushIfNeed(null);
    }

    /**
     * Splits events into parts whose body size doesn't exceed the limit.
     * @param events collection of events
     * @param maxBytesSize max body byte size
     * @return collection of collection events
     */
    @NonNull
    List<List<MRGSTrackerEvent>> separateEventsByBytes(@NonNull List<MRGSTrackerEvent> events, int maxBytesSize) {
        // Each event adds its size plus one for every event already in the chunk. Example with
        // limit 100 and sizes 40, 40, 30: 0+0+40=40 fits, then 1+40+40=81 fits, then 2+80+30=112
        // is over, so the third event starts a new chunk at size 30, giving [[e1,e2],[e3]]. Empty
        // input returns one empty list.
        int currentSize = 0;
        final List<List<MRGSTrackerEvent>> separatedByPartsEvents = new ArrayList<>();

        List<MRGSTrackerEvent> currentEvents = new ArrayList<>();
        separatedByPartsEvents.add(currentEvents);

        for (MRGSTrackerEvent event : events) {
            try {
                final int eventSize = TrackerUtils.getEventSize(event);
                final int sizeWithEvent = currentEvents.size() + currentSize + eventSize;

                if (sizeWithEvent > maxBytesSize) {
                    currentEvents = new ArrayList<>();
                    separatedByPartsEvents.add(currentEvents);
                    currentSize = eventSize;
                } else {
                    currentSize += eventSize;
                }

                currentEvents.add(event);
            } catch (Throwable t) {
                // An event whose size cannot be computed goes into no chunk.
                MRGSLog.vp(TAG + " sendSafety, separate event by limit exception: " + t);
            }
        }

        return separatedByPartsEvents;
    }

    public void trackEvent(@NonNull MRGSTrackerEvent event) {
        MRGSLog.vp(TAG + " trackEvent: " + event);

        if (event == null) {
            MRGSLog.vp(TAG + " trackEvent, failed: event cannot be null");

            return;
        }

        if (MRGSStringUtils.isEmpty(event.endpoint)) {
            MRGSLog.vp(TAG + " trackEvent, failed: event's endpoint cannot be null or empty");

            return;
        }
        
        // The size check and buffering run on the event the callback receives, not necessarily the
        // one passed in, and they happen whenever EventEnrichment calls accept.
        EventEnrichment.enrich(event, new Consumer<MRGSTrackerEvent>() {
            @Override
            public void accept(MRGSTrackerEvent e) {
                if (!canSendEvent(e)) return;
    
                synchronized (events) {
                    final String endpoint = TrackerUtils.fixEndpoint(e.endpoint);
                    List<MRGSTrackerEvent> eventsList = events.get(endpoint);
                    if (eventsList == null) {
                        eventsList = new ArrayList<>();
                        events.put(endpoint, eventsList);
                    }
                    eventsList.add(e);

                    // This call holds the events lock. The nested synchronized on the same map
                    // inside flushIfNeed is re-entrant, so it does not block.
                    flushIfNeed(eventsList);
                }
            }
        });
    }

    public void trackUserProfile(@NonNull MRGSTrackerUserProfile profile) {
        MRGSLog.vp(TAG + " trackUserProfile: " + profile);

        if (profile == null) {
            MRGSLog.vp(TAG + " trackUserProfile, failed: profile cannot be null");

            return;
        }

        final String userId = MRGSUsers.instance().getCurrentUserId();
        if (MRGSStringUtils.isEmpty(userId)) {
            MRGSLog.vp(TAG + " trackUserProfile, failed: user id wasn't set with MRGSUsers");

            return;
        }

        // Writes the id and time into the caller's own profile object, so both remain visible in
        // that object afterwards.
        profile.setUserId(userId);
        profile.setUpdateTime(MRGS.timeUnix());

        try {
            // A JSONException from toJson, for example from a NaN float slot, is caught below, and
            // the profile is not sent.
            final String paramsJson = profile.toJson().toString();

            final MRGSTrackerEvent event = new MRGSTrackerEvent("/event/custom/profile/", paramsJson);
            if (!canSendEvent(event)) return;
            synchronized (events) {
                final String endpoint = TrackerUtils.fixEndpoint(event.endpoint);
                List<MRGSTrackerEvent> eventsList = events.get(endpoint);
                if (eventsList == null) {
                    eventsList = new ArrayList<>();
                    events.put(endpoint, eventsList);
                }
                eventsList.add(event);

                flushIfNeed(eventsList);
            }
        } catch (Exception e) {
            MRGSLog.vp(TAG + " trackUserProfile, failed: " + e);
        }
    }

    /**
     * Locks only the events map, as flush and the track calls do, so no two locks meet in opposite
     * orders.
     * A null list skips the count check and leaves only the 60-second check.
     */
    private void flushIfNeed(@Nullable List<MRGSTrackerEvent> events) {
        synchronized (this.events) {
            // Example: with lastSentTime 1000, an append at time 1059 that brings a list to 19
            // events does not flush. The 20th event, or any append at 1060 or later, does flush,
            // and flush then sends every endpoint's list, not only this one.
            if ((events != null && events.size() >= MAX_SIZE_TO_SENDING)
                    || MRGS.timeUnix() >= lastSentTime + MAX_TIME_TO_SENDING) {

                flush();
            }
        }
    }

}
