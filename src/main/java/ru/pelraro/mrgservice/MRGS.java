package ru.pelraro.mrgservice;

import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import ru.pelraro.mrgservice.utils.MRGSStreamUtils;

/**
 * Common helpers: time, hashes, the stored files' encoding, HTTP forms, ids and user defaults.
 */
public final class MRGS {
    private static final String USER_DEFAULTS = "mrgs_user_defaults";
    private static final String SESSION_ID = UUID.randomUUID().toString();
    private static final Random RANDOM = new Random();

    private MRGS() {
    }

    /**
     * The current unix time in seconds.
     */
    public static int timeUnix() {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    public static String md5(String value) {
        return toHex(digest().digest(value.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * The md5 of the file's content, or null when it can not be read.
     */
    @Nullable
    public static String md5File(String path) {
        InputStream input = null;
        try {
            input = new FileInputStream(new File(path));
            MessageDigest digest = digest();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            return toHex(digest.digest());
        } catch (IOException e) {
            return null;
        } finally {
            MRGSStreamUtils.closeSilently(input);
        }
    }

    public static boolean isMd5Hash(String value) {
        return value != null && value.matches("[0-9a-fA-F]{32}");
    }

    /**
     * Encodes data with the key (each byte combined with the key's byte at the same place, the
     * key repeated); decode undoes it.
     */
    @Nullable
    public static byte[] encode(byte[] data, byte[] key) {
        if (data == null || key == null || key.length == 0) {
            return null;
        }
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return result;
    }

    @Nullable
    public static byte[] decode(byte[] data, byte[] key) {
        return encode(data, key);
    }

    /**
     * The same as decode(data, key); the flag is not used.
     */
    @Nullable
    public static byte[] decode(byte[] data, byte[] key, boolean unused) {
        return decode(data, key);
    }

    /**
     * The map as an URL-encoded form, "key=value&key=value".
     *
     * @param charset the charset of the encoding, UTF-8 when null
     */
    public static String formatForHTTP(Map<Object, Object> params, @Nullable String charset) {
        String encoding = charset != null ? charset : "UTF-8";
        StringBuilder result = new StringBuilder();
        try {
            for (Map.Entry<Object, Object> entry : params.entrySet()) {
                if (result.length() > 0) {
                    result.append('&');
                }
                result.append(URLEncoder.encode(String.valueOf(entry.getKey()), encoding))
                        .append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), encoding));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
        return result.toString();
    }

    public static String generateUniqueId() {
        return UUID.randomUUID().toString();
    }

    /**
     * A random number from min (included) to max (excluded).
     */
    public static int random(int min, int max) {
        return min + RANDOM.nextInt(max - min);
    }

    /**
     * The id of this run of the game.
     */
    public static String getSessionId() {
        return SESSION_ID;
    }

    public static String getUserDefaults(String key, String defaultValue) {
        return userDefaults().getString(key, defaultValue);
    }

    public static void setUserDefaults(String key, String value) {
        userDefaults().edit().putString(key, value).apply();
    }

    private static SharedPreferences userDefaults() {
        return MRGService.getSharedPreferences(USER_DEFAULTS);
    }

    private static MessageDigest digest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder result = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            result.append(String.format("%02x", b));
        }
        return result.toString();
    }
}
