/*
 * Tests the request search, detail and rating screens against the rule's server, with each test
 * starting from an activated account. Helpers build each screen from its intent. search() passes
 * the query and, optionally, a list serialized with Gson, so the screen either filters that list
 * or fetches from the server, and view() passes a single request as JSON. completed() changes a
 * filed request's status on the server and reads it back through a search. The rating tests read
 * the server log, whose last line records each uploaded rating with its time.
 */
package com.rennovio.request.activity;

import static com.rennovio.request.StandIn.await;
import static com.rennovio.request.StandIn.click;
import static com.rennovio.request.StandIn.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennovio.request.R;
import com.rennovio.request.StandIn;
import com.rennovio.request.model.Constants;
import com.rennovio.request.model.PreferenceHelper;
import com.rennovio.request.model.ServiceRequest;
import com.rennovio.request.model.WorkLog;
import com.rennovio.request.model.request.ServiceRequestRequest;
import com.rennovio.request.model.response.ServiceRequestsResponse;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Search requests, view one, rate a completed one.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestsTest {
    @Rule public StandIn standIn = new StandIn();
    Application app = RuntimeEnvironment.getApplication();
    /**
     * The anonymous subclass keeps the generic element type that Gson needs to read back the
     * stored service_requests list.
     */
    TypeToken<List<ServiceRequest>> type = new TypeToken<List<ServiceRequest>>() {};

    @Before
    public void activate() throws Exception {
        // Runs before every test, so each one begins with an account activated for this email.
        standIn.activate("fay@acme.example");
    }

    /**
     * When passed is null, no list extra is sent and the screen fetches requests itself, which is
     * why callers then await the adapter count.
     */
    SearchActivity search(String query, List<ServiceRequest> passed) {
        Intent intent = new Intent(Intent.ACTION_SEARCH).setClass(app, SearchActivity.class).putExtra("query", query);
        if (passed != null) {
            ServiceRequestsResponse list = new ServiceRequestsResponse();
            list.setRequests(passed);
            intent.putExtra(Constants.INTENT_SERVICE_REQUEST_LIST, new Gson().toJson(list));
        }
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    ServiceRequestActivity view(ServiceRequest request) {
        Intent intent = new Intent(app, ServiceRequestActivity.class)
                .putExtra(Constants.INTENT_SERVICE_REQUEST, new Gson().toJson(request));
        return Robolectric.buildActivity(ServiceRequestActivity.class, intent).setup().windowFocusChanged(true).get();
    }

    /** The request as the account's list now has it, completed by the facility's staff. */
    ServiceRequest completed(ServiceRequest request) throws Exception {
        // The status is changed on the server first, then the request is found by its number
        // through a fetching search, so the returned copy carries the new status and modified
        // time.
        standIn.server.setStatus(request.getID(), "RESOLVED", "Resolved");
        SearchActivity fetched = search(request.getMaximoId(), null);
        await(() -> fetched.listView.getAdapter().getCount() == 1);
        return (ServiceRequest) fetched.listView.getAdapter().getItem(0);
    }

    /** A request queued offline: it has no IDs yet. */
    ServiceRequest queued() {
        ServiceRequestRequest queued = new ServiceRequestRequest();
        queued.setRequestDateTime("2026-12-01T09:00:00Z");
        queued.setProblemTitle("Lights");
        queued.setStatusDescription("Dark hall");
        queued.setPriority(2);
        queued.setRequestedForName("Max Moe");
        // The request is built from the outgoing form, with null passed to
        // getOfflineServiceRequest.
        return queued.getOfflineServiceRequest(null);
    }

    /**
     * True when the date is within 60000 ms of now in either direction; for example, 20 s ago
     * gives 20000 < 60000.
     */
    static boolean near(Date date) {
        return Math.abs(date.getTime() - System.currentTimeMillis()) < 60000;
    }

    @Test
    public void searchFiltersThePassedListOrTheFetchedOneAndOpensAMatch() throws Exception {
        ServiceRequest dark = standIn.file("Dark corridor", null);
        ServiceRequest leak = standIn.file("Leaking pipe", null);

        // The query is upper case while the title is Leaking pipe, and exactly one row results, so
        // matching ignores case. The row shows that request's number, and the no-results text
        // stays hidden.
        SearchActivity activity = search("PIPE", new ArrayList<>(List.of(dark, leak)));
        assertEquals(1, activity.listView.getAdapter().getCount());
        View row = activity.listView.getAdapter().getView(0, null, activity.listView);
        assertEquals("Lights", ((TextView) row.findViewById(R.id.problemCode)).getText().toString());
        assertEquals(leak.getMaximoId(), ((TextView) row.findViewById(R.id.requestId)).getText().toString());
        assertEquals(View.GONE, activity.resultsTextView.getVisibility());
        // Clicking the row starts ServiceRequestActivity, and the request's ID survives the JSON
        // round trip in the extra.
        activity.listView.performItemClick(row, 0, 0);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ServiceRequestActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(leak.getID(), new Gson().fromJson(opened.getStringExtra(Constants.INTENT_SERVICE_REQUEST), ServiceRequest.class).getID());

        // With no list passed, the screen fetches from the server and finds the dark corridor
        // request by its number.
        SearchActivity fetched = search(dark.getMaximoId(), null);
        await(() -> fetched.listView.getAdapter().getCount() == 1);

        ServiceRequest unnumbered = queued();
        // The list includes a request with a null number; a search that matches nothing still
        // shows the no-results text.
        unnumbered.setMaximoId(null); // as the service lists a request it has not numbered yet
        SearchActivity none = search("elevator", new ArrayList<>(List.of(dark, leak, unnumbered)));
        assertEquals(View.VISIBLE, none.resultsTextView.getVisibility());
        // Two queued requests with the same request date compare as equal.
        assertEquals(0, queued().compareTo(queued())); // the same request date
    }

    @Test
    public void viewListsTheDetailsWithThePhotoAndMarksTheRequestViewed() throws Exception {
        // A small JPEG is written to the cache so that the filed request has a photo. The detail
        // list then holds an ImageView row beside the text rows.
        File photo = new File(app.getCacheDir(), "photo.jpg");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        ServiceRequest request = standIn.file("Flickering light", photo);
        ServiceRequestActivity activity = view(request);
        StringBuilder text = new StringBuilder();
        ImageView image = null;
        // Each row is built through the adapter. The second text of every non-image row is joined
        // with bars, so whole values such as Pending and Medium can be matched exactly.
        for (int i = 0; i < activity.adapter.getCount(); i++) {
            View row = activity.adapter.getView(i, null, activity.listView);
            if (row instanceof ImageView) {
                image = (ImageView) row;
            } else {
                text.append(((TextView) row.findViewById(android.R.id.text2)).getText()).append('|');
            }
        }
        assertTrue(text.toString(), text.toString().contains("|Pending|"));
        assertTrue(text.toString().contains("|Medium|"));
        assertTrue(text.toString().contains("|Main Building, Floor 1|"));
        final ImageView loaded = image;
        // The photo loads asynchronously, so the test waits for a drawable; opening the request
        // also makes the server log a viewed entry for its ID.
        await(() -> loaded.getDrawable() != null);
        await(() -> String.join("\n", standIn.server.log()).contains("request " + request.getID() + " viewed"));

        // Without an ID, the stored copy is marked viewed instead. A note may come without a date.
        ServiceRequest offline = queued();
        offline.setWorkLogs(List.of(new WorkLog()));
        PreferenceHelper.savePref(app, "service_requests", Collections.singletonList(offline));
        view(offline);
        // For the stored copy, the last-viewed time is set to about now, and near() accepts it
        // within one minute.
        assertTrue(near(PreferenceHelper.getListPref(app, "service_requests", type).get(0).getLastViewedDateTime()));
    }

    @Test
    public void leavingAnUnratedCompletedRequestAsksForARatingAndUploadsIt() throws Exception {
        // The copy that completed() returns has a modified time of about now.
        ServiceRequest request = completed(standIn.file("Broken lamp", null));
        assertTrue(near(request.getLastModifiedDateTime()));
        ServiceRequestActivity activity = view(request);
        // Back on a completed, unrated request does not finish the activity; a rating dialog opens
        // first. Confirming four stars finishes the activity and uploads the rating, which the
        // last log line records with a time after its final space.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(app.getString(R.string.rating_dialog_title), dialog().getTitleView().getText().toString());
        ((RatingBar) dialog().getCustomView().findViewById(R.id.rating)).setRating(4);
        click(dialog(), DialogAction.POSITIVE);
        assertTrue(activity.isFinishing());
        await(() -> standIn.server.log().get(standIn.server.log().size() - 1).contains(" rated 4 at "));
        String rated = standIn.server.log().get(standIn.server.log().size() - 1);
        // The text after the last space is parsed as an ISO instant, and it must lie within a
        // minute of now.
        assertTrue(near(Date.from(Instant.parse(rated.substring(rated.lastIndexOf(' ') + 1)))));
    }

    /**
     * The rating bar sits in the adapter's last row, so a fresh view of that row is built to reach
     * it.
     */
    RatingBar ratingRow(ServiceRequestActivity activity) {
        View row = activity.adapter.getView(activity.adapter.getCount() - 1, null, activity.listView);
        return (RatingBar) row.findViewById(R.id.rating);
    }

    @Test
    public void aChangedRatingIsConfirmedAndUploadedOrKeptWhenOffline() throws Exception {
        ServiceRequest request = completed(standIn.file("Broken lamp", null));
        // Setting five stars before viewing makes the screen open with that rating. Changing it to
        // two makes Back ask for confirmation, with the new count in the title.
        request.setRequestRating(5);
        ServiceRequestActivity activity = view(request);
        assertEquals(5, activity.adapter.getRating());
        ratingRow(activity).setRating(2);
        activity.onBackPressed();
        TextView title = (TextView) dialog().getCustomView().findViewById(R.id.title);
        assertEquals("Send your rating of 2 stars?", title.getText().toString());
        click(dialog(), DialogAction.POSITIVE);
        await(activity::isFinishing);
        assertTrue(standIn.server.log().get(standIn.server.log().size() - 1).contains(" rated 2 at "));

        // Offline, the stored copy keeps the new rating.
        PreferenceHelper.savePref(app, "service_requests", Collections.singletonList(request));
        // With the server stopped, the upload cannot reach it, yet the confirmed three stars end
        // up on the stored copy saved just before.
        standIn.server.stop();
        ServiceRequestActivity offline = view(request);
        ratingRow(offline).setRating(3);
        offline.onBackPressed();
        click(dialog(), DialogAction.POSITIVE);
        await(offline::isFinishing);
        assertEquals(3, PreferenceHelper.getListPref(app, "service_requests", type).get(0).getRequestRating());
    }
}
