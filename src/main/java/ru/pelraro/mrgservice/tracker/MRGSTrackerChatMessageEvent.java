/*
 * Models a chat-message tracking event with its own fixed endpoint, holding the message text and a
 * list of recipients. When the base class builds its typed parameter map, this subclass adds the
 * event name, the message and a JSON array made from each recipient's JSON object, so the base
 * toJson picks these up with no further code here. Recipient keeps its identifiers directly inside
 * one JSONObject, which serves both as storage for its getters and setters and as its serialized
 * form.
 */
package ru.pelraro.mrgservice.tracker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mrgservice.MRGSLog;

public class MRGSTrackerChatMessageEvent extends MRGSTrackerEvent {

    private final String message;
    private final List<Recipient> recipients;

    public String getMessage() {
        return message;
    }

    /**
     * Returns the list given to the constructor itself, so changes the caller makes to that list
     * after construction show up in the next serialization.
     */
    public List<Recipient> getRecipients() {
        return recipients;
    }

    /**
     * Uses the immutable empty list, so this event sends an empty recipients array.
     */
    public MRGSTrackerChatMessageEvent(@NonNull String message) {
        this(message, Collections.<Recipient>emptyList());
    }

    /**
     * Passes the fixed chat endpoint to the base constructor, so every chat event carries the same
     * endpoint and the base endpoint check always passes.
     */
    public MRGSTrackerChatMessageEvent(@NonNull String message, @NonNull List<Recipient> recipients) {
        super(DEFAULT_ENDPOINT);
        this.message = message;
        this.recipients = recipients;
    }

    @Override
    Map<String, Object> getEventParams() {
        // Starts from the base map holding the custom slots and level, then layers the chat keys
        // on top.
        final Map<String, Object> params = super.getEventParams();
        TrackerUtils.optParam(params, PARAM_EVENT_NAME, DEFAULT_EVENT_NAME);
        TrackerUtils.optParam(params, PARAM_MESSAGE, message);
        final JSONArray arr = new JSONArray();
        // A null list yields an empty array here instead of a NullPointerException.
        if (recipients != null) {
            for (Recipient item : recipients) {
                arr.put(item.toJson());
            }
        }
        // Put directly rather than through optParam, so the recipients key is present even when
        // the array is empty.
        params.put(PARAM_RECIPIENTS, arr);
        return params;
    }

    public static class Recipient {

        public static final String PARAM_USER_ID = "userId";
        public static final String PARAM_MY_GAMES_USER_ID = "myGamesUserId";
        public static final String PARAM_IDFA = "idfa";
        public static final String PARAM_IDFV = "idfv";
        public static final String PARAM_DEVICE_ID = "deviceId";

        /**
         * The only state of a recipient; each accessor reads or writes one key in it.
         */
        private final JSONObject params = new JSONObject();

        public Recipient(@NonNull String userId) {
            try {
                params.putOpt(PARAM_USER_ID, userId);
            } catch (JSONException e) {
                MRGSLog.error(e);
            }
        }

        /**
         * optString returns an empty string when the key is absent, which is why these getters are
         * non-null.
         */
        @NonNull
        public String getDeviceId() {
            return params.optString(PARAM_DEVICE_ID);
        }

        @NonNull
        public String getIdfa() {
            return params.optString(PARAM_IDFA);
        }

        @NonNull
        public String getIdfv() {
            return params.optString(PARAM_IDFV);
        }

        @NonNull
        public String getMyGamesUserId() {
            return params.optString(PARAM_MY_GAMES_USER_ID);
        }

        @NonNull
        public String getUserId() {
            return params.optString(PARAM_USER_ID);
        }

        /**
         * putOpt ignores a null value, so passing null leaves any earlier device id in place
         * instead of removing it; the same holds for the other setters, and errors are logged, not
         * thrown.
         */
        public void setDeviceId(@Nullable String deviceId) {
            try {
                params.putOpt(PARAM_DEVICE_ID, deviceId);
            } catch (JSONException e) {
                MRGSLog.error(e);
            }
        }

        public void setIdfa(@Nullable String idfa) {
            try {
                params.putOpt(PARAM_IDFA, idfa);
            } catch (JSONException e) {
                MRGSLog.error(e);
            }
        }

        public void setIdfv(@Nullable String idfv) {
            try {
                params.putOpt(PARAM_IDFV, idfv);
            } catch (JSONException e) {
                MRGSLog.error(e);
            }
        }

        public void setMyGamesUserId(@Nullable String myGamesUserId) {
            try {
                params.putOpt(PARAM_MY_GAMES_USER_ID, myGamesUserId);
            } catch (JSONException e) {
                MRGSLog.error(e);
            }
        }

        public void setUserId(@NonNull String userId) {
            try {
                params.putOpt(PARAM_USER_ID, userId);
            } catch (JSONException e) {
                MRGSLog.error(e);
            }
        }

        /**
         * Returns the stored object itself, not a copy, so later setter calls also change every
         * array it was already put into.
         */
        @NonNull
        public JSONObject toJson() {
            return params;
        }
    }

    private static final String DEFAULT_ENDPOINT = "/event/chat/add/";
    private static final String DEFAULT_EVENT_NAME = "chat";
    private static final String PARAM_EVENT_NAME = "eventName";
    public static final String PARAM_MESSAGE = "message";
    public static final String PARAM_RECIPIENTS = "recipients";
}
