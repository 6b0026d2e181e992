/*
 * Keeps COPPA state in the service's shared preferences named "mrgscoppa": the list of pending
 * parent emails as one JSON array string, and one accepted marker. readEmails and writeEmails
 * convert between that string and Email objects, each element holding email, token and timestamp;
 * clearEmails drops the list. The marker holds "adult" or "email", and only "adult" makes
 * isAdultUser true, which CoppaIml uses to skip the flow.
 */
package ru.pelraro.mrgservice.coppa.internal;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGService;

/**
 * Keeps the parents' emails awaiting consent and who accepted: the user as an adult, or a parent
 * by email.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class CoppaStorage {

    private static final String PREFS_NAME = "mrgscoppa";
    private static final String KEY_EMAILS = "emails";
    private static final String KEY_ACCEPTED = "accepted";
    private static final String ACCEPTED_ADULT = "adult";
    private static final String ACCEPTED_EMAIL = "email";
    private static final String J_EMAIL = "email";
    private static final String J_TOKEN = "token";
    private static final String J_TIMESTAMP = "timestamp";

    private final SharedPreferences prefs;

    CoppaStorage(@NonNull Context context) {
        this.prefs = MRGService.getSharedPreferences(context, PREFS_NAME);
    }

    /**
     * A new list each call, so callers may change it.
     */
    @NonNull
    public List<Email> readEmails() {
        final List<Email> emails = new ArrayList<Email>();
        try {
            // A missing key reads as an empty array, so a first run gives an empty list.
            final JSONArray array = new JSONArray(prefs.getString(KEY_EMAILS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                final JSONObject item = array.getJSONObject(i);
                emails.add(new Email(item.getString(J_EMAIL), item.getString(J_TOKEN), item.getLong(J_TIMESTAMP)));
            }
        } catch (JSONException e) {
            // A malformed string or element stops the loop; the emails read before it are still
            // returned.
            MRGSLog.error("MRGSCOPPA cannot read emails", e);
        }
        return emails;
    }

    public void writeEmails(@NonNull List<Email> emails) {
        final JSONArray array = new JSONArray();
        try {
            for (Email email : emails) {
                array.put(new JSONObject()
                        .put(J_EMAIL, email.getEmail())
                        .put(J_TOKEN, email.getToken())
                        .put(J_TIMESTAMP, email.getTimestamp()));
            }
        } catch (JSONException e) {
            MRGSLog.error("MRGSCOPPA cannot write emails", e);
        }
        // apply writes asynchronously, and the new array replaces the whole stored list.
        prefs.edit().putString(KEY_EMAILS, array.toString()).apply();
    }

    public void clearEmails() {
        prefs.edit().remove(KEY_EMAILS).apply();
    }

    public void trackAcceptedEmail() {
        // Each track call overwrites the other, so the last acceptance wins.
        prefs.edit().putString(KEY_ACCEPTED, ACCEPTED_EMAIL).apply();
    }

    public void trackAcceptedAdultUser() {
        prefs.edit().putString(KEY_ACCEPTED, ACCEPTED_ADULT).apply();
    }

    public boolean isAdultUser() {
        // The marker is null before any acceptance, which counts as not adult.
        return ACCEPTED_ADULT.equals(prefs.getString(KEY_ACCEPTED, null));
    }
}
