/*
 * Saves the list of HistoryItems as one JSON string in a private SharedPreferences file. MRGSJson
 * converts between that text and lists of MRGSMap. write replaces the whole stored list each time,
 * and read rebuilds the items in stored order.
 */
package ru.pelraro.mrgservice.showcase.internal.history;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mrgservice.MRGSJson;
import ru.pelraro.mrgservice.MRGSList;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;

@RestrictTo(RestrictTo.Scope.LIBRARY)
class HistoryStorage implements Storage<List<HistoryItem>> {

    private static final String PREF_NAME = "mrgs.showcase.history";
    private static final String SHOWED_ADVERTS_KEY = "showed_adverts";
    @NonNull
    private final Context context;

    public HistoryStorage(@NonNull final Context context) {
        this.context = context;
    }

    @NonNull
    private SharedPreferences pref() {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    @NonNull
    @Override
    public List<HistoryItem> read() {
        List<HistoryItem> historyItems = new ArrayList<>();
        // A missing key reads as the default and returns an empty list without parsing.
        String advertJson = pref().getString(SHOWED_ADVERTS_KEY, "");
        if (MRGSStringUtils.isEmpty(advertJson)) {
            return historyItems;
        }
        // A null result from MRGSJson is treated as no history. Each element is cast to MRGSMap,
        // so a stored element of another type throws ClassCastException.
        ArrayList seenAdverts = MRGSJson.listWithString(advertJson);
        if (seenAdverts != null) {
            for (Object map : seenAdverts) {
                historyItems.add(HistoryItem.fromMRGSMap((MRGSMap) map));
            }
        }
        return historyItems;
    }

    @Override
    public void write(@NonNull List<HistoryItem> value) {
        // Each item becomes the map that HistoryItem.fromMRGSMap reads back. apply makes the new
        // string visible in memory at once and writes it to disk later.
        MRGSList historyItems = new MRGSList(value.size());
        for (HistoryItem advert : value) {
            historyItems.add(advert.toMRGSMap());
        }
        pref().edit()
                .putString(SHOWED_ADVERTS_KEY, MRGSJson.stringWithList(historyItems))
                .apply();
    }
}
