/*
 * Saves and restores a list of HttpRequest objects in one file under the app's writable path.
 * write turns each request into JSON with ApiUtils.toJson, encodes the array text with MRGS.encode
 * and writes the file; read reverses these steps with MRGS.decode and ApiUtils.fromJson. Both
 * methods are synchronized on the instance, so a read and a write on one object never interleave.
 */
package ru.pelraro.mrgservice.internal.api;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import ru.pelraro.mrgservice.MRGS;
import ru.pelraro.mrgservice.MRGSFileManager;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class RequestStorage {
    private static final String FILE_NAME = "request_buf.buf";
    public static final int[] ENCRIPT_BUFFER = {0, 0, 0, 0, 0, 0, 0, 0};

    // Builds the key by XOR-ing each code with its index plus 39
    @NonNull
    private String encryptString(int[] codes){
        String result = "";
        for (int i = 0; i< codes.length; i++) {
            int c = (int) codes[i];
            result += (char)(c^i+39);
        }
        return result;
    }

    @NonNull
    synchronized public List<HttpRequest> read() {
        List<HttpRequest> datas = new ArrayList<>();

        // If readFile returns null, nothing is parsed and the empty list is returned.
        byte[] buffer = MRGSFileManager.readFile(MRGSFileManager.getWritableAppPath() + FILE_NAME);
        if (buffer != null) {
            String jsonStr;
            // Read and write derive the key from the same array, so the key here matches the one
            // used to encode.
            byte[] bJson = MRGS.decode(buffer, encryptString(ENCRIPT_BUFFER).getBytes());
            if (bJson != null) {
                try {
                    jsonStr = new String(bJson, Charset.forName("utf-8"));
                    JSONArray jsonArray = new JSONArray(jsonStr);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            // Each entry has its own try, so one malformed request is logged and
                            // dropped while the rest are kept.
                            HttpRequest data = ApiUtils.fromJson(jsonArray.getJSONObject(i));
                            datas.add(data);
                        } catch (Exception e) {
                            Log.e("MRGService", e.getMessage(), e);
                        }
                    }
                } catch (Exception e) {
                    Log.e("MRGService", e.getMessage(), e);
                }
            }
        }
        return datas;
    }

    synchronized public void write(@NonNull List<HttpRequest> datas) throws IOException {
        JSONArray jsonArray = new JSONArray();
        for (HttpRequest data : datas) {
            try {
                // Requests that fail to serialize are logged and left out, so the file can hold
                // fewer entries than datas.
                jsonArray.put(ApiUtils.toJson(data));
            } catch (JSONException e) {
                Log.e("MRGService", e.getMessage(), e);
            }
        }

        byte[] buffer = MRGS.encode(jsonArray.toString().getBytes(), encryptString(ENCRIPT_BUFFER).getBytes());
        MRGSFileManager.writeFile(buffer, MRGSFileManager.getWritableAppPath() + FILE_NAME);
    }
}
