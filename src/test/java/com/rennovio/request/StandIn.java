package com.rennovio.request;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rennovio.request.application.JCISRApplication;
import com.rennovio.request.model.PreferenceHelper;
import com.rennovio.request.activity.ReactivateActivity;
import com.rennovio.request.model.SeedData;
import com.rennovio.request.model.ServiceRequest;
import com.rennovio.request.model.request.ServiceRequestRequest;
import com.rennovio.request.model.response.ServiceRequestsResponse;
import com.rennovio.request.model.request.RegisterRequest;
import com.rennovio.request.model.response.RegisterResponse;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import standin.StandInServer;

/**
 * The stand-in server on the app's endpoint for each test, and the waits and clicks the tests share.
 */
public class StandIn extends ExternalResource {
    public StandInServer server;
    TimeZone zone = TimeZone.getDefault();

    /** A device west of UTC, on which a local time written as UTC shows. */
    @Override
    protected void before() {
        ShadowRootBeer.rooted = false;
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        Application app = RuntimeEnvironment.getApplication();
        int port = Uri.parse(app.getString(R.string.service_endpoint)).getPort();
        server = new StandInServer(port, new File("stubs/server/seed-data.json"));
        server.start();
    }

    @Override
    protected void after() {
        TimeZone.setDefault(zone);
        server.stop();
    }

    /**
     * Runs the main looper, where Retrofit posts its callbacks, until the condition holds. The
     * clock moves on too, for the delayed messages of other loopers (Picasso's batches).
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(5);
        }
        fail("timed out");
    }

    public static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    public static void click(MaterialDialog dialog, DialogAction action) {
        tap(dialog.getActionButton(action));
    }

    /** A click, then the main looper runs, where ButterKnife re-enables clicks after one. */
    public static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String dialogText(MaterialDialog dialog) {
        return dialog.getContentView() == null ? "" : dialog.getContentView().getText().toString();
    }

    /** The activation code the stand-in "e-mailed" to this address last. */
    public String activationCode(String email) {
        String code = null;
        for (String line : server.log()) {
            if (line.startsWith("activation code for " + email + ": ")) {
                code = line.substring(line.lastIndexOf(' ') + 1);
            }
        }
        return code;
    }

    /** Registers an account through the app's service and activates it in the app's activation dialog. */
    public void activate(String email) throws Exception {
        JCISRApplication app = (JCISRApplication) RuntimeEnvironment.getApplication();
        final RegisterResponse[] registered = new RegisterResponse[1];
        RegisterRequest register = new RegisterRequest();
        register.setEmail(email);
        register.setFirstName("Ann");
        register.setLastName("Lee");
        register.setActivationCode("ACME-2026");
        app.getService().register("2", register, new Callback<RegisterResponse>() {
            public void success(RegisterResponse r, Response response) { registered[0] = r; }
            public void failure(RetrofitError error) { }
        });
        await(() -> registered[0] != null);
        PreferenceHelper.savePrefSecure(app, "token", registered[0].getToken());
        app.showActivationDialog(Robolectric.buildActivity(ReactivateActivity.class).setup().get());
        enterCode(activationCode(email));
        await(() -> PreferenceHelper.getPref(app, "seedData", SeedData.class) != null);
    }

    public static void enterCode(String code) {
        MaterialDialog dialog = dialog();
        dialog.getInputEditText().setText(code);
        click(dialog, DialogAction.POSITIVE);
    }

    /** Files a request through the app's upload, and returns it as the service lists it. */
    public ServiceRequest file(String description, File photo) throws Exception {
        ServiceRequestRequest request = new ServiceRequestRequest();
        request.setCustomerCode("ACME");
        request.setRequestDateTime("2026-12-01T09:00:00Z");
        request.setProblemCode("LIGHT");
        request.setProblemTitle("Lights");
        request.setStatusDescription(description);
        request.setLocationCode("HQ-01");
        request.setExactLocation("Main Building, Floor 1");
        request.setPriority(2);
        request.setRequestedForName("");
        final ServiceRequestsResponse[] filed = new ServiceRequestsResponse[1];
        ((JCISRApplication) RuntimeEnvironment.getApplication()).uploadServiceRequest(photo, request,
                new Callback<ServiceRequestsResponse>() {
                    public void success(ServiceRequestsResponse r, Response response) { filed[0] = r; }
                    public void failure(RetrofitError error) { }
                });
        await(() -> filed[0] != null);
        return filed[0].getRequests().get(0);
    }
}
