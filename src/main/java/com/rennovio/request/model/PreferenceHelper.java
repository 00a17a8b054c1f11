/*
 * Stores app settings as Gson JSON strings in one private SharedPreferences file, either as plain
 * text or through SecureStorageHelper, which writes to that same file. Save methods serialize any
 * object with toJson; reads parse back with fromJson into a given class or list type, giving null
 * for single values or an empty list for lists when the key is absent. Values written with the
 * secure methods must be read with the secure methods, since the stored text differs from the raw
 * JSON.
 */
package com.rennovio.request.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class PreferenceHelper {
    /**
     * These keys name entries in the one shared preference file; plain and secure entries share a
     * single namespace, so two features must not reuse a key.
     */
    public static final String PREF_SERVICE_REQUESTS = "service_requests";
    public static final String PREF_Null_Values = "";
    public static final String PREF_ACTIVATION_CODE = "activationCode";
    public static final String PREF_IS_DEVICE_REG = "No";
    public static final String PREF_SEED_DATA = "seedData";
    public static final String PREF_SAVED_LANGUAGE = "saved_language";
    public static final String PREF_UNFINISHED_ACTIVATION = "unfinished_activation";
    public static final String PREF_FCM_TOKEN = "fcm_token";
    public static final String PREF_APP_VERSION = "appVersion";
    public static final String PREF_TOKEN = "token";
    public static final String PREF_REG_ID = "registration_id";
    public static final String PREF_SHOW_ALREADY_ACTIVE = "show_already_active";
    public static final String PREF_TOKEN_ACTIVATION = "activation_token";
    public static final String PREF_SERVICE_REQUESTS_UPLOADS = "service_requests_uploads";
    public static final String PREF_SEED_DATA_TIMESTAMP = "seed_data_timestamp";




    /**
     * Same file and mode that SecureStorageHelper opens, so plain and secure values live side by
     * side.
     */
    public static SharedPreferences getSharedPrefs(Context context) {
        return context.getSharedPreferences("jci", Context.MODE_PRIVATE);
    }

    public static String getStringPref (Context context, String key) {
        return getPref(context, key, String.class);
    }

    public static <T> T getPref(Context context, String key, Class<T> tClass) {
        SharedPreferences prefs = getSharedPrefs(context);

        // Everything is stored as a JSON string, so even a plain String comes back through Gson:
        // savePref(ctx, k, "abc") stores "\"abc\"", and getStringPref then returns abc.
        String savedJSON = prefs.getString(key, null);
        if (savedJSON == null) {
            return null;
        } else {
            return new Gson().fromJson(savedJSON, tClass);
        }
    }

    public static void savePref(Context context, String key, Object obj) {
        String json = new Gson().toJson(obj);
        // apply updates the in-memory copy at once but writes to disk asynchronously, unlike the
        // commit used by SecureStorageHelper.
        getSharedPrefs(context).edit().putString(key, json).apply();
    }

    /**
     * Removes the key from the shared file through SecureStorageHelper, which clears plain and
     * secure entries alike because both use that file.
     */
    public static void deletePref(Context context, String key) {
        new SecureStorageHelper(context).remove(key);
    }

    public static String getStringPrefSecure (Context context, String key) {
        return getPrefSecure(context, key, String.class);
    }

    public static <T> T getPrefSecure(Context context, String key, Class<T> tClass) {
        String savedJSON = decodeString(context, key);
        if (savedJSON == null) {
            return null;
        } else {
            return new Gson().fromJson(savedJSON, tClass);
        }
    }

    /**
     * Bytes come from the platform default charset, matching new String(data) in decodeString so
     * the pair round-trips on one device.
     */
    private static String encodeString(Context context, String key, String str) {
        SecureStorageHelper h = new SecureStorageHelper(context);
        h.setData(key, str.getBytes());
        return "";
    }

    private static String decodeString(Context context, String key) {
        SecureStorageHelper h = new SecureStorageHelper(context);
        // Null when the key is missing or, on the keystore path, when decryption fails.
        byte[] data = h.getData(key);
        if (data == null) {
            return null;
        }
        return new String(data);
    }

    public static void savePrefSecure(Context context, String key, Object obj) {
        String json = new Gson().toJson(obj);
        encodeString(context, key, json);
    }

    /**
     * A missing key or any exception from gson.fromJson yields an empty list rather than an exception.
     */
    public static <T> List<T> getListPref(Context context, String key, TypeToken<List<T>> typeToken) {
        SharedPreferences prefs = getSharedPrefs(context);
        String savedJSON = prefs.getString(key, null);
        List<T> iList = new ArrayList<>();

        if (savedJSON != null) {
            try {
                Gson gson = new Gson();
                iList = gson.fromJson(savedJSON, typeToken.getType());
            } catch (Exception ignored) {

            }

        }
        return iList;


    }

    /**
     * Same fallbacks as getListPref, but reads through decodeString; a value that fails to decrypt
     * also yields an empty list.
     */
    public static <T> List<T> getListPrefSecure(Context context, String key, TypeToken<List<T>> typeToken) {
        String savedJSON = decodeString(context, key);

        List<T> iList = new ArrayList<>();

        if (savedJSON != null) {
            try {
                Gson gson = new Gson();
                iList = gson.fromJson(savedJSON, typeToken.getType());
            } catch (Exception ignored) {

            }

        }
        return iList;
    }
}
