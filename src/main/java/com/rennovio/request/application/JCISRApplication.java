/*
 * Owns the one Retrofit service the app uses and the flows that need the application context:
 * uploading a request with its photo, retrying requests queued while offline, and finishing
 * activation with the e-mailed code. onCreate has to build the service before the queued uploads
 * start, because they go through it. Shared state lives in PreferenceHelper: the interceptor reads
 * the token on every call, and the activation dialog stores the seed data that later screens read.
 */
package com.rennovio.request.application;

import android.app.Activity;
import android.app.Application;
import android.text.InputType;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.rennovio.request.JCIService;
import com.rennovio.request.R;
import com.rennovio.request.activity.BaseActivity;
import com.rennovio.request.model.PreferenceHelper;
import com.rennovio.request.model.ServiceRequest;
import com.rennovio.request.model.request.ActivationRequest;
import com.rennovio.request.model.request.ServiceRequestRequest;
import com.rennovio.request.model.response.SeedDataResponse;
import com.rennovio.request.model.response.ServiceRequestsResponse;

import java.io.File;
import java.util.List;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class JCISRApplication extends Application {
    private JCIService service;

    /**
     * Creates the service for the endpoint setting, then sends the requests queued offline.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        service = new RestAdapter.Builder()
                .setEndpoint(getString(R.string.service_endpoint))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // Read on every call rather than once, so a token stored after start, such
                        // as at registration, is used without rebuilding the service; with no
                        // token, the header is left off.
                        String token = PreferenceHelper.getStringPrefSecure(JCISRApplication.this, PreferenceHelper.PREF_TOKEN);
                        if (token != null) {
                            request.addHeader("TOKEN", token);
                        }
                    }
                })
                .build()
                .create(JCIService.class);
        // Runs only after the service field is set, because each upload goes through it.
        uploadOfflineRequests();
    }

    public JCIService getService() {
        return service;
    }

    public void uploadServiceRequest(File file, ServiceRequestRequest request, Callback<ServiceRequestsResponse> callback) {
        // A null file sends the request with no photo; any file is labelled image/jpeg whatever
        // its content.
        TypedFile photo = (file == null) ? null : new TypedFile("image/jpeg", file);
        // Each field of the request becomes its own multipart part.
        service.createServiceRequest("2", request.toMap(), photo, callback);
    }

    /**
     * Each queued request leaves "service_requests" once the server has accepted it.
     */
    private void uploadOfflineRequests() {
        final TypeToken<List<ServiceRequest>> type = new TypeToken<List<ServiceRequest>>() {};
        for (final ServiceRequest queued : PreferenceHelper.getListPref(this, PreferenceHelper.PREF_SERVICE_REQUESTS, type)) {
            // Only entries flagged offline are sent; the others stay in the list as they are.
            if (!queued.isOffline()) {
                continue;
            }
            ServiceRequestRequest request = new ServiceRequestRequest();
            request.setupRequest(queued);
            uploadServiceRequest(queued.getFileOfflineUpload(), request, new Callback<ServiceRequestsResponse>() {
                @Override
                public void success(ServiceRequestsResponse response, Response raw) {
                    // A refusal, like a failure, leaves the entry queued for a later start.
                    if (!response.isSuccess()) {
                        return;
                    }
                    // Reads the list again instead of reusing the one being looped over, so
                    // removals saved by earlier callbacks are kept: with two queued entries, the
                    // second success starts from a list that already lacks the first.
                    List<ServiceRequest> stored = PreferenceHelper.getListPref(JCISRApplication.this, PreferenceHelper.PREF_SERVICE_REQUESTS, type);
                    for (ServiceRequest sr : stored) {
                        // Matches by offline ID, which every queued entry must have; breaking
                        // right after the removal keeps the for-each loop from throwing
                        // ConcurrentModificationException.
                        if (queued.getOfflineId().equals(sr.getOfflineId())) {
                            stored.remove(sr);
                            break;
                        }
                    }
                    PreferenceHelper.savePref(JCISRApplication.this, PreferenceHelper.PREF_SERVICE_REQUESTS, stored);
                }

                @Override
                public void failure(RetrofitError error) {
                    // Stays queued for the next start.
                }
            });
        }
    }

    /**
     * Asks for the activation code sent by e-mail and completes activation with it.
     */
    public void showActivationDialog(final Activity activity) {
        // The cast needs an activity that extends BaseActivity, which supplies the language and
        // the error displays.
        final BaseActivity base = (BaseActivity) activity;
        new MaterialDialog.Builder(activity)
                .title(R.string.activation_title)
                .content(R.string.activation_message)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input(R.string.activation_code_hint, 0, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        final String code = input.toString().trim();
                        ActivationRequest post = new ActivationRequest();
                        post.setToken(PreferenceHelper.getStringPrefSecure(activity, PreferenceHelper.PREF_TOKEN));
                        post.setActivationCode(code);
                        post.setLanguage(base.getCurrentLanguage());
                        service.login("2", post, new Callback<SeedDataResponse>() {
                            @Override
                            public void success(SeedDataResponse seedDataResponse, Response response) {
                                // A refusal shows the server's error and stores nothing, so the
                                // user can try again.
                                if (!seedDataResponse.isSuccess()) {
                                    base.showError(seedDataResponse.getError(), null);
                                    return;
                                }
                                // Nothing is stored until the server accepts: first the code, then
                                // the seed data later screens read and the language it was fetched
                                // in, and only then is the unfinished-activation entry removed.
                                PreferenceHelper.savePrefSecure(activity, PreferenceHelper.PREF_ACTIVATION_CODE, code);
                                PreferenceHelper.savePref(activity, PreferenceHelper.PREF_SEED_DATA, seedDataResponse.getSeedData());
                                PreferenceHelper.savePref(activity, PreferenceHelper.PREF_SAVED_LANGUAGE, base.getCurrentLanguage());
                                PreferenceHelper.deletePref(activity, PreferenceHelper.PREF_UNFINISHED_ACTIVATION);
                                base.saveSeedDataTimestamp(response, false);
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // A failed connection gets the network message; any other failure,
                                // such as an HTTP error status, gets the generic error.
                                if (error.getKind() == RetrofitError.Kind.NETWORK) {
                                    base.showNetworkError();
                                } else {
                                    base.showError(null, null);
                                }
                            }
                        });
                    }
                })
                .positiveText(R.string.activate)
                .cancelable(false)
                .show();
    }
}
