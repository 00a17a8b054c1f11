/*
 * Activity that checks Google Play Services availability on each create and resume and, when it is
 * available, loads the stored FCM token into regid. sendRegistrationIdToBackend sends regid to the
 * backend only when a session token exists and the device is marked "No", then marks it
 * "Registered" so later calls send nothing. storeRegistrationId saves regid with the app version
 * code, or clears the stored preferences on a rooted device.
 */
package com.rennovio.request.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.rennovio.request.model.PreferenceHelper;
import com.rennovio.request.model.request.PushNotificationRegister;
import com.scottyab.rootbeer.RootBeer;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FCMActivity extends BaseActivity {
    /**
     * Request code the Play Services error dialog uses to report its result back to this activity.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    final String TAG = "TAG";
    /**
     * Holds the stored token, an empty string when none is stored, or null when the Play Services
     * check fails in onCreate.
     */
    String regid;
    String SENDER_ID;

    // Check the device to make sure it has the Google Play Services APK. If
    // it doesn't, display a dialog that allows users to download the APK from
    // the Google Play Store or enable it in the device's system settings.
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(getClass().getSimpleName(), "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        SENDER_ID = "YOUR_SENDER_ID";
        if (checkPlayServices()) {
            regid = getRegistrationId();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // Rechecked on each resume, so a user-recoverable error shows its dialog again until it is
        // resolved.
        checkPlayServices();
        super.onResume();
    }


    private int getAppVersion() {
        try {
            PackageInfo packageInfo = getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(getApplicationContext().getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing own package is turned into an unchecked exception rather than a default
            // version.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }


    private String getRegistrationId() {
        String registrationId = PreferenceHelper.getStringPrefSecure(this, PreferenceHelper.PREF_FCM_TOKEN);
        // Null and empty tokens both map to an empty string, so callers need only one check.
        if (registrationId == null || registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        return registrationId;
    }


    private void sendRegistrationIdToBackend() {
        PushNotificationRegister post = new PushNotificationRegister();
        post.setBrand("ACME");
        post.setPlatform("ANDROID");
        post.setDev_token(regid);
        if(getPrefSecure(PreferenceHelper.PREF_TOKEN, String.class)!=null){
            String reg = getPrefSecure(PreferenceHelper.PREF_IS_DEVICE_REG, String.class);
            // Only the exact value No triggers a request; null, Registered or any other value
            // skips it.
            if (reg != null && reg.equals("No")) {
                getService().registerCustomerDeviceGCM("2", post, new Callback<PushNotificationRegister>() {
                    @Override
                    public void failure(RetrofitError error) {
                        // Network failures show the network dialog; any other kind goes to
                        // showError with the default ErrorResponse.
                        if (error.getKind() == RetrofitError.Kind.NETWORK) {
                            showNetworkError();
                        } else {
                            showError(null, null);
                        }
                    }

                    @Override
                    public void success(PushNotificationRegister resp, Response response) {
                        if (!resp.isSuccess()) {
                            showError(resp.getError(), null);
                        } else {
                            // Storing Registered stops later calls from sending the token again.
                            savePrefSecure(PreferenceHelper.PREF_IS_DEVICE_REG, "Registered");
                        }
                    }
                });
            }
        }
        else {
            Log.i(TAG, "Pref_Token is null");
        }
    }


    private void storeRegistrationId(String regid) {
        // The version is read before the root check, so a missing package throws even on a rooted
        // device.
        int appVersion = getAppVersion();
        RootBeer rootBeer = new RootBeer(this);
        // When isRooted() returns true, every key cleared by deleteAllPref is removed and neither value
        // below is stored.
        if(rootBeer.isRooted()){
            this.deleteAllPref();
        }
        else {
            // Both keys are among those deleteAllPref removes, so a later rooted check clears them
            // again.
            savePref(PreferenceHelper.PREF_REG_ID, regid);
            savePref(PreferenceHelper.PREF_APP_VERSION, appVersion);
        }
    }
}
