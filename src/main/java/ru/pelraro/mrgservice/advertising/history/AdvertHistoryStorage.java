/*
 * Persists the advert history as one JSON array string under a single key in a private
 * SharedPreferences file. read parses that string back into items through
 * AdvertHistoryItem.fromMRGSMap. write serializes items through toMRGSMap and replaces the
 * previous value.
 */
package ru.pelraro.mrgservice.advertising.history;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mrgservice.MRGSJson;
import ru.pelraro.mrgservice.MRGSList;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;

import static androidx.annotation.RestrictTo.Scope.LIBRARY;

@RestrictTo(LIBRARY)
public class AdvertHistoryStorage implements HistoryStorage<List<AdvertHistoryItem>> {
  @NonNull private final Context context;
  private static final String PREF_NAME = "piligrim.history";
  private static final String SHOWED_ADVERTS_KEY = "showed_adverts";

  public AdvertHistoryStorage(@NonNull Context context) {
    this.context = context;
  }

  @NonNull
  private SharedPreferences pref() {
    // Looks the preferences up on each call instead of caching them.
    return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
  }

  @Override
  @NonNull
  public List<AdvertHistoryItem> read() {
    List<AdvertHistoryItem> result = new ArrayList<>();
    String json = pref().getString(SHOWED_ADVERTS_KEY, "");

    // A missing or empty value gives an empty list, so a first run restores nothing.
    if (MRGSStringUtils.isEmpty(json)) return result;

    ArrayList list = MRGSJson.listWithString(json);
    // A null parse result also gives an empty list. Each element is cast to MRGSMap, and any other
    // element type throws ClassCastException.
    if (list != null) {
      for (MRGSMap map : (ArrayList<MRGSMap>) list) {
        result.add(AdvertHistoryItem.fromMRGSMap(map));
      }
    }
    return result;
  }

  @Override
  public void write(@NonNull List<AdvertHistoryItem> data) {
    MRGSList jsonHistory = new MRGSList(data.size());
    for(AdvertHistoryItem historyItem : data) {
      jsonHistory.add(historyItem.toMRGSMap());
    }
    // apply() replaces the stored string and commits asynchronously.
    pref().edit().putString(SHOWED_ADVERTS_KEY, MRGSJson.stringWithList(jsonHistory)).apply();
  }
}
