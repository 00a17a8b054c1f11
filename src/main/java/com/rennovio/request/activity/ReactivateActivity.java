/*
 * Asks the server to reactivate an account by email. reactivate() validates the trimmed address,
 * then sends a ReactivationRequest through getService() while a progress dialog that cannot be
 * cancelled is shown. On success the token is stored, the unfinished-activation flag is set, seed
 * data is dropped and the application's activation dialog opens. On failure the flag is cleared
 * and an error is shown.
 */
package com.rennovio.request.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.rennovio.request.R;
import com.rennovio.request.application.JCISRApplication;
import com.rennovio.request.model.PreferenceHelper;
import com.rennovio.request.model.request.ReactivationRequest;
import com.rennovio.request.model.response.RegisterResponse;

import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ReactivateActivity extends BaseActivity {


    private boolean isValidEmailId(String email) {

        return Pattern.compile("^[a-zA-Z0-9_+&*-]+(?:\\." + "[a-zA-Z0-9_+&*-]+)*@" + "(?:[a-zA-Z0-9-]+\\.)+[a-z" + "A-Z]{2,7}$").matcher(email).matches();
    }

    @InjectView(R.id.email)
    TextView email;

    @Override
    public void finish() {
        super.finish();
        // Pairs with the transition in onCreate, so leaving reverses the slide-in from the right.
        overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reactivate);
        ButterKnife.inject(this);
        overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
    }

    @OnClick(R.id.btnReactivate)
    public void reactivate() {
        // Validation runs on the trimmed text, and the request below carries the same text.
        if (!isValidEmailId(email.getText().toString().trim())) {

            Toast.makeText(ReactivateActivity.this, "Invalid Email", Toast.LENGTH_LONG).show();

        } else {

            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.title(R.string.progress_title_reactivate);
            builder.cancelable(false);
            builder.progress(true, 0);

            final MaterialDialog dialog = builder.build();

            ReactivationRequest reactivationRequest = new ReactivationRequest();
            reactivationRequest.setEmail(email.getText().toString().trim());

            getService().reactivate("2", reactivationRequest, new Callback<RegisterResponse>() {

                @Override
                public void failure(RetrofitError retrofitError) {
                    // Any Retrofit failure, network or HTTP, clears the unfinished-activation
                    // flag, so RegistrationActivity will not reopen the activation dialog on its
                    // next launch.
                    deletePref(PreferenceHelper.PREF_UNFINISHED_ACTIVATION);
                    Log.i("TAG", "Err: " + retrofitError);

                    dialog.dismiss();

                    if (retrofitError.getKind() == RetrofitError.Kind.NETWORK) {
                        showNetworkError();
                    } else {
                        showError(null, null);
                    }
                }

                @Override
                public void success(RegisterResponse registerResponse, Response response) {

                    // A reply the server marks unsuccessful shows its error text and leaves the
                    // stored preferences untouched.
                    if (!registerResponse.isSuccess()) {
                        Log.i("TAG", "Err: " + registerResponse.getError());
                        showError(registerResponse.getError(), null);
                        dialog.dismiss();
                        return;
                    }

                    savePrefSecure(PreferenceHelper.PREF_TOKEN, registerResponse.getToken());
                    savePrefSecure(PreferenceHelper.PREF_TOKEN_ACTIVATION, registerResponse.getToken());

                    savePref(PreferenceHelper.PREF_UNFINISHED_ACTIVATION, true);
                    deletePref(PreferenceHelper.PREF_SEED_DATA);

                    dialog.dismiss();
                    ((JCISRApplication) getApplication()).showActivationDialog(ReactivateActivity.this);

                }
            });

            // The dialog is shown after the call is queued; the callback runs later and dismisses
            // it on every path.
            dialog.show();
        }

    }


}
