/*
 * Keeps showcase data in one private SharedPreferences file. It holds the last loaded roller as a
 * JSON string with its save time, and a history of shown rollers stored as a JSON array of
 * RollerAdsEntity objects. updateStorage stamps a version or migrates the store; readers expect
 * the version 2 array form that the migration produces from version 1 text. saveShowedRollerAds
 * reads the whole history, then merges or appends the roller, trims to twelve entries by evicting
 * the oldest timestamp, and rewrites the array. Every write uses apply.
 */
package ru.pelraro.mrgservice.showcase.internal.data.storage;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mrgservice.MRGSJson;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.showcase.internal.data.RollerAds;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class ShowcaseStorage {

    private static final String TAG = ShowcaseStorage.class.getSimpleName();

    /**
     * This is the upper bound on remembered shown rollers. When twelve are stored and a new id
     * arrives, the entry with the smallest timestamp is evicted first.
     */
    private static final int STORAGE_ROLLER_ADS_SHOWN_MAX_SIZE = 12;

    private static final int STORAGE_CURRENT_VERSION = 2;
    private static final String VERSION_KEY = "version";
    private static final String PREF_NAME = "mrgs.showcase.ads";
    private static final String ROLLER_ADS_KEY = "roller_ads";
    private static final String ROLLER_ADS_SHOWN_KEY = "roller_ads_shown";
    private static final String TIMESTAMP_KEY = "timestamp";

    private final Context context;

    public ShowcaseStorage(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Fetched on each use rather than cached, so every method reads and writes the same named
     * file.
     */
    private SharedPreferences getPrefs() {
        return this.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Removes only the last loaded roller and its save time. The shown history and the version
     * stay.
     */
    public void clearLastLoadedRollerAds() {
        getPrefs().edit()
                .remove(ROLLER_ADS_KEY)
                .remove(TIMESTAMP_KEY)
                .apply();
    }

    /**
     * Acts only when no version is stored. An empty store is left unversioned, so updateStorage
     * can stamp it with the current version without migrating. The non-short-circuit | still runs
     * all three contains calls, giving the same result as ||.
     */
    @VisibleForTesting
    void fixStorageVersion(@NonNull SharedPreferences pref) {
        // Данные без ключа версии считаются хранилищем версии 1
        int ver = pref.getInt(VERSION_KEY, -1);
        if (ver != -1) {
            return;
        }

        if (pref.contains(ROLLER_ADS_KEY)
                | pref.contains(ROLLER_ADS_SHOWN_KEY)
                | pref.contains(TIMESTAMP_KEY)) {
            pref.edit()
                    .putInt(VERSION_KEY, 1)
                    .apply();
        }
    }

    /**
     * Brackets are added around the stored text so that it parses as a JSON array, for example
     * {"id":"a"},{"id":"b"} becomes [{"id":"a"},{"id":"b"}]. A null value is passed to putString,
     * and putString with null removes the key.
     */
    @VisibleForTesting
    void migrationFrom1To2(@NonNull SharedPreferences pref) {
        //Преобразуем данные к JSONArray
        //Пишем новые данные напрямую в ключ версии 2
        String value = pref.getString(ROLLER_ADS_SHOWN_KEY, null);
        if (MRGSStringUtils.isNotEmpty(value)) {
            value = "[" + value + "]";
        }

        pref.edit()
                .putString(ROLLER_ADS_SHOWN_KEY, value)
                .putInt(VERSION_KEY, 2) // Явно пишем сразу в ключ 2 версии, тк здесь идет миграция с ключей в v.1 на to v.2
                .apply();
    }

    /**
     * Chooses migration steps by the last stored version. Only the step from 1 to 2 exists, so any
     * version below 2 runs it.
     */
    @VisibleForTesting
    void onMigration(@NonNull SharedPreferences pref, int lastVersion) {
        // Ключ версии (VERSION_KEY) обозначает текущую актуальную версию хранилища
        if (lastVersion < 2) {
            migrationFrom1To2(pref);
        }
    }

    /**
     * Returns an empty list when no history is stored or the text is not a JSON array. Entries
     * that fail to parse are logged and dropped, and they disappear from storage on the next save,
     * which rewrites the whole list.
     */
    @VisibleForTesting
    @NonNull
    List<RollerAdsEntity> readAllShowedRollers() {
        List<RollerAdsEntity> loaded = new ArrayList<>();
        SharedPreferences pref = getPrefs();
        String json = (pref.getString(ROLLER_ADS_SHOWN_KEY, null));
        if (json == null) {
            return loaded;
        }

        JSONArray arr = null;
        try {
            arr = new JSONArray(json);
        } catch (JSONException exception) {
            MRGSLog.error(TAG + " readAllRollers, failed read roller", exception);
        }

        if (arr == null) {
            return loaded;
        }

        for (int i = 0; i < arr.length(); i++) {
            try {
                loaded.add(RollerAdsEntity.fromJson(arr.getJSONObject(i)));
            } catch (JSONException exception) {
                MRGSLog.error(TAG + " readAllRollers, failed parse roller", exception);
            }
        }
        return loaded;
    }

    /**
     * Reads the last loaded roller through MRGSJson and MRGSMap, which is a different format path
     * from the shown history. Returns null when nothing is stored.
     */
    @Nullable
    public RollerAds readLastLoadedRollerAds() {
        String rollerJsonString = getPrefs().getString(ROLLER_ADS_KEY, null);
        if (rollerJsonString != null) {
            MRGSMap rollerMRGMap = MRGSJson.mapWithString(rollerJsonString);
            return RollerAds.fromMRGSMap(rollerMRGMap);
        } else {
            return null;
        }
    }

    /**
     * Returns the first history entry whose id matches, after a linear search. The "[]" default
     * makes a missing history behave like an empty one. Returns null for an empty id, an
     * unparsable history, no match, or a match that fails to convert; entries without a readable
     * id are logged and skipped.
     */
    @Nullable
    public RollerAds readShowedRollerAds(@NonNull String rollerId) {
        RollerAds showedRoller = null;

        if (MRGSStringUtils.isEmpty(rollerId)) {
            return null;
        }

        String rolls = getPrefs().getString(ROLLER_ADS_SHOWN_KEY, "[]");
        JSONArray arr = null;
        try {
            arr = new JSONArray(rolls);
        } catch (JSONException exception) {
            MRGSLog.error(TAG + " readShownRollerAds, failed read history", exception);
        }

        if (arr == null || arr.length() == 0) {
            return null;
        }

        JSONObject rollerToRead = null;
        for (int i = 0; i < arr.length(); i++) {
            try {
                JSONObject curentRoller = arr.getJSONObject(i);
                if ((curentRoller.getString(RollerAdsEntity.J_ID)).equals(rollerId)) {
                    rollerToRead = curentRoller;
                    break;
                }
            } catch (JSONException exception) {
                MRGSLog.error(TAG + " readShownRollerAds, failed read roller", exception);
            }
        }

        if (rollerToRead == null) {
            return null;
        }

        RollerAdsEntity rollerAdsEntity = null;

        try {
            rollerAdsEntity = RollerAdsEntity.fromJson(rollerToRead);
        } catch (JSONException exception) {
            MRGSLog.error(TAG + " readShownRollerAds, failed parse roller", exception);
        }

        if (rollerAdsEntity != null) {
            showedRoller = RollerAds.fromRollerAdsEntity(rollerAdsEntity);
        }

        return showedRoller;
    }

    /**
     * This is the save time in milliseconds of the last loaded roller, or 0 if none was saved or
     * it was cleared.
     */
    public long readTimestamp() {
        return getPrefs().getLong(TIMESTAMP_KEY, 0);
    }

    /**
     * Picks the entry with the smallest timestamp and keeps the first one found on ties, so
     * timestamps 300, 100, 100 remove the second entry. RollerAdsEntity does not override equals,
     * so List.remove removes that exact instance. An empty list is left unchanged.
     */
    @VisibleForTesting
    void removeOneOldestRoller(@NonNull List<RollerAdsEntity> rollerAdsEntityList) {
        RollerAdsEntity oldestRoller = null;
        for (RollerAdsEntity roller : rollerAdsEntityList) {
            if (oldestRoller == null) {
                oldestRoller = roller;
            } else if (oldestRoller.getTimestamp() > roller.getTimestamp()) {
                oldestRoller = roller;
            }
        }

        if (oldestRoller != null) {
            rollerAdsEntityList.remove(oldestRoller);
        }
    }

    /**
     * Clears every key, including the version, so the next updateStorage treats the file as new
     * and stamps the current version.
     */
    public void reset() {
        getPrefs().edit().clear().apply();
    }

    /**
     * Stores the current time in milliseconds next to the roller, and readTimestamp later returns
     * that time.
     */
    public void saveLastLoadedRollerAds(@NonNull RollerAds rollerAds) {
        MRGSMap loadedRollerMap = rollerAds.toMRGSMap();
        getPrefs().edit()
                .putString(ROLLER_ADS_KEY, loadedRollerMap.asJsonString())
                .putLong(TIMESTAMP_KEY, System.currentTimeMillis())
                .apply();
    }

    public void saveShowedRollerAds(@Nullable RollerAds rollerAds) {
        // Rollers without an id are ignored, because history entries are matched by id.
        if (rollerAds == null || MRGSStringUtils.isEmpty(rollerAds.getId())) {
            return;
        }

        RollerAdsEntity newRollerAdsEntity = RollerAdsEntity.fromRollerAds(rollerAds);
        List<RollerAdsEntity> previousRollerAdsEntityList = readAllShowedRollers();
        RollerAdsEntity previousMathedRoller = null;

        // Only the first entry with the same id is updated.
        for (RollerAdsEntity showedRoller : previousRollerAdsEntityList) {
            if (newRollerAdsEntity.getId().equals(showedRoller.getId())) {
                previousMathedRoller = showedRoller;
                break;
            }
        }

        if (previousMathedRoller == null) {
            // When a new id arrives at twelve entries, one is evicted before the append, so a full
            // history stays at twelve.
            if (previousRollerAdsEntityList.size() >= STORAGE_ROLLER_ADS_SHOWN_MAX_SIZE) {
                removeOneOldestRoller(previousRollerAdsEntityList);
            }

            newRollerAdsEntity.setTimestamp(System.currentTimeMillis());
            previousRollerAdsEntityList.add(newRollerAdsEntity);

        } else {
            // A repeat showing merges the campaigns into the stored set and refreshes the
            // timestamp, which makes this entry the last candidate for eviction.
            previousMathedRoller.addCampaigns(newRollerAdsEntity.getCampaigns());
            previousMathedRoller.setTimestamp(System.currentTimeMillis());
        }

        // The whole history is serialized again. An entry whose toJson fails is logged and is left
        // out of the stored array.
        JSONArray rollerHistoryAfter = new JSONArray();
        for (RollerAdsEntity toWrite : previousRollerAdsEntityList) {
            try {
                rollerHistoryAfter.put(toWrite.toJson());
            } catch (JSONException exception) {
                MRGSLog.error(TAG + " saveShownRollerAds, failed read roller", exception);
            }
        }

        getPrefs().edit()
                .putString(ROLLER_ADS_SHOWN_KEY, rollerHistoryAfter.toString())
                .apply();
    }


    /**
     * After fixStorageVersion, -1 means the store held none of the data keys, so it is stamped
     * with the current version and not migrated. A version 1 store is migrated and a current one
     * is left alone. apply updates the in-memory preferences at once, so the getInt here already
     * sees the 1 written by fixStorageVersion.
     */
    public void updateStorage() {
        SharedPreferences pref = getPrefs();
        fixStorageVersion(pref);
        int version = pref.getInt(VERSION_KEY, -1);

        if (version != -1) {
            if (version < STORAGE_CURRENT_VERSION) {
                onMigration(pref, version);
            }
        } else {
            pref.edit()
                    .putInt(VERSION_KEY, STORAGE_CURRENT_VERSION)
                    .apply();
        }
    }
}
