/*
 * Runs the new-request flow end to end against the server that the StandIn rule starts, with an
 * account activated before each test. Helpers open the form the way the problem list does and fill
 * it in through the real location picker, so results travel through the same intents and
 * onActivityResult calls as on a device. The tests cover the problem list, the field checks, state
 * kept across re-creation, photo handling, and the four outcomes of a submit: uploaded, refused,
 * queued offline and failed.
 */
package com.rennovio.request.activity;

import static com.rennovio.request.StandIn.await;
import static com.rennovio.request.StandIn.click;
import static com.rennovio.request.StandIn.dialog;
import static com.rennovio.request.StandIn.dialogText;
import static com.rennovio.request.StandIn.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.google.gson.reflect.TypeToken;
import com.rennovio.request.R;
import com.rennovio.request.StandIn;
import com.rennovio.request.application.JCISRApplication;
import com.rennovio.request.model.PreferenceHelper;
import com.rennovio.request.model.SeedData;
import com.rennovio.request.model.ServiceRequest;
import com.rennovio.request.view.CaptionedSeekBar;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.util.List;

/**
 * Pick a problem type, fill in a request, attach a photo, submit online and offline.
 */
@RunWith(RobolectricTestRunner.class)
public class NewRequestTest {
    @Rule public StandIn standIn = new StandIn();
    static final int IMAGE = 101; // NewRequestActivity.REQUEST_IMAGE_CODE
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void activate() throws Exception {
        // Every test starts activated, with a token and seed data stored.
        standIn.activate("eve@acme.example");
    }

    /** NewRequestActivity as the problem list opens it, for the problem code at that position. */
    ActivityController<NewRequestActivity> open(int position) {
        NewRequestProblemActivity problems = Robolectric.buildActivity(NewRequestProblemActivity.class).setup().get();
        // Tapping a row starts the form for that problem code; the test takes the started intent
        // from the application and builds the form from it.
        problems.list.performItemClick(null, position, position);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Also gives the form window focus, as it has once it is shown.
        return Robolectric.buildActivity(NewRequestActivity.class, intent).setup().windowFocusChanged(true);
    }

    void chooseStep(NewRequestActivity activity, int progress) {
        // Sets the progress, then calls the stop-tracking handler as if a finger had lifted off
        // the bar.
        activity.slider.setProgress(progress);
        activity.slider.onStopTrackingTouch(activity.slider);
    }

    /** A valid request: description, priority step and a location chosen in LocationActivity. */
    void fillIn(NewRequestActivity activity) {
        activity.description.setText("The lights flicker");
        chooseStep(activity, 120);
        tap(activity.findViewById(R.id.btnLocation));
        // Takes the picker intent from the form's pending start-for-result and builds
        // LocationActivity from it.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        LocationActivity locations = Robolectric.buildActivity(LocationActivity.class, pick).setup().get();
        ((ListView) ((ViewGroup) locations.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 0, 0);
        // Passes the picker's result back by hand with the location request code; row 0 is the
        // first location in sorted order.
        activity.onActivityResult(NewRequestActivity.REQUEST_LOCATION_CODE, Activity.RESULT_OK, shadowOf(locations).getResultIntent());
    }

    @Test
    public void problemTypesListWithIconsAndOpenTheForm() {
        NewRequestProblemActivity activity = Robolectric.buildActivity(NewRequestProblemActivity.class).setup().get();
        SeedData seedData = PreferenceHelper.getPref(app, "seedData", SeedData.class);
        // One row per problem code, each showing its name with an icon on the left.
        assertEquals(seedData.getProblemCodes().size(), activity.list.getAdapter().getCount());
        TextView row = (TextView) activity.list.getAdapter().getView(0, null, activity.list);
        assertEquals(seedData.getProblemCodes().get(0).getName(), row.getText().toString());
        assertNotNull(row.getCompoundDrawables()[0]);
        assertTrue(activity.emergency.getText().toString().contains("911"));

        // Choosing a problem starts the form and closes the list, and the form's title is the
        // chosen problem's name.
        activity.list.performItemClick(null, 1, 1);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(NewRequestActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        NewRequestActivity form = Robolectric.buildActivity(NewRequestActivity.class, intent).setup().get();
        assertEquals(seedData.getProblemCodes().get(1).getName(), form.title.getText().toString());
    }

    @Test
    public void formChecksItsFieldsAndKeepsItsStateOnRecreation() throws Exception {
        ActivityController<NewRequestActivity> controller = open(0);
        NewRequestActivity activity = controller.get();
        activity.description.setText("Dark");
        // The counter shows 251 for the four characters of the text.
        assertEquals("251 characters left", activity.chars.getText().toString());

        chooseStep(activity, 120); // 120 of 199 snaps to step 2
        assertEquals(2, activity.slider.getStep());
        chooseStep(activity, 0);
        assertEquals(0, activity.slider.getStep());
        // At step 0 the first caption is the active one.
        assertTrue(((ViewGroup) activity.captionedSeekBar.getChildAt(0)).getChildAt(0).isActivated());
        new CaptionedSeekBar(activity).onStepChanged(1); // made in code, with no captions
        chooseStep(activity, 120);
        // Snapped progress is expected at 132, which is step 2 times 199/3 in integer division
        // (66).
        assertEquals(2 * (199 / 3), activity.slider.getProgress());
        assertTrue(((ViewGroup) activity.captionedSeekBar.getChildAt(0)).getChildAt(2).isActivated());
        // Description and step alone leave submit off, because the location is still missing.
        assertFalse(activity.submit.isEnabled());

        fillIn(activity);
        assertEquals("Annex, Floor 2", ((TextView) activity.findViewById(R.id.txtLocation)).getText().toString());
        assertTrue(activity.submit.isEnabled());

        // Requesting for someone else turns submit off until a first name, a last name and a
        // well-formed e-mail are all given; a partial e-mail is not enough.
        tap(activity.requestedForSomeOneElse);
        assertFalse(activity.submit.isEnabled());
        activity.requested_for_first_name.setText("Max");
        activity.requested_for_last_name.setText("Moe");
        activity.requested_for_email.setText("max@");
        assertFalse(activity.submit.isEnabled());
        activity.requested_for_email.setText("max@acme.example");
        assertTrue(activity.submit.isEnabled());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.camera(); // Android re-creates the form while the camera app is open
        // After re-creation the step, the thumb's drawable level and the chosen location all come
        // back, and submit stays on.
        activity = controller.recreate().get();
        assertEquals(2, activity.slider.getStep());
        assertEquals(2, activity.slider.getThumb().getLevel());
        assertEquals("Annex, Floor 2", ((TextView) activity.findViewById(R.id.txtLocation)).getText().toString());
        assertTrue(activity.submit.isEnabled());

        // Writes the photo to the file the form named before re-creation, then returns an empty
        // Intent, so the form must read that remembered file.
        java.nio.file.Files.write(activity.tempGetFilePath.toPath(), photo());
        activity.onActivityResult(IMAGE, Activity.RESULT_OK, new Intent());
        File saved = activity.imageFile;
        assertTrue(saved.exists());
        // A second re-creation keeps the saved file and shows the picture again.
        activity = controller.recreate().get();
        assertEquals(saved, activity.imageFile);
        assertNotNull(activity.image.getDrawable());
    }

    /** A 5000x200 JPEG whose EXIF says it is to be turned a quarter, as a camera writes it. */
    byte[] photo() throws Exception {
        // Written to a file first so that ExifInterface can add the orientation tag.
        File file = new File(app.getCacheDir(), "camera.jpg");
        Bitmap bitmap = Bitmap.createBitmap(5000, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        return java.nio.file.Files.readAllBytes(file.toPath());
    }

    @Test
    public void photoIsAskedForThenSavedUprightAsJpegAndShown() throws Exception {
        NewRequestActivity activity = open(0).get();
        // Without the permission, a tap asks for the camera permission first.
        tap(activity.camera);
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.camera();
        // Once permission is granted, the form offers a chooser for the picture source.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        // A file that doesn't exist ends in the image error dialog, with no crash.
        activity.onActivityResult(IMAGE, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/no/such.jpg"))));
        assertEquals(app.getString(R.string.image_error), dialogText(dialog()));

        activity.camera();
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The content resolver serves the photo bytes for this URI, as it would for a gallery
        // pick.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(photo()));
        activity.onActivityResult(IMAGE, Activity.RESULT_OK, new Intent().setData(picked));
        byte[] saved = java.nio.file.Files.readAllBytes(activity.imageFile.toPath());
        // The first two bytes are the JPEG start-of-image marker, so the saved file is a JPEG.
        assertEquals((byte) 0xFF, saved[0]);
        assertEquals((byte) 0xD8, saved[1]);
        Bitmap bitmap = BitmapFactory.decodeFile(activity.imageFile.getPath());
        // 5000x200 halved is 2500x100, and the quarter turn swaps the sides to 100x2500.
        assertEquals(100, bitmap.getWidth()); // half size, turned upright
        assertEquals(2500, bitmap.getHeight());
        assertNotNull(activity.image.getDrawable());
    }

    @Test
    public void submitUploadsTheRequestWithItsPhoto() throws Exception {
        NewRequestActivity activity = open(0).get();
        fillIn(activity);
        // Sets the photo file directly, skipping the camera, so the upload carries an attachment.
        activity.imageFile = new File(app.getCacheDir(), "photo.jpg");
        java.nio.file.Files.write(activity.imageFile.toPath(), photo());
        tap(activity.submit);
        // Submit stays off while the upload is under way.
        assertFalse(activity.submit.isEnabled());
        final NewRequestActivity submitted = activity;
        await(submitted::isFinishing);
        String upload = standIn.server.log().get(standIn.server.log().size() - 1);
        // The server's last log line records the upload together with the photo's byte count.
        assertTrue(upload, upload.matches("request SR\\d+ uploaded by eve@acme.example with a photo of \\d+ bytes"));
    }

    @Test
    public void refusedUploadShowsTheErrorThenCloses() throws Exception {
        NewRequestActivity activity = open(0).get();
        fillIn(activity);
        // The server doesn't know this token, so it refuses the upload.
        PreferenceHelper.savePrefSecure(app, "token", "not-a-session");
        tap(activity.submit);
        await(() -> dialogText(dialog()).equals(app.getString(R.string.error_auth_token)));
        // The form stays open until the error dialog is confirmed.
        assertFalse(activity.isFinishing());
        click(dialog(), DialogAction.POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineSubmitIsQueuedAndSentAtTheNextStart() throws Exception {
        NewRequestActivity activity = open(0).get();
        fillIn(activity);
        // With the server stopped the call fails at the network level, which the form handles as
        // offline.
        standIn.server.stop();
        tap(activity.submit);
        await(() -> dialogText(dialog()).equals(app.getString(R.string.offline_request_message)));
        click(dialog(), DialogAction.POSITIVE);
        assertTrue(activity.isFinishing());
        TypeToken<List<ServiceRequest>> type = new TypeToken<List<ServiceRequest>>() {};
        List<ServiceRequest> queued = PreferenceHelper.getListPref(app, "service_requests", type);
        assertEquals(1, queued.size());
        // The single queued entry is flagged offline, which is the flag uploadOfflineRequests
        // looks for.
        assertTrue(queued.get(0).isOffline());

        standIn.server.start();
        ((JCISRApplication) app).onCreate();
        await(() -> PreferenceHelper.getListPref(app, "service_requests", type).isEmpty());
        assertTrue(String.join("\n", standIn.server.log()).contains("uploaded by eve@acme.example with no photo"));
    }

    @Test
    public void otherFailuresShowTheErrorAndEnableSubmitAgain() throws Exception {
        NewRequestActivity activity = open(0).get();
        fillIn(activity);
        standIn.server.stop();
        // Binds a plain server to the app's port, free now that the test server is stopped, so
        // that every call gets HTTP 500.
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1",
                Uri.parse(app.getString(R.string.service_endpoint)).getPort()), 0);
        broken.createContext("/", exchange -> {
            // A length of -1 sends no response body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        broken.start();
        try {
            tap(activity.submit);
            await(() -> dialogText(dialog()).equals(app.getString(R.string.submit_service_error)));
            // Submit stays off while the error shows and comes back once it is confirmed, with the
            // form still open for another try.
            assertFalse(activity.submit.isEnabled());
            click(dialog(), DialogAction.POSITIVE);
            assertTrue(activity.submit.isEnabled());
            assertFalse(activity.isFinishing());
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            broken.stop(0);
        }
    }
}
