/*
 * Checks the seed-data refresh, the Play services error dialog and the thumbnail content provider.
 * The refresh test registers this test object with the default EventBus, so onEvent gets the
 * SeedDataResponse the activity posts. reloaded() additionally requires a reload=true entry in the
 * server log. The login service is called directly to get a real Response, which is fed to
 * saveSeedDataTimestamp under three stored states: unchanged, a zeroed timestamp and a different
 * saved language. The finally block restores the default locale and removes the subscription.
 */
package com.rennovio.request.activity;

import static com.rennovio.request.StandIn.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;

import com.rennovio.request.R;
import com.rennovio.request.StandIn;
import com.rennovio.request.application.JCISRApplication;
import com.rennovio.request.model.PreferenceHelper;
import com.rennovio.request.model.request.ActivationRequest;
import com.rennovio.request.model.response.SeedDataResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Instant;
import java.util.Locale;

import de.greenrobot.event.EventBus;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Seed data refresh, the Play services check, the thumbnail provider.
 */
@RunWith(RobolectricTestRunner.class)
public class SeedDataAndPlatformTest {
    @Rule public StandIn standIn = new StandIn();
    Application app = RuntimeEnvironment.getApplication();
    SeedDataResponse posted;

    /**
     * EventBus calls this while the object is registered; the last posted response is kept for the
     * assertions.
     */
    public void onEvent(SeedDataResponse event) {
        posted = event;
    }

    boolean reloaded() {
        return posted != null && String.join("\n", standIn.server.log()).contains("reload=true");
    }

    @Test
    public void seedDataReloadsWhenTheTimestampIsNewerOrTheLanguageChanged() throws Exception {
        standIn.activate("gus@acme.example");
        // Activation stores the customer's timestamp as epoch milliseconds under
        // seed_data_timestamp.
        assertEquals(Instant.parse("2026-12-01T10:00:00Z").toEpochMilli(),
                (long) PreferenceHelper.getPref(app, "seed_data_timestamp", Long.class)); // ACME's Timestamp
        ActivationRequest login = new ActivationRequest();
        login.setToken(PreferenceHelper.getStringPrefSecure(app, "token"));
        login.setActivationCode(PreferenceHelper.getStringPrefSecure(app, "activationCode"));
        final Response[] answer = new Response[1];
        ((JCISRApplication) app).getService().login("2", login, new Callback<SeedDataResponse>() {
            public void success(SeedDataResponse r, Response response) { answer[0] = response; }
            public void failure(RetrofitError error) { }
        });
        await(() -> answer[0] != null);
        BaseActivity activity = Robolectric.buildActivity(NewRequestProblemActivity.class).setup().get();
        EventBus.getDefault().register(this);
        Locale locale = Locale.getDefault();
        try {
            // Idling the main looper runs any work that was posted, so a null here shows that
            // nothing reloads when the stored timestamp and language both match.
            activity.saveSeedDataTimestamp(answer[0], true); // the same timestamp and language
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(posted);

            // A stored timestamp of 0 is older than the server's, so a reload is requested and its
            // seed data is posted.
            PreferenceHelper.savePref(app, "seed_data_timestamp", 0L);
            activity.saveSeedDataTimestamp(answer[0], true);
            await(this::reloaded);
            assertEquals("ACME", posted.getSeedData().getCustomerCode());

            posted = null;
            // A saved language that differs from the current one also triggers a reload, and
            // afterwards the current language is saved.
            PreferenceHelper.savePref(app, "saved_language", "xx");
            activity.saveSeedDataTimestamp(answer[0], true);
            await(() -> posted != null);
            assertEquals(activity.getCurrentLanguage(), PreferenceHelper.getStringPref(app, "saved_language"));

            // Language zh with script Hant gives zh_hant, and the region TW is dropped.
            Locale.setDefault(Locale.forLanguageTag("zh-Hant-TW")); // zh_TW_#Hant
            assertEquals("zh_hant", activity.getCurrentLanguage());
        } finally {
            Locale.setDefault(locale);
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void playServicesCheckShowsTheErrorDialogAtCreateAndResume() {
        // In this test environment the check fails, so setup() shows an error dialog. After it is
        // dismissed, resume runs the check again and shows a new dialog.
        ActivityController<FCMActivity> controller = Robolectric.buildActivity(FCMActivity.class).setup();
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        first.dismiss();
        controller.pause().resume();
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void thumbnailProviderServesTheThumbnailFile() throws Exception {
        // Bytes are written to the file named by thumbnail_image in the files directory, and they
        // come back unchanged through the provider's thumbnail URI.
        byte[] thumbnail = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
        Files.write(new File(app.getFilesDir(), app.getString(R.string.thumbnail_image)).toPath(), thumbnail);
        try (InputStream in = app.getContentResolver().openInputStream(Uri.parse("content://com.rennovio.request.gallery/thumbnail"))) {
            assertArrayEquals(thumbnail, in.readAllBytes());
        }
        assertEquals("image/*", app.getContentResolver().getType(Uri.parse("content://com.rennovio.request.gallery/x")));
    }
}
