/*
 * Drives the registration screens under Robolectric, with the StandIn rule supplying the server
 * and the dialog helpers. Most tests start from launch(), and register() fills the form, accepts
 * the terms and confirms the agreement dialog. Because the server calls finish in the background,
 * tests then poll with await() for the preferences those calls write, such as the secure token and
 * the unfinished_activation flag. Dialogs are read back through dialog() and dialogText(). Other
 * screens are built from the intent the app last started, so each hop is tested as the app itself
 * makes it.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;




import com.rennovio.request.R;
import com.rennovio.request.StandIn;
import com.rennovio.request.model.PreferenceHelper;
import com.rennovio.request.model.SeedData;
import com.rennovio.request.model.response.RegisterResponse;

import java.time.Instant;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Register, terms and privacy, reactivate, activate, the rooted-device screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    /**
     * JUnit builds a new test object for every test method, so each test gets its own rule; tests
     * reach its server through standIn.server and ask it for activation codes.
     */
    @Rule public StandIn standIn = new StandIn();
    Application app = RuntimeEnvironment.getApplication();

    /**
     * Building from the package's launch intent starts the activity as the home screen would.
     * setup() takes it through create, start and resume, and the focus change comes afterwards, so
     * anything done on gaining focus has run before the test looks.
     */
    RegistrationActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(RegistrationActivity.class, intent).setup().windowFocusChanged(true).get();
    }

    /**
     * setText notifies the text watchers on the view, so the Register button's enabled state can
     * be checked after each call.
     */
    void type(RegistrationActivity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Fills the form and agrees; Register is enabled only with all five fields and the terms accepted. */
    RegistrationActivity register(String email, String code) throws Exception {
        RegistrationActivity activity = launch();
        type(activity, R.id.email, email);
        type(activity, R.id.firstName, "Ann");
        type(activity, R.id.lastName, "Lee");
        type(activity, R.id.phone, "555-0101");
        // With four fields filled and no activation code, Register is still disabled; the next
        // check shows that the code alone is not enough either, and the terms box is needed.
        assertFalse(activity.register.isEnabled());
        type(activity, R.id.activationCode, code);
        assertFalse(activity.register.isEnabled());
        ((CheckBox) activity.findViewById(R.id.btnAccept)).setChecked(true);
        assertTrue(activity.register.isEnabled());
        // Register first shows the agreement dialog. It is confirmed here, but the method does not
        // wait for the server, so callers await the result themselves.
        tap(activity.register);
        assertEquals(app.getString(R.string.registration_agreement_title), dialog().getTitleView().getText().toString());
        click(dialog(), DialogAction.POSITIVE);
        return activity;
    }

    @Test
    public void registerThenActivate() throws Exception {
        // The code carries surrounding spaces, yet registration still yields a token, so the
        // padding is not rejected.
        RegistrationActivity activity = register("ann@acme.example", " ACME-2026 ");
        await(() -> PreferenceHelper.getStringPrefSecure(app, "token") != null);
        assertTrue(PreferenceHelper.getPref(app, "unfinished_activation", Boolean.class));
        // After success the email field is empty, Register is disabled again and the activation
        // dialog is open.
        assertEquals("", activity.email.getText().toString());
        assertFalse(activity.register.isEnabled());
        assertEquals(app.getString(R.string.activation_title), dialog().getTitleView().getText().toString());

        // The rule gives the code expected for this email. Entering it stores seed data with
        // customer code ACME, the code itself and the saved language, and clears the unfinished
        // flag.
        StandIn.enterCode(standIn.activationCode("ann@acme.example"));
        await(() -> PreferenceHelper.getPref(app, "seedData", SeedData.class) != null);
        assertEquals("ACME", PreferenceHelper.getPref(app, "seedData", SeedData.class).getCustomerCode());
        assertEquals(standIn.activationCode("ann@acme.example"), PreferenceHelper.getStringPrefSecure(app, "activationCode"));
        assertNotNull(PreferenceHelper.getStringPref(app, "saved_language"));
        assertNull(PreferenceHelper.getPref(app, "unfinished_activation", Boolean.class));

        // The string ends in Z, and comparing against an Instant keeps the check independent of
        // the machine's time zone.
        RegisterResponse answer = new RegisterResponse(); // its date is in UTC
        answer.setDateTime("2026-12-01T10:00:00.000Z");
        assertEquals(Instant.parse("2026-12-01T10:00:00Z").toEpochMilli(), answer.getDate().getTime());
    }

    @Test
    public void wrongActivationCodeLeavesActivationUnfinishedAndTheDialogReopens() throws Exception {
        register("dee@acme.example", "ACME-2026");
        await(() -> PreferenceHelper.getStringPrefSecure(app, "token") != null);
        // The server rejects this code: the dialog switches to the invalid-data error, the
        // unfinished flag stays set and no seed data is stored.
        StandIn.enterCode("000000x");
        await(() -> dialogText(dialog()).equals(app.getString(R.string.error_invalid_data)));
        assertTrue(PreferenceHelper.getPref(app, "unfinished_activation", Boolean.class));
        assertNull(PreferenceHelper.getPref(app, "seedData", SeedData.class));

        // While activation is unfinished, a fresh launch opens straight to the activation dialog.
        launch();
        assertEquals(app.getString(R.string.activation_title), dialog().getTitleView().getText().toString());
    }

    @Test
    public void registerChecksTheEmailAndShowsRefusalsAndNetworkErrors() throws Exception {
        RegistrationActivity activity = launch();
        // submit() is called directly rather than through the disabled button, so the email check
        // runs with the other fields empty and reports through a toast.
        type(activity, R.id.email, "not-an-email");
        activity.submit();
        assertEquals("Invalid Email", ShadowToast.getTextOfLatestToast());

        // An activation code the server does not know ends in the not-found error, and no token is
        // stored.
        register("bob@acme.example", "NO-SUCH-CODE");
        await(() -> dialogText(dialog()).equals(app.getString(R.string.error_not_found)));
        assertNull(PreferenceHelper.getStringPrefSecure(app, "token"));

        // Once the server is stopped, the same valid registration fails as a network error, again
        // without a token.
        standIn.server.stop();
        register("bob@acme.example", "ACME-2026");
        await(() -> dialogText(dialog()).equals(app.getString(R.string.error_network)));
        assertNull(PreferenceHelper.getStringPrefSecure(app, "token"));
    }

    @Test
    public void termsAndPrivacyOpenTheWebView() {
        RegistrationActivity activity = launch();
        // The tap only starts an activity, so the test builds WebViewActivity from the captured
        // intent. Terms are loaded as data that contains the heading, while privacy is loaded by
        // URL, where the space in the title is encoded as %20.
        tap(activity.findViewById(R.id.btnTerms));
        Intent terms = shadowOf(app).getNextStartedActivity();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, terms).setup().get();
        assertTrue(((ShadowWebView) shadowOf(web.webView)).getLastLoadData().data.contains("Terms of Use"));

        tap(activity.findViewById(R.id.btnPrivacyPolicy));
        Intent privacy = shadowOf(app).getNextStartedActivity();
        web = Robolectric.buildActivity(WebViewActivity.class, privacy).setup().get();
        assertTrue(shadowOf(web.webView).getLastLoadedUrl().contains("Privacy%20Policy"));
    }

    @Test
    public void reactivateKnownAndUnknownEmail() throws Exception {
        // The rule activates this email first, so a token already exists; a successful
        // reactivation is then detected by that token changing.
        standIn.activate("cy@acme.example");
        String oldToken = PreferenceHelper.getStringPrefSecure(app, "token");
        tap(launch().findViewById(R.id.btnReactivate));
        Intent intent = shadowOf(app).getNextStartedActivity();
        ReactivateActivity activity = Robolectric.buildActivity(ReactivateActivity.class, intent).setup().windowFocusChanged(true).get();

        // reactivate() reads the email field, and an address the server does not know shows the
        // not-found error.
        activity.email.setText("nobody@acme.example");
        activity.reactivate();
        await(() -> dialogText(dialog()).equals(app.getString(R.string.error_not_found)));

        activity.email.setText("cy@acme.example");
        activity.reactivate();
        // A known email gets a new token and marks activation unfinished again, so the activation
        // dialog opens just as it does after registration.
        await(() -> !oldToken.equals(PreferenceHelper.getStringPrefSecure(app, "token")));
        assertTrue(PreferenceHelper.getPref(app, "unfinished_activation", Boolean.class));
        assertEquals(app.getString(R.string.activation_title), dialog().getTitleView().getText().toString());
    }

    @Test
    public void rootedDeviceScreenIgnoresBackAndQuitMovesTaskToBack() {
        // Back is ignored, so the activity is not finishing; the quit button moves the task to the
        // back.
        ActivityController<Rooted_Device> controller = Robolectric.buildActivity(Rooted_Device.class).setup();
        Rooted_Device activity = controller.get();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        tap(activity.findViewById(R.id.quit_unsecure_app));
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }
}
