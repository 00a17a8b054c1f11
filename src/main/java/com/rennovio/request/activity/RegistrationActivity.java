/*
 * Runs first-time registration. On a rooted device onCreate wipes all preferences and sends the
 * user to Rooted_Device. Otherwise it asks for camera and storage permission when either is
 * denied, marks the window secure, builds the form, and reopens the activation dialog if an
 * earlier activation is unfinished. The register button is enabled only while all five fields are
 * non-empty and the terms box is checked. submit() checks the email and shows an agreement dialog
 * whose positive button sends the RegisterRequest.
 */
package com.rennovio.request.activity;

import android.Manifest.permission;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.afollestad.materialdialogs.MaterialDialog;
import com.rennovio.request.R;
import com.rennovio.request.application.JCISRApplication;
import com.rennovio.request.model.PreferenceHelper;
import com.rennovio.request.model.request.RegisterRequest;
import com.rennovio.request.model.response.RegisterResponse;
import com.scottyab.rootbeer.RootBeer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RegistrationActivity extends BaseActivity {

    /**
     * Reads a raw resource as UTF-8, line by line, and joins the lines with no separator, so line
     * breaks are lost. An IOException ends the reading and returns what was read so far, which may
     * be empty.
     */
    public static String getHtml(int resId, Resources r) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(r.openRawResource(resId), Charset.forName("UTF-8")));
        StringBuilder b = new StringBuilder();
        try {
            String l;
            while ((l = reader.readLine()) != null) {
                b.append(l);
            }
            reader.close();
        } catch (IOException nothing) {
        }
        return b.toString();
    }

    private boolean isValidEmailId(String email) {

        return Pattern.compile("^[a-zA-Z0-9_+&*-]+(?:\\." + "[a-zA-Z0-9_+&*-]+)*@" + "(?:[a-zA-Z0-9-]+\\.)+[a-z" + "A-Z]{2,7}$").matcher(email).matches();
    }

    /**
     * Mirrors the accept checkbox; it starts false, so the register button stays disabled until
     * the box is checked.
     */
    boolean acceptedTerms;

    @InjectView(R.id.email)
    TextView email;

    @InjectView(R.id.firstName)
    TextView firstName;

    @InjectView(R.id.lastName)
    TextView lastName;

    @InjectView(R.id.phone)
    TextView phone;

    @InjectView(R.id.activationCode)
    TextView activationCode;

    @InjectView(R.id.btnRegister)
    Button register;

    @InjectView(R.id.copyright)
    TextView copyright;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RootBeer rootBeer = new RootBeer(this);

        // When isRooted() returns true, every preference is cleared before Rooted_Device starts,
        // and the form is left unbuilt.
        if (rootBeer.isRooted()) {

            deleteAllPref();

            Intent intent = new Intent(this, Rooted_Device.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            return;
        } else if (checkCallingOrSelfPermission(permission.CAMERA) == PackageManager.PERMISSION_DENIED || checkCallingOrSelfPermission(permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            // Both permissions are requested together, with request code 1, whenever either is
            // denied; the request does not block, so onCreate carries on and builds the form while
            // the system prompt is up.
            ActivityCompat.requestPermissions(this, new String[]{permission.CAMERA, permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
        // FLAG_SECURE blocks screenshots and keeps the window content out of the recent-apps
        // preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_user_registration);

        ButterKnife.inject(this);
        copyright.setText(getString(R.string.copyright, getString(R.string.company_full_name), getString(R.string.company_full_name)));

        // The flag is set after a successful register or reactivate call and cleared after a
        // failed one, so restarting mid-activation shows the dialog again.
        Boolean unfinishedActivation = getPref(PreferenceHelper.PREF_UNFINISHED_ACTIVATION, Boolean.class);
        if (unfinishedActivation != null && unfinishedActivation) {
            ((JCISRApplication) getApplication()).showActivationDialog(this);
        }

        PreferenceHelper.getStringPrefSecure(this, PreferenceHelper.PREF_FCM_TOKEN);
    }

    @OnClick(R.id.btnTerms)
    public void terms() {
        Intent i = new Intent(this, WebViewActivity.class);
        // The terms page is passed as HTML text, whereas privacyPolicy passes a URL.
        i.putExtra(WebViewActivity.WEB_PAGE_CONTENT, getHtml(R.raw.terms, getResources()));
        startActivity(i);
    }

    @OnClick(R.id.btnPrivacyPolicy)
    public void privacyPolicy() {
        Intent i = new Intent(this, WebViewActivity.class);
        i.putExtra(WebViewActivity.WEB_PAGE_URL, "https://www.company.example/about/Privacy%20Policy/maximo");
        startActivity(i);
    }

    @OnClick(R.id.btnReactivate)
    public void reactivate() {
        Intent i = new Intent(this, ReactivateActivity.class);
        startActivity(i);
    }

    /**
     * Handles the agreement dialog: cancel only closes it, and agree builds and sends the
     * registration.
     */
    private class RegistrationAgreementCallback extends MaterialDialog.ButtonCallback {
        @Override
        public void onNegative(MaterialDialog dialog) {
            super.onNegative(dialog);
        }

        @Override
        public void onPositive(MaterialDialog dialog) {
            super.onPositive(dialog);

            RegisterRequest registerRequest = new RegisterRequest();
            registerRequest.setEmail(email.getText().toString().trim());
            registerRequest.setFirstName(firstName.getText().toString());
            registerRequest.setLastName(lastName.getText().toString());
            registerRequest.setPhoneNumber(phone.getText().toString());
            // The email, as checked, and the activation code are trimmed; the other fields are sent
            // exactly as typed.
            registerRequest.setActivationCode(activationCode.getText().toString().trim());

            MaterialDialog.Builder builder = new MaterialDialog.Builder(RegistrationActivity.this);
            builder.title(R.string.progress_title_register);
            builder.cancelable(false);
            builder.progress(true, 0);

            final MaterialDialog progressDialog = builder.build();

            // Retrofit delivers the reply to the callback later, after the progress dialog below
            // is shown; both branches dismiss it.
            getService().register("2", registerRequest, new Callback<RegisterResponse>() {
                @Override
                public void failure(RetrofitError retrofitError) {
                    // Any Retrofit failure clears the unfinished-activation flag. Network errors
                    // get their own message, and all other failures get a generic one.
                    deletePref(PreferenceHelper.PREF_UNFINISHED_ACTIVATION);
                    progressDialog.dismiss();

                    if (retrofitError.getKind() == RetrofitError.Kind.NETWORK) {
                        showNetworkError();
                    } else {
                        showError(null, null);
                    }
                }

                @Override
                public void success(final RegisterResponse registerResponse, Response response) {
                    // A reply with isSuccess() false shows the server's error and keeps the form
                    // contents so the user can correct them.
                    if (!registerResponse.isSuccess()) {
                        showError(registerResponse.getError(), null);
                        progressDialog.dismiss();
                        return;
                    }

                    // The same token is saved under both keys through the secure preference path.
                    savePrefSecure(PreferenceHelper.PREF_TOKEN, registerResponse.getToken());
                    savePrefSecure(PreferenceHelper.PREF_TOKEN_ACTIVATION, registerResponse.getToken());

                    savePref(PreferenceHelper.PREF_UNFINISHED_ACTIVATION, true);
                    deletePref(PreferenceHelper.PREF_SEED_DATA);

                    progressDialog.dismiss();
                    ((JCISRApplication) getApplication()).showActivationDialog(RegistrationActivity.this);

                    // Clearing the fields fires the text watchers, which disable the register
                    // button again.
                    email.setText("");
                    firstName.setText("");
                    lastName.setText("");
                    phone.setText("");
                    activationCode.setText("");

                }
            });

            progressDialog.show();
        }
    }

    @OnCheckedChanged(R.id.btnAccept)
    public void accept(boolean checked) {
        // The flag is updated first because setRegisterButtonState reads it.
        acceptedTerms = checked;
        setRegisterButtonState();
    }

    @OnTextChanged({R.id.email, R.id.firstName, R.id.lastName, R.id.phone, R.id.activationCode})
    public void setRegisterButtonState() {
        // For example, with all five fields filled but the terms box unchecked, the button stays
        // disabled. Input made only of whitespace counts as non-empty here.
        boolean enabled = email.getText().length() > 0
                && firstName.getText().length() > 0
                && lastName.getText().length() > 0
                && phone.getText().length() > 0
                && activationCode.getText().length() > 0;
        if (enabled) {
            register.setEnabled(acceptedTerms);
        } else {
            register.setEnabled(false);
        }
    }

    @OnClick(R.id.btnRegister)
    public void submit() {
        // An invalid email stops here, before the agreement dialog, so nothing is sent to the
        // server.
        if (!isValidEmailId(email.getText().toString().trim())) {

            Toast.makeText(RegistrationActivity.this, "Invalid Email", Toast.LENGTH_LONG).show();

        } else {

            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.title(R.string.registration_agreement_title);
            builder.customView(R.layout.registration_agreement_dialog, false);
            builder.positiveText(R.string.agree);
            builder.negativeText(R.string.cancel);

            RegistrationAgreementCallback callback = new RegistrationAgreementCallback();
            builder.callback(callback);

            MaterialDialog md = builder.build();
            md.show();
        }

    }
}
