/*
 * Activity that gives subclasses preference access through PreferenceHelper, with itself as
 * context, plus the application's JCIService, a server language code for the device locale,
 * seed-data refresh, error dialogs and Icepick state saving. saveSeedDataTimestamp reads a
 * timestamp header from a response and decides whether to store it and call refreshSeedData.
 * refreshSeedData posts a reload login; on success it stores the seed data and the current
 * language and posts the response on the default EventBus. Because isLanguageUpdated compares
 * against that stored language, a locale change triggers a refresh on each such call until one
 * succeeds.
 */
package com.rennovio.request.activity;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.rennovio.request.JCIService;
import com.rennovio.request.R;
import com.rennovio.request.application.JCISRApplication;
import com.rennovio.request.model.PreferenceHelper;
import com.rennovio.request.model.request.ActivationRequest;
import com.rennovio.request.model.response.ErrorResponse;
import com.rennovio.request.model.response.SeedDataResponse;

import de.greenrobot.event.EventBus;

import icepick.Icepick;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

public class BaseActivity extends AppCompatActivity {
    /**
     * Set when the activity is constructed, and used as the last-modified time whenever no
     * timestamp header is found or its value fails to parse.
     */
    private Date defaultDate = new Date();

    private void refreshSeedData() {
        ActivationRequest post = new ActivationRequest();
        post.setLanguage(getCurrentLanguage());
        post.setToken(getStringPrefSecure(PreferenceHelper.PREF_TOKEN));
        post.setActivationCode(getStringPrefSecure(PreferenceHelper.PREF_ACTIVATION_CODE));
        post.setReload(true);
        // A failed call leaves the stored seed data and saved language unchanged; only a response
        // with isSuccess true updates them.
        getService().login("2", post, new Callback<SeedDataResponse>() {
            @Override
            public void failure(RetrofitError error) {
                // Ignore
            }

            @Override
            public void success(SeedDataResponse seedDataResponse, Response response) {
                if (!seedDataResponse.isSuccess()) {
                    showError(seedDataResponse.getError(), null);
                } else {
                    // Saving the language here is what makes isLanguageUpdated false again for
                    // later calls.
                    savePref(PreferenceHelper.PREF_SEED_DATA, seedDataResponse.getSeedData());
                    savePref(PreferenceHelper.PREF_SAVED_LANGUAGE, getCurrentLanguage());
                    EventBus.getDefault().post(seedDataResponse);
                }
            }
        });
    }

    /**
     * Removes eleven keys; PREF_FCM_TOKEN and PREF_IS_DEVICE_REG, which FCMActivity reads, are not
     * among them.
     */
    protected void deleteAllPref() {
        deletePref(PreferenceHelper.PREF_TOKEN_ACTIVATION);
        deletePref(PreferenceHelper.PREF_ACTIVATION_CODE);
        deletePref(PreferenceHelper.PREF_SEED_DATA);
        deletePref(PreferenceHelper.PREF_SERVICE_REQUESTS);
        deletePref(PreferenceHelper.PREF_SERVICE_REQUESTS_UPLOADS);
        deletePref(PreferenceHelper.PREF_SEED_DATA_TIMESTAMP);
        deletePref(PreferenceHelper.PREF_SHOW_ALREADY_ACTIVE);
        deletePref(PreferenceHelper.PREF_SAVED_LANGUAGE);
        deletePref(PreferenceHelper.PREF_TOKEN);
        deletePref(PreferenceHelper.PREF_APP_VERSION);
        deletePref(PreferenceHelper.PREF_REG_ID);
    }

    protected void deletePref(String key) {
        PreferenceHelper.deletePref(this, key);
    }

    /**
     * For example, en_US becomes "en" and zh_TW, also as zh_TW_#Hant, becomes "zh_hant". Chinese
     * locales keep their region, because only the region separates traditional from simplified.
     */
    public String getCurrentLanguage() {
        // Locale.toString gives forms such as en_US or zh_TW_#Hant, lowercased here to en_us or
        // zh_tw_#hant.
        String lang = Locale.getDefault().toString().toLowerCase();
        List<String> languageFallbackList = new ArrayList<>();
        languageFallbackList.add("zh");

        // Only languages in the fallback list keep their region part.
        String languageCode = lang.split("_")[0];
        if (!languageFallbackList.contains(languageCode)) {
            // For example de_de becomes de, while zh_cn stays whole for the checks below.
            lang = languageCode;
        }

        if (lang.startsWith("zh_tw") || lang.startsWith("zh_hk")) {
            return "zh_hant";
        }
        // Every other Chinese form, such as zh_cn, zh_sg or bare zh, falls through to simplified.
        if (lang.equalsIgnoreCase("zh_ch") || lang.startsWith("zh")) {
            return "zh_hans";
        }
        if (lang.startsWith("hu")) {
            return "hu";
        }
        return lang;
    }

    protected <T> List<T> getListPref(String key, TypeToken<List<T>> token) {
        return PreferenceHelper.getListPref(this, key, token);
    }

    public <T> T getPref(String key, Class<T> clazz) {
        return PreferenceHelper.getPref(this, key, clazz);
    }

    public <T> T getPrefSecure(String key, Class<T> clazz) {
        return PreferenceHelper.getPrefSecure(this, key, clazz);
    }

    protected String getSavedLanguage() {
        String language = getStringPref(PreferenceHelper.PREF_SAVED_LANGUAGE);
        // With nothing saved the result is an empty string, so on first use isLanguageUpdated
        // reports a change.
        if (language == null) {
            language = "";
        }
        return language;
    }

    public JCIService getService() {
        return ((JCISRApplication) getApplication()).getService();
    }

    protected String getStringPref(String key) {
        return getPref(key, String.class);
    }

    protected String getStringPrefSecure(String key) {
        return getPrefSecure(key, String.class);
    }

    protected Boolean isLanguageUpdated() {
        return !getCurrentLanguage().equals(getSavedLanguage());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Annotated fields are read back from the bundle that onSaveInstanceState filled after
        // super wrote its own state.
        Icepick.restoreInstanceState(this, savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    protected void savePref(String key, Object object) {
        PreferenceHelper.savePref(this, key, object);
    }

    protected void savePrefSecure(String key, Object value) {
        PreferenceHelper.savePrefSecure(this, key, value);
    }

    public void saveSeedDataTimestamp(Response response, boolean forceReload) {
        // Without forceReload the stored timestamp is not read and counts as 0; the condition
        // below then stores the time regardless.
        long storeTimestamp = (forceReload ? getPref(PreferenceHelper.PREF_SEED_DATA_TIMESTAMP, long.class) : 0);
        Date lastModified = defaultDate;
        Date storedDate = new Date(storeTimestamp);
        // The offset is a literal in the pattern, so only values ending exactly in "+00:00" parse,
        // and they are read as UTC.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+00:00", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Only the first header whose name matches R.string.timestamp_header, ignoring case, is
        // used; a parse failure is logged and leaves the construction-time default in place.
        for (Header h : response.getHeaders()) {
            if (!getString(R.string.timestamp_header).equalsIgnoreCase(h.getName())) {
                continue;
            }
            String dateValue = h.getValue();
            try {
                lastModified = formatter.parse(dateValue);
            } catch (ParseException e) {
                Log.e("Date Parse Error", e.getLocalizedMessage());
            }
            break;
        }
        // Stores the time when not forced, when the header time is later than the stored one, or
        // when the language changed; a refresh follows only if forced or the language changed. For
        // example, forced with 1000 ms stored and 2000 ms parsed stores 2000 and refreshes, while
        // 500 ms parsed with the same language does nothing.
        if(!forceReload || (lastModified.after(storedDate)) || isLanguageUpdated())  {
            savePref(PreferenceHelper.PREF_SEED_DATA_TIMESTAMP, (lastModified.getTime()));
            if(forceReload || isLanguageUpdated()) {
                refreshSeedData();
            }
        }
    }

    public void showError(ErrorResponse error, MaterialDialog.ButtonCallback callback) {
        // Without window focus no dialog is shown and the error is dropped.
        if (!hasWindowFocus()) {
            return;
        }
        if (error == null) {
            // A null error falls back to a default ErrorResponse, whose message id supplies the
            // text.
            error = new ErrorResponse();
        }
        // Built as not cancelable, so the positive button is the way to close it; callback may be
        // null.
        new MaterialDialog.Builder(this)
                .title(R.string.dialog_title_error)
                .content(error.getMessageId())
                .positiveText(R.string.ok)
                .callback(callback)
                .cancelable(false)
                .show();
    }

    public void showNetworkError() {
        if (!hasWindowFocus()) {
            return;
        }
        new MaterialDialog.Builder(this)
                .title(R.string.dialog_title_error)
                .content(R.string.error_network)
                .positiveText(R.string.ok)
                .show();
    }
}
