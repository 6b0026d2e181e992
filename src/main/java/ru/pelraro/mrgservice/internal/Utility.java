/*
 * Static helpers for the authentication flow. They build https URIs from bundles, encode and
 * decode URL parts, and parse redirect URIs whose query and fragment carry results into a Bundle.
 * They also check whether any installed browser offers a custom-tabs service, and turn a MRGSMap
 * of profile fields into an MRGSUser with a Graph picture URL. The helpers share no state;
 * parseResponseUri builds on parseUrlQueryString, and parseUserInfo builds on getAvatarUrl.
 */
package ru.pelraro.mrgservice.internal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSUser;
import ru.pelraro.mrgservice.authentication.MRGSAuthenticationNetwork;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class Utility {
    private static final String[] CHROME_PACKAGES = new String[]{"com.android.chrome", "com.chrome.beta", "com.chrome.dev"};

    private static final String UTF8 = "UTF-8";
    /**
     * Matches a key made of word characters followed by one bracketed digit, such as ids[3], and
     * group 1 is the base name. A key such as ids[12] does not match and is kept as a plain
     * string.
     */
    private static final Pattern arrayPattern = Pattern.compile("(\\w+)(\\[\\d\\])");

    /**
     * Only String values in parameters become query parameters; values of other types are skipped.
     * A null bundle gives a URI with no query.
     */
    public static Uri buildUri(String authority, String path, Bundle parameters) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https");
        builder.authority(authority);
        builder.path(path);
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                Object value = parameters.get(key);
                if (value instanceof String) {
                    builder.appendQueryParameter(key, (String) value);
                }
            }
        }
        return builder.build();
    }

    /**
     * On UnsupportedEncodingException the stack trace is printed and the input is returned
     * unchanged; encodeUrl below does the same. Both use form encoding, so a space becomes '+' and
     * '+' decodes back to a space.
     */
    public static String decodeUrl(String s) {
        try {
            return URLDecoder.decode(s, UTF8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return s;
    }

    public static String encodeUrl(String s) {
        try {
            return URLEncoder.encode(s, UTF8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return s;
    }

    public static String getActionViewUrl(String socialAppId) {
        return "fbconnect://cct." + socialAppId;
    }

    public static String getAvatarUrl(String userId, boolean isFb) {
        return Utility.getAvatarUrl(userId, 0, 0, isFb);
    }

    /**
     * Returns 0 for a null bundle, a missing key, a String that does not parse as a long, or any
     * other stored type. For example the String "42" gives 42, "4x" gives 0, and an Integer 42
     * also gives 0 because only Long is accepted.
     */
    public static long getBundleLong(Bundle bundle, String key) {
        if (bundle == null) {
            return 0;
        } else {
            Object o = bundle.get(key);
            if (o instanceof Long) {
                return (Long) o;
            } else if (o instanceof String) {
                try {
                    return Long.parseLong((String) o);
                }
                catch (NumberFormatException e) {
                    return 0;
                }
            } else {
                return 0;
            }
        }

    }

    public static String getRedirectUrl(String socialAppId) {
        return "fb" + socialAppId + "://authorize";
    }

    /**
     * First lists the activities that can view an http URI from a browsable context. For each one
     * it then checks whether that package resolves a service for the custom-tabs action. Returns
     * true if at least one package passed that check.
     */
    public static boolean isCustomTabSupported(@NonNull Context context) {
        MRGSLog.function();
        PackageManager pm = context.getPackageManager();
        Intent activityIntent =
                new Intent()
                        .setAction(Intent.ACTION_VIEW)
                        .addCategory(Intent.CATEGORY_BROWSABLE)
                        .setData(Uri.fromParts("http", "", null));
        List<ResolveInfo> webBrowserList = pm.queryIntentActivities(activityIntent, 0);
        List<ResolveInfo> customTabBrowserList = new ArrayList<>();

        for (ResolveInfo info : webBrowserList) {
            Intent serviceIntent = new Intent();
            serviceIntent.setAction("android.support.customtabs.action.CustomTabsService");
            serviceIntent.setPackage(info.activityInfo.packageName);
            if (pm.resolveService(serviceIntent, 0) != null) {
                MRGSLog.vp("MRGSAuthentication" + " found an application supported custom tabs " + info.activityInfo.packageName);
                customTabBrowserList.add(info);
            }
        }
        MRGSLog.vp("MRGSAuthentication" + " total found applications: " + customTabBrowserList.size());
        return !customTabBrowserList.isEmpty();
    }

    public static Bundle parseResponseUri(String url) {
        Uri u = Uri.parse(url);
        Bundle b = parseUrlQueryString(u.getEncodedQuery());
        b.putAll(parseUrlQueryString(u.getEncodedFragment()));
        return b;
    }

    public static Bundle parseUrlQueryString(String query) {
        Bundle params = new Bundle();
        if (!MRGSStringUtils.isEmpty(query)) {
            String array[] = query.split("&");
            HashMap<String, ArrayList<String>> arrayParams = new HashMap<>();
            for (String parameter : array) {
                // Each part splits on '='. A part with exactly two pieces is a key/value pair, and
                // a part with one piece ("flag" or "flag=") becomes a key with an empty value. A
                // part with more pieces, such as a value holding a raw '=', is dropped.
                String v[] = parameter.split("=");

                try {
                    if (v.length == 2) {
                        String key = URLDecoder.decode(v[0], UTF8);
                        String value = URLDecoder.decode(v[1], UTF8);

                        Matcher matcher = arrayPattern.matcher(key);
                        // Indexed keys are gathered into one list per base name in the order they
                        // appear, not by their digit, so ids[1]=7&ids[0]=5 gives ids = [7, 5].
                        if (matcher.matches()) {
                            String arrayMame = matcher.group(1);
                            ArrayList<String> arrayBundle = arrayParams.get(arrayMame);
                            if (arrayBundle == null) {
                                arrayBundle = new ArrayList<>();
                            }
                            arrayBundle.add(value);
                            arrayParams.put(arrayMame, arrayBundle);
                        } else {
                            params.putString(key, value);
                        }
                    } else if (v.length == 1) {
                        params.putString(URLDecoder.decode(v[0], UTF8), "");
                    }
                } catch (UnsupportedEncodingException e) {
                    MRGSLog.error(e);
                }
            }
            // The lists are written after all plain keys, so a list replaces a plain value stored
            // under the same base name.
            if (!arrayParams.isEmpty()) {
                for (Map.Entry<String, ArrayList<String>> entry : arrayParams.entrySet()) {
                    params.putStringArrayList(entry.getKey(), entry.getValue());
                }
            }
        }
        return params;
    }

    /**
     * The user is always tagged with the Facebook network, and missing fields become empty
     * strings. isFb only chooses the avatar host.
     */
    public static MRGSUser parseUserInfo(MRGSMap info, boolean isFb) {
        MRGSUser user = new MRGSUser(MRGSAuthenticationNetwork.MRGSAuthenticationNetworkFacebook);
        user.setId((String) info.get("id", ""));
        user.setName("", (String) info.get("name", ""), (String) info.get("first_name", ""), (String) info.get("last_name", ""), (String) info.get("middle_name", ""));
        user.setBirthDate((String) info.get("birthday", ""));
        user.setGender((String) info.get("gender", ""));

        user.setAvatar(Utility.getAvatarUrl(user.userId(), isFb));

        return user;
    }

    public static String getAvatarUrl(String userId, int width, int height, boolean isFb) {
        String url;

        if (isFb) {
            url = "https://graph.fb.gg";
        } else {
            url = "https://graph.facebook.com";
        }

        if (width == 0 && height == 0) {
            return String.format(Locale.US, "%s/%s/%s/picture", url, "v11.0", userId);
        } else {
            return String.format(Locale.US, "%s/%s/%s/picture?width=%d&height=%d", url, "v11.0", userId, width, height);
        }
    }
}
