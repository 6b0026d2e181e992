/*
 * Holds one tracker event: an endpoint fixed at construction, forty-one optional typed slots
 * (twenty strings, ten integers, ten floats and a level) and a free-form map of extra parameters.
 * Callers fill slots through setters and extras through putParam or putParams. Serialization runs
 * getEventParams, which subclasses extend, and then the extra map, merging both into one
 * JSONObject in toJson. Because extras are written second, an extra with the same key as a typed
 * slot wins in the output. Constructors are package-private, so events are created by this
 * package's classes or by subclasses such as the chat event.
 */
package ru.pelraro.mrgservice.tracker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mrgservice.utils.MRGSStringUtils;

public class MRGSTrackerEvent {

    /**
     * Keys under which getEventParams writes the string slots; because extras are merged after
     * them, putting one of these keys as an extra overrides the matching slot in toJson.
     */
    public static final String PARAM_CUSTOM_STRING_1 = "customString_1";
    public static final String PARAM_CUSTOM_STRING_2 = "customString_2";
    public static final String PARAM_CUSTOM_STRING_3 = "customString_3";
    public static final String PARAM_CUSTOM_STRING_4 = "customString_4";
    public static final String PARAM_CUSTOM_STRING_5 = "customString_5";
    public static final String PARAM_CUSTOM_STRING_6 = "customString_6";
    public static final String PARAM_CUSTOM_STRING_7 = "customString_7";
    public static final String PARAM_CUSTOM_STRING_8 = "customString_8";
    public static final String PARAM_CUSTOM_STRING_9 = "customString_9";
    public static final String PARAM_CUSTOM_STRING_10 = "customString_10";
    public static final String PARAM_CUSTOM_STRING_11 = "customString_11";
    public static final String PARAM_CUSTOM_STRING_12 = "customString_12";
    public static final String PARAM_CUSTOM_STRING_13 = "customString_13";
    public static final String PARAM_CUSTOM_STRING_14 = "customString_14";
    public static final String PARAM_CUSTOM_STRING_15 = "customString_15";
    public static final String PARAM_CUSTOM_STRING_16 = "customString_16";
    public static final String PARAM_CUSTOM_STRING_17 = "customString_17";
    public static final String PARAM_CUSTOM_STRING_18 = "customString_18";
    public static final String PARAM_CUSTOM_STRING_19 = "customString_19";
    public static final String PARAM_CUSTOM_STRING_20 = "customString_20";
    /**
     * Keys for the ten integer slots, written by getEventParams in the same way.
     */
    public static final String PARAM_CUSTOM_INT_1 = "customInt_1";
    public static final String PARAM_CUSTOM_INT_2 = "customInt_2";
    public static final String PARAM_CUSTOM_INT_3 = "customInt_3";
    public static final String PARAM_CUSTOM_INT_4 = "customInt_4";
    public static final String PARAM_CUSTOM_INT_5 = "customInt_5";
    public static final String PARAM_CUSTOM_INT_6 = "customInt_6";
    public static final String PARAM_CUSTOM_INT_7 = "customInt_7";
    public static final String PARAM_CUSTOM_INT_8 = "customInt_8";
    public static final String PARAM_CUSTOM_INT_9 = "customInt_9";
    public static final String PARAM_CUSTOM_INT_10 = "customInt_10";
    /**
     * Keys for the ten float slots; their values reach toJson, where a NaN or infinite float makes
     * putOpt throw JSONException.
     */
    public static final String PARAM_CUSTOM_FLOAT_1 = "customFloat_1";
    public static final String PARAM_CUSTOM_FLOAT_2 = "customFloat_2";
    public static final String PARAM_CUSTOM_FLOAT_3 = "customFloat_3";
    public static final String PARAM_CUSTOM_FLOAT_4 = "customFloat_4";
    public static final String PARAM_CUSTOM_FLOAT_5 = "customFloat_5";
    public static final String PARAM_CUSTOM_FLOAT_6 = "customFloat_6";
    public static final String PARAM_CUSTOM_FLOAT_7 = "customFloat_7";
    public static final String PARAM_CUSTOM_FLOAT_8 = "customFloat_8";
    public static final String PARAM_CUSTOM_FLOAT_9 = "customFloat_9";
    public static final String PARAM_CUSTOM_FLOAT_10 = "customFloat_10";
    /**
     * Key for the level slot, kept apart from the numbered custom integers.
     */
    public static final String PARAM_LEVEL = "level";

    /**
     * Every typed slot is boxed and starts as null, which is how an unset slot differs from an
     * empty string or zero.
     */
    private String customString1;
    private String customString2;
    private String customString3;
    private String customString4;
    private String customString5;
    private String customString6;
    private String customString7;
    private String customString8;
    private String customString9;
    private String customString10;
    private String customString11;
    private String customString12;
    private String customString13;
    private String customString14;
    private String customString15;
    private String customString16;
    private String customString17;
    private String customString18;
    private String customString19;
    private String customString20;

    /**
     * Integer rather than int, so zero stays a value the caller can set, distinct from unset.
     */
    private Integer customInt1;
    private Integer customInt2;
    private Integer customInt3;
    private Integer customInt4;
    private Integer customInt5;
    private Integer customInt6;
    private Integer customInt7;
    private Integer customInt8;
    private Integer customInt9;
    private Integer customInt10;

    /**
     * Float slots follow the same rule: null means unset.
     */
    private Float customFloat1;
    private Float customFloat2;
    private Float customFloat3;
    private Float customFloat4;
    private Float customFloat5;
    private Float customFloat6;
    private Float customFloat7;
    private Float customFloat8;
    private Float customFloat9;
    private Float customFloat10;

    /**
     * Optional level slot, boxed so that an unset level stays null.
     */
    private Integer level;

    /**
     * Package-private and final: set once by the constructor and readable by classes in this
     * package.
     */
    final String endpoint;
    /**
     * Extra parameters merged into toJson after the typed slots; filled by the constructors,
     * putParam, putParams and EventEnrichment, and handed out live by getExtraParams.
     */
    private final Map<String, Object> extraParams = new HashMap<>();

    /**
     * The null is cast to Map so the call picks the Map constructor; an uncast null would match
     * both the String and the Map overloads and not compile.
     */
    MRGSTrackerEvent(@NonNull String endpoint) {
        this(endpoint, (Map<String, Object>) null);
    }

    /**
     * Checks the endpoint before anything else, so no event exists without one, then hands the
     * parameter string to the extra map.
     */
    MRGSTrackerEvent(@NonNull String endpoint, @Nullable String params) {
        // MRGSStringUtils.isEmpty decides which endpoints are rejected; a rejected one ends
        // construction with IllegalArgumentException before any field is set.
        if (MRGSStringUtils.isEmpty(endpoint)) {
            throw new IllegalArgumentException("endpoint can't be null or empty");
        }
        this.endpoint = endpoint;
        // The string goes to the optParams overload that takes a String; how it is read into
        // entries is decided there.
        TrackerUtils.optParams(extraParams, params);
    }

    /**
     * Copies the given entries into the event's own map with putAll, so later changes to the
     * caller's map do not reach the event, while the values themselves are shared.
     */
    MRGSTrackerEvent(@NonNull String endpoint, @Nullable Map<String, Object> params) {
        if (MRGSStringUtils.isEmpty(endpoint)) {
            throw new IllegalArgumentException("endpoint can't be null or empty");
        }
        this.endpoint = endpoint;
        // Skips the copy for a null or empty map, leaving the extras empty.
        if (params != null && !params.isEmpty()) {
            extraParams.putAll(params);
        }
    }

    /**
     * Getters for the typed slots return the stored value, or null when the slot was never set or
     * was set to null.
     */
    @Nullable
    public Float getCustomFloat1() {
        return customFloat1;
    }

    @Nullable
    public Float getCustomFloat10() {
        return customFloat10;
    }

    @Nullable
    public Float getCustomFloat2() {
        return customFloat2;
    }

    @Nullable
    public Float getCustomFloat3() {
        return customFloat3;
    }

    @Nullable
    public Float getCustomFloat4() {
        return customFloat4;
    }

    @Nullable
    public Float getCustomFloat5() {
        return customFloat5;
    }

    @Nullable
    public Float getCustomFloat6() {
        return customFloat6;
    }

    @Nullable
    public Float getCustomFloat7() {
        return customFloat7;
    }

    @Nullable
    public Float getCustomFloat8() {
        return customFloat8;
    }

    @Nullable
    public Float getCustomFloat9() {
        return customFloat9;
    }

    /**
     * Integer getters hand back the boxed value, so callers that unbox the result must handle
     * null.
     */
    @Nullable
    public Integer getCustomInt1() {
        return customInt1;
    }

    @Nullable
    public Integer getCustomInt10() {
        return customInt10;
    }

    @Nullable
    public Integer getCustomInt2() {
        return customInt2;
    }

    @Nullable
    public Integer getCustomInt3() {
        return customInt3;
    }

    @Nullable
    public Integer getCustomInt4() {
        return customInt4;
    }

    @Nullable
    public Integer getCustomInt5() {
        return customInt5;
    }

    @Nullable
    public Integer getCustomInt6() {
        return customInt6;
    }

    @Nullable
    public Integer getCustomInt7() {
        return customInt7;
    }

    @Nullable
    public Integer getCustomInt8() {
        return customInt8;
    }

    @Nullable
    public Integer getCustomInt9() {
        return customInt9;
    }

    /**
     * String getters return the stored reference; an empty string set by the caller comes back
     * empty, not null.
     */
    @Nullable
    public String getCustomString1() {
        return customString1;
    }

    @Nullable
    public String getCustomString10() {
        return customString10;
    }

    @Nullable
    public String getCustomString11() {
        return customString11;
    }

    @Nullable
    public String getCustomString12() {
        return customString12;
    }

    @Nullable
    public String getCustomString13() {
        return customString13;
    }

    @Nullable
    public String getCustomString14() {
        return customString14;
    }

    @Nullable
    public String getCustomString15() {
        return customString15;
    }

    @Nullable
    public String getCustomString16() {
        return customString16;
    }

    @Nullable
    public String getCustomString17() {
        return customString17;
    }

    @Nullable
    public String getCustomString18() {
        return customString18;
    }

    @Nullable
    public String getCustomString19() {
        return customString19;
    }

    @Nullable
    public String getCustomString2() {
        return customString2;
    }

    @Nullable
    public String getCustomString20() {
        return customString20;
    }

    @Nullable
    public String getCustomString3() {
        return customString3;
    }

    @Nullable
    public String getCustomString4() {
        return customString4;
    }

    @Nullable
    public String getCustomString5() {
        return customString5;
    }

    @Nullable
    public String getCustomString6() {
        return customString6;
    }

    @Nullable
    public String getCustomString7() {
        return customString7;
    }

    @Nullable
    public String getCustomString8() {
        return customString8;
    }

    @Nullable
    public String getCustomString9() {
        return customString9;
    }

    /**
     * Builds a fresh map on each call from the forty-one typed slots, so changing the result does
     * not alter the event; the chat subclass overrides it by calling this version and adding its
     * own keys.
     */
    Map<String, Object> getEventParams() {
        final Map<String, Object> params = new HashMap<>();
        // Every slot goes through TrackerUtils.optParam with its matching key, so the handling of
        // null values is decided there for all slots alike.
        TrackerUtils.optParam(params, PARAM_CUSTOM_STRING_1, customString1);
        TrackerUtils.optParam(params, PARAM_CUSTOM_STRING_2, customString2);
        TrackerUtils.optParam(params, PARAM_CUSTOM_STRING_3, customString3);
        TrackerUtils.optParam(params, PARAM_CUSTOM_STRING_4, customString4);
        TrackerUtils.optParam(params, PARAM_CUSTOM_STRING_5, customString5);
        TrackerUtils.optParam(params, PARAM_CUSTOM_STRING_6, customString6);
        TrackerUtils.optParam(params, PARAM_CUSTOM_STRING_7, customString7);
        TrackerUtils.optParam(params, PARAM_CUSTOM_STRING_8, customString8);
        TrackerUtils.optParam(params, PARAM_CUSTOM_STRING_9, customString9);
        TrackerUtils.optParam(params, PARAM_CUSTOM_STRING_10, customString10);
        TrackerUtils.optParam(params, PARAM_CUSTOM_STRING_11, customString11);
        TrackerUtils.optParam(params, PARAM_CUSTOM_STRING_12, customString12);
        TrackerUtils.optParam(params, PARAM_CUSTOM_STRING_13, customString13);
        TrackerUtils.optParam(params, PARAM_CUSTOM_STRING_14, customString14);
        TrackerUtils.optParam(params, PARAM_CUSTOM_STRING_15, customString15);
        TrackerUtils.optParam(params, PARAM_CUSTOM_STRING_16, customString16);
        TrackerUtils.optParam(params, PARAM_CUSTOM_STRING_17, customString17);
        TrackerUtils.optParam(params, PARAM_CUSTOM_STRING_18, customString18);
        TrackerUtils.optParam(params, PARAM_CUSTOM_STRING_19, customString19);
        TrackerUtils.optParam(params, PARAM_CUSTOM_STRING_20, customString20);
        TrackerUtils.optParam(params, PARAM_CUSTOM_INT_1, customInt1);
        TrackerUtils.optParam(params, PARAM_CUSTOM_INT_2, customInt2);
        TrackerUtils.optParam(params, PARAM_CUSTOM_INT_3, customInt3);
        TrackerUtils.optParam(params, PARAM_CUSTOM_INT_4, customInt4);
        TrackerUtils.optParam(params, PARAM_CUSTOM_INT_5, customInt5);
        TrackerUtils.optParam(params, PARAM_CUSTOM_INT_6, customInt6);
        TrackerUtils.optParam(params, PARAM_CUSTOM_INT_7, customInt7);
        TrackerUtils.optParam(params, PARAM_CUSTOM_INT_8, customInt8);
        TrackerUtils.optParam(params, PARAM_CUSTOM_INT_9, customInt9);
        TrackerUtils.optParam(params, PARAM_CUSTOM_INT_10, customInt10);
        TrackerUtils.optParam(params, PARAM_CUSTOM_FLOAT_1, customFloat1);
        TrackerUtils.optParam(params, PARAM_CUSTOM_FLOAT_2, customFloat2);
        TrackerUtils.optParam(params, PARAM_CUSTOM_FLOAT_3, customFloat3);
        TrackerUtils.optParam(params, PARAM_CUSTOM_FLOAT_4, customFloat4);
        TrackerUtils.optParam(params, PARAM_CUSTOM_FLOAT_5, customFloat5);
        TrackerUtils.optParam(params, PARAM_CUSTOM_FLOAT_6, customFloat6);
        TrackerUtils.optParam(params, PARAM_CUSTOM_FLOAT_7, customFloat7);
        TrackerUtils.optParam(params, PARAM_CUSTOM_FLOAT_8, customFloat8);
        TrackerUtils.optParam(params, PARAM_CUSTOM_FLOAT_9, customFloat9);
        TrackerUtils.optParam(params, PARAM_CUSTOM_FLOAT_10, customFloat10);
        TrackerUtils.optParam(params, PARAM_LEVEL, level);
        return params;
    }

    /**
     * Returns the live map, not a copy, so writes through it go straight into the event and into
     * every later toJson.
     */
    @NonNull
    Map<String, Object> getExtraParams() {
        return extraParams;
    }

    /**
     * Returns the level slot, null unless setLevel stored a value.
     */
    @Nullable
    public Integer getLevel() {
        return level;
    }

    /**
     * Adds one extra through the same TrackerUtils.optParam helper used for the typed slots;
     * EventEnrichment uses this to attach device, user and app values.
     */
    public void putParam(@Nullable String name, @Nullable Object param) {
        TrackerUtils.optParam(extraParams, name, param);
    }

    /**
     * Merges a whole map of extras through the Map overload of optParams, the helper whose String
     * overload the second constructor uses.
     */
    public void putParams(@Nullable Map<String, Object> params) {
        TrackerUtils.optParams(extraParams, params);
    }

    /**
     * Setters store the given reference as is; passing null clears the slot, and no range or
     * format check is made.
     */
    public void setCustomFloat1(@Nullable Float customFloat1) {
        this.customFloat1 = customFloat1;
    }

    public void setCustomFloat10(@Nullable Float customFloat10) {
        this.customFloat10 = customFloat10;
    }

    public void setCustomFloat2(@Nullable Float customFloat2) {
        this.customFloat2 = customFloat2;
    }

    public void setCustomFloat3(@Nullable Float customFloat3) {
        this.customFloat3 = customFloat3;
    }

    public void setCustomFloat4(@Nullable Float customFloat4) {
        this.customFloat4 = customFloat4;
    }

    public void setCustomFloat5(@Nullable Float customFloat5) {
        this.customFloat5 = customFloat5;
    }

    public void setCustomFloat6(@Nullable Float customFloat6) {
        this.customFloat6 = customFloat6;
    }

    public void setCustomFloat7(@Nullable Float customFloat7) {
        this.customFloat7 = customFloat7;
    }

    public void setCustomFloat8(@Nullable Float customFloat8) {
        this.customFloat8 = customFloat8;
    }

    public void setCustomFloat9(@Nullable Float customFloat9) {
        this.customFloat9 = customFloat9;
    }

    /**
     * Integer setters accept any value, including zero and negatives; null clears the slot.
     */
    public void setCustomInt1(@Nullable Integer customInt1) {
        this.customInt1 = customInt1;
    }

    public void setCustomInt10(@Nullable Integer customInt10) {
        this.customInt10 = customInt10;
    }

    public void setCustomInt2(@Nullable Integer customInt2) {
        this.customInt2 = customInt2;
    }

    public void setCustomInt3(@Nullable Integer customInt3) {
        this.customInt3 = customInt3;
    }

    public void setCustomInt4(@Nullable Integer customInt4) {
        this.customInt4 = customInt4;
    }

    public void setCustomInt5(@Nullable Integer customInt5) {
        this.customInt5 = customInt5;
    }

    public void setCustomInt6(@Nullable Integer customInt6) {
        this.customInt6 = customInt6;
    }

    public void setCustomInt7(@Nullable Integer customInt7) {
        this.customInt7 = customInt7;
    }

    public void setCustomInt8(@Nullable Integer customInt8) {
        this.customInt8 = customInt8;
    }

    public void setCustomInt9(@Nullable Integer customInt9) {
        this.customInt9 = customInt9;
    }

    /**
     * String setters store the reference unchanged, empty strings included.
     */
    public void setCustomString1(@Nullable String customString1) {
        this.customString1 = customString1;
    }

    public void setCustomString10(@Nullable String customString10) {
        this.customString10 = customString10;
    }

    public void setCustomString11(@Nullable String customString11) {
        this.customString11 = customString11;
    }

    public void setCustomString12(@Nullable String customString12) {
        this.customString12 = customString12;
    }

    public void setCustomString13(@Nullable String customString13) {
        this.customString13 = customString13;
    }

    public void setCustomString14(@Nullable String customString14) {
        this.customString14 = customString14;
    }

    public void setCustomString15(@Nullable String customString15) {
        this.customString15 = customString15;
    }

    public void setCustomString16(@Nullable String customString16) {
        this.customString16 = customString16;
    }

    public void setCustomString17(@Nullable String customString17) {
        this.customString17 = customString17;
    }

    public void setCustomString18(@Nullable String customString18) {
        this.customString18 = customString18;
    }

    public void setCustomString19(@Nullable String customString19) {
        this.customString19 = customString19;
    }

    public void setCustomString2(@Nullable String customString2) {
        this.customString2 = customString2;
    }

    public void setCustomString20(@Nullable String customString20) {
        this.customString20 = customString20;
    }

    public void setCustomString3(@Nullable String customString3) {
        this.customString3 = customString3;
    }

    public void setCustomString4(@Nullable String customString4) {
        this.customString4 = customString4;
    }

    public void setCustomString5(@Nullable String customString5) {
        this.customString5 = customString5;
    }

    public void setCustomString6(@Nullable String customString6) {
        this.customString6 = customString6;
    }

    public void setCustomString7(@Nullable String customString7) {
        this.customString7 = customString7;
    }

    public void setCustomString8(@Nullable String customString8) {
        this.customString8 = customString8;
    }

    public void setCustomString9(@Nullable String customString9) {
        this.customString9 = customString9;
    }

    /**
     * Level accepts any Integer, including zero or negative values; null clears it.
     */
    public void setLevel(@Nullable Integer level) {
        this.level = level;
    }

    /**
     * Serializes by copying typed parameters first and extras second into one JSONObject; putOpt
     * replaces an existing key, so if the typed map holds level 3 and the extras hold level 5, the
     * output carries 5.
     */
    @NonNull
    public JSONObject toJson() throws JSONException {
        final JSONObject json = new JSONObject();
        // getEventParams is called here, so a subclass override supplies the first layer of keys;
        // putOpt skips entries whose value is null and throws JSONException for a NaN or infinite
        // number, which propagates to the caller.
        for (Map.Entry<String, Object> entry : getEventParams().entrySet()) {
            json.putOpt(entry.getKey(), entry.getValue());
        }
        // Extras are written after the typed parameters so that they take precedence on a shared
        // key.
        for (Map.Entry<String, Object> entry : getExtraParams().entrySet()) {
            json.putOpt(entry.getKey(), entry.getValue());
        }
        return json;
    }

    /**
     * Lists every typed slot, the endpoint and the extra map for logging; the prefix stays
     * MRGSTrackerEvent for subclasses too, and the chat message and recipients do not appear
     * because the chat event does not override this method.
     */
    @Override
    @NonNull
    public String toString() {
        return "MRGSTrackerEvent{" +
                "customString1='" + customString1 + '\'' +
                ", customString2='" + customString2 + '\'' +
                ", customString3='" + customString3 + '\'' +
                ", customString4='" + customString4 + '\'' +
                ", customString5='" + customString5 + '\'' +
                ", customString6='" + customString6 + '\'' +
                ", customString7='" + customString7 + '\'' +
                ", customString8='" + customString8 + '\'' +
                ", customString9='" + customString9 + '\'' +
                ", customString10='" + customString10 + '\'' +
                ", customString11='" + customString11 + '\'' +
                ", customString12='" + customString12 + '\'' +
                ", customString13='" + customString13 + '\'' +
                ", customString14='" + customString14 + '\'' +
                ", customString15='" + customString15 + '\'' +
                ", customString16='" + customString16 + '\'' +
                ", customString17='" + customString17 + '\'' +
                ", customString18='" + customString18 + '\'' +
                ", customString19='" + customString19 + '\'' +
                ", customString20='" + customString20 + '\'' +
                ", customInt1=" + customInt1 +
                ", customInt2=" + customInt2 +
                ", customInt3=" + customInt3 +
                ", customInt4=" + customInt4 +
                ", customInt5=" + customInt5 +
                ", customInt6=" + customInt6 +
                ", customInt7=" + customInt7 +
                ", customInt8=" + customInt8 +
                ", customInt9=" + customInt9 +
                ", customInt10=" + customInt10 +
                ", customFloat1=" + customFloat1 +
                ", customFloat2=" + customFloat2 +
                ", customFloat3=" + customFloat3 +
                ", customFloat4=" + customFloat4 +
                ", customFloat5=" + customFloat5 +
                ", customFloat6=" + customFloat6 +
                ", customFloat7=" + customFloat7 +
                ", customFloat8=" + customFloat8 +
                ", customFloat9=" + customFloat9 +
                ", customFloat10=" + customFloat10 +
                ", level=" + level +
                ", endpoint='" + endpoint + '\'' +
                ", extraParams=" + extraParams +
                '}';
    }
}
