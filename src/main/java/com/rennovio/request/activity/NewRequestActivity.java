/*
 * Screen for composing and sending one service request. The user sets a priority with a stepped
 * slider, types a description, picks a location in `LocationActivity`, may attach a photo from the
 * camera or a gallery, and may fill in a requested-for person. Every input change funnels into
 * `checkEnableCreate`, which alone decides whether the submit button is enabled. Picker results
 * come back through `onActivityResult`, which updates the shared `imageFile` and `location` state
 * before `onResume` refreshes the view. `submit` builds a request, uploads it through the
 * application object, and on a network failure stores it in preferences as an offline request.
 */
package com.rennovio.request.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.google.gson.reflect.TypeToken;
import com.rennovio.request.R;
import com.rennovio.request.application.JCISRApplication;
import com.rennovio.request.model.Location;
import com.rennovio.request.model.PreferenceHelper;
import com.rennovio.request.model.ProblemCode;
import com.rennovio.request.model.SeedData;
import com.rennovio.request.model.ServiceRequest;
import com.rennovio.request.model.request.ServiceRequestRequest;
import com.rennovio.request.model.response.ServiceRequestsResponse;
import com.rennovio.request.view.CaptionedSeekBar;
import com.rennovio.request.view.SnapSeekBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NewRequestActivity extends BaseActivity implements SnapSeekBar.StepChangedListener {

    @InjectView(R.id.slider)
    SnapSeekBar slider;
    @InjectView(R.id.captionSlider)
    CaptionedSeekBar captionedSeekBar;
    @InjectView(R.id.numCharacters)
    TextView chars;
    @InjectView(R.id.image)
    ImageView image;
    @InjectView(R.id.chooseImage)
    ImageView camera;
    @InjectView(R.id.title)
    TextView title;
    @InjectView(R.id.description)
    TextView description;
    @InjectView(R.id.btnSubmit)
    Button submit;
	@InjectView(R.id.requestedForSomeOneElse)
    TextView requestedForSomeOneElse;
	@InjectView(R.id.hide_requested_for_UI)
    RelativeLayout hide_requested_for_UI;
	@InjectView(R.id.requested_for_first_name)
    TextView requested_for_first_name;
	@InjectView(R.id.requested_for_last_name)
    TextView requested_for_last_name;
	@InjectView(R.id.requested_for_email)
    TextView requested_for_email;

    /**
     * Only used to compute the remaining-character counter; this class does not itself cap the
     * description length.
     */
    private static final int MAX_CHARACTERS = 255;
    /**
     * Request code that tells `onActivityResult` a result came from the camera/gallery chooser.
     */
    private static final int REQUEST_IMAGE_CODE = 101;
    /**
     * The photo currently attached, sent with the request; it is replaced, and the old file
     * deleted, whenever a new image is picked.
     */
    File imageFile;
    /**
     * File the camera app is told to write into; `getImage` checks whether it exists to tell a
     * camera result from a gallery result.
     */
    File tempGetFilePath;
    private static final int MAX_IMAGE_SIDE = 2048;
    /**
     * Set by an image result so the `onResume` that follows does not load the thumbnail a second
     * time.
     */
    boolean intentLoadedThumb;
    ProblemCode problemCode;
    public static final int REQUEST_LOCATION_CODE = 102;
    /**
     * Chosen location; while it is null the submit button stays disabled, which is what lets
     * `submit` dereference it.
     */
    Location location;

    /**
     * Enables the submit button only if all three gates pass. The gates are: not already
     * submitted; a report with non-empty description, slider step above zero and a chosen
     * location; and, when the requested-for panel is visible, valid names and email. For example,
     * text "leak", step 2, a location set and the panel hidden enable the button. Opening the
     * panel with empty names disables it again.
     */
    private void checkEnableCreate() {
		boolean isReportProblemAllowed = false;
		boolean isRequestForValid = false;
		boolean show_request_for_name_email = hide_requested_for_UI
				.getVisibility() == View.VISIBLE;
		if (description.getText().length() > 0 && slider.getStep() > 0
				&& location != null) {
			isReportProblemAllowed = true;
		}
		if (!show_request_for_name_email) {
			isRequestForValid = true;
		} else if (requested_for_first_name.getText().length() > 0
				&& requested_for_last_name.getText().length() > 0
				&& isValidEmailId(requested_for_email.getText().toString().trim())
				&& isValidFirstName(requested_for_first_name.getText()
						.toString())
				&& isValidLastName(requested_for_last_name.getText().toString())) {
			isRequestForValid = true;
			
		} 
		// `submitClicked` keeps the button off while an upload is in flight, even if every field
		// is valid.
		submit.setEnabled(!submitClicked && isReportProblemAllowed
				&& isRequestForValid);
	}

    /**
     * Decides where a picker result came from. If the camera wrote `tempGetFilePath`, that file
     * becomes `imageFile` and the path is cleared. Otherwise the file is resolved from the gallery
     * `Intent`, and null is returned after an error dialog when that fails. The previous image
     * file is deleted in both success cases.
     */
    private File getImage(Intent data) {
        File file;
        if (tempGetFilePath.exists()) {
            if (this.imageFile != null && this.imageFile.exists())
                this.imageFile.delete();
            file = imageFile = tempGetFilePath;
            tempGetFilePath = null;
        } else {
            file = ActivityHelper.getImageFile(this, data);
            if (file == null) {
                new MaterialDialog.Builder(this)
                        .title(R.string.dialog_title_error)
                        .content(R.string.image_error)
                        .positiveText(R.string.ok)
                        .show();
            } else {
                if (this.imageFile != null && this.imageFile.exists()) {
                    this.imageFile.delete();
                }
            }
        }
        return file;
    }
    
    private boolean isValidEmailId(String email){
    	   return Pattern.compile("^[a-zA-Z0-9_+&*-]+(?:\\."+
    	                         "[a-zA-Z0-9_+&*-]+)*@" +
    	                         "(?:[a-zA-Z0-9-]+\\.)+[a-z" +
    	                         "A-Z]{2,7}$").matcher(email).matches();
    	}
    
    /**
     * Accepts 1 to 30 characters on one line, since `.` does not match line terminators.
     */
    private boolean isValidFirstName(String username){
        return Pattern.compile("^.{1,30}$").matcher(username).matches();
    
  }
    
    /**
     * Same rule as the first name but with up to 50 characters.
     */
    private boolean isValidLastName(String username){
        return Pattern.compile("^.{1,50}$").matcher(username).matches();
    
  }

    /**
     * Scales `imageFile` down to the image view's layout height; a read failure shows an error
     * dialog instead of throwing.
     */
    private void loadThumbnail() {
        try {
            Bitmap thumbnail = ActivityHelper.getThumbnail(this, this.imageFile, image.getLayoutParams().height);
            image.setImageBitmap(thumbnail);
        } catch (IOException e) {
            new MaterialDialog.Builder(this)
                    .title(R.string.dialog_title_error)
                    .content(R.string.image_error)
                    .positiveText(R.string.ok)
                    .show();
        }
    }

    /**
     * Writes a downscaled, upright JPEG copy of `imagePath` to a new timestamped file in external
     * storage and points `imageFile` at it before writing.
     */
    private void saveFile(String imagePath) {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.US).format(new Date());

        imageFile = new File(Environment.getExternalStorageDirectory(), "IMG_"
                + timeStamp + ".jpg");

        BitmapFactory.Options options = new BitmapFactory.Options();

        // Bounds-only decoding reads the width and height without allocating pixel memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int width = options.outWidth;
        int height = options.outHeight;

        int approxScale = 1;

        // downsample so the longer side ends up at most MAX_IMAGE_SIDE
        int size = Math.max(width, height);
        // Halves until one more halving would reach 2048 or less, keeping `approxScale` a power of
        // two. For 9000x6000 the sizes go 9000 → 4500 → 2250, so the scale is 4 and the decoded
        // long side is about 2250. For a 4000 long side the scale stays 1.
        while (size / 2 > MAX_IMAGE_SIDE) {
            size /= 2;
            approxScale *= 2;
        }

        BitmapFactory.Options imageOptions = new BitmapFactory.Options();

        imageOptions.inSampleSize = approxScale;

        // `RGB_565` uses two bytes per pixel instead of four, halving the decoded bitmap's memory.
        imageOptions.inPreferredConfig = Bitmap.Config.RGB_565;

        Bitmap bitmap = BitmapFactory.decodeFile(imagePath,
                imageOptions);

        //rotate if need be
        int rotation = ActivityHelper.getRotation(imagePath);
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // The unrotated bitmap is recycled as soon as the rotated copy exists, so only one
            // full bitmap stays in memory.
            bitmap.recycle();
            bitmap = rotatedBitmap;
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Re-encodes at JPEG quality 50 into memory before anything touches the target file.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bytes);

        byte[] byteArray = bytes.toByteArray();


        try (FileOutputStream out = new FileOutputStream(imageFile)) {

            out.write(byteArray);
            out.flush();

        } catch (IOException e) {

            new MaterialDialog.Builder(this)
                    .title(R.string.dialog_title_error)
                    .content(R.string.image_error)
                    .positiveText(R.string.ok)
                    .show();
        }


    }


    /**
     * Opens a chooser whose main entry is the camera, with every activity that can hand back an
     * image listed as an extra option. The result arrives under `REQUEST_IMAGE_CODE`.
     */
    @OnClick(R.id.chooseImage)
    public void camera() {

        // If either the camera or storage permission is missing, both are requested and this call
        // returns without opening the chooser, so the user has to tap again once they are granted.
        if (checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                checkCallingOrSelfPermission
                        (Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest
                    .permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            return;
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",Locale.US).format(new Date());
        tempGetFilePath = new File(Environment.getExternalStorageDirectory(), "IMG_"+ timeStamp + ".jpg");
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full-size photo to `tempGetFilePath` instead of returning a
        // thumbnail, which is what `getImage` later checks for.
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempGetFilePath));

        final PackageManager packageManager = getPackageManager();
        Intent galleryIntent = new Intent();
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");

        List<ResolveInfo> list = packageManager.queryIntentActivities(galleryIntent, 0);
        List<Intent> intentList = new ArrayList<Intent>();

        // Each resolving gallery activity gets its own explicit copy of the `GET_CONTENT` intent
        // so it appears as a separate chooser entry.
        for (ResolveInfo resInfo : list) {
            String packageName = resInfo.activityInfo.packageName;
            Intent galleryResIntent = new Intent(galleryIntent);
            galleryResIntent.setComponent(new ComponentName(resInfo.activityInfo.packageName, resInfo.activityInfo.name));
            galleryResIntent.setPackage(packageName);
            intentList.add(galleryResIntent);
        }

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        Intent i = Intent.createChooser(captureIntent, getString(R.string.attach_image_title));
        i.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[intentList.size()]));

        startActivityForResult(i, REQUEST_IMAGE_CODE);

    }


    @OnTextChanged(R.id.description)
    public void change(CharSequence text) {
    	// For example, 10 typed characters give 245. The count is passed twice: once to pick the
    	// plural form and once as the number formatted into it.
    	int charactersRemaining = MAX_CHARACTERS - text.length();
        chars.setText(getResources().getQuantityString(R.plurals.number_characters,
                charactersRemaining, charactersRemaining));
        checkEnableCreate();
    }


    /**
     * Requires `location` to be set; it swaps the "location required" label for the location text,
     * then re-runs validation because a location is one of the submit gates.
     */
    public void displayLocation() {
        TextView txtLocation = ButterKnife.findById(this, R.id.txtLocation);
        txtLocation.setVisibility(View.VISIBLE);
        ButterKnife.findById(this, R.id.lblLocationRequired).setVisibility(View.GONE);
        txtLocation.setText(location.getDescription());
        checkEnableCreate();
    }

    @Override
    public void finish() {
        // `deleteOnExit` removes the attached image only when the VM terminates normally, not at
        // the moment the screen closes.
        if (imageFile != null && imageFile.exists())
            imageFile.deleteOnExit();
        super.finish();
    }
    
    /**
     * Toggles the requested-for panel. Its visibility both adds the name/email gate in
     * `checkEnableCreate` and decides whether `submit` sends those values.
     */
    @OnClick(R.id.requestedForSomeOneElse)
    public void getDetails(){
    	 
    	hide_requested_for_UI.setVisibility(
    			hide_requested_for_UI.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
    	checkEnableCreate();
    	}
    
    @OnClick(R.id.btnLocation)
    public void location() {
        startActivityForResult(new Intent(this, LocationActivity.class), REQUEST_LOCATION_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_IMAGE_CODE:
                // Set before loading so the `onResume` that follows this result skips its own
                // thumbnail load.
                intentLoadedThumb = true;

                File file = getImage(data);
                // Any exception from saving or displaying is caught here, including one caused by
                // `getImage` returning null.
                try {
                    saveFile(file.getPath());
                    loadThumbnail();
                } catch (Exception ex) {
                    Crashlytics.log("Error:" + ex);
                    // A photo that could not be saved is neither shown nor sent.
                    if (imageFile != null && !imageFile.exists()) {
                        imageFile = null;
                        image.setImageDrawable(null);
                    }
                }
                break;
            case REQUEST_LOCATION_CODE:
                // `LocationActivity` returns the chosen location as a serializable extra named
                // "location".
                location = (Location) data.getSerializableExtra("location");
                displayLocation();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_request);
        // Views must be bound right after the layout is set, because `title` and `camera` are used
        // on the next lines.
        ButterKnife.inject(this);
        // The caller must supply a `ProblemCode` extra; its name titles the screen, and its code
        // and name are later sent in the request.
        problemCode = (ProblemCode) getIntent().getSerializableExtra("problemCode");
        title.setText(problemCode.getName());

        Drawable drawable = camera.getDrawable();
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, getResources().getColor(R.color.icon_tint));
    }

    @Override
    protected void onResume() {
        super.onResume();
        slider.setOnStepChangedListener(this);
        // Re-syncs the caption and the character counter with the current step and text. The
        // `change` call also re-evaluates the submit button.
        captionedSeekBar.onStepChanged(slider.getStep());
        change(description.getText());
        // Reloads the thumbnail only when a picture file exists, the view is empty, and no picker
        // result has just loaded it.
        if (imageFile != null && imageFile.exists() && !intentLoadedThumb && image.getDrawable() == null) {
            loadThumbnail();
        }
        if (location != null) {
            displayLocation();
        }
        // Cleared after every resume so the skip applies to one resume only.
        intentLoadedThumb = false;
    }


    @Override
    public void onStepChanged(SnapSeekBar seekBar, int step) {
        // The thumb drawable's level follows the step, so a level-aware thumb can change with the
        // priority; step 0 fails the priority gate in `checkEnableCreate`.
        slider.getThumb().setLevel(step);
        checkEnableCreate();
        captionedSeekBar.onStepChanged(step);
    }

    @OnTextChanged({R.id.requested_for_first_name, R.id.requested_for_last_name, R.id.requested_for_email})
	public void on_text_change() {
		checkEnableCreate();
	}
    
    /**
     * True from the moment `submit` starts until a non-network failure is acknowledged; while true
     * the button stays disabled.
     */
    boolean submitClicked;
    @OnClick(R.id.btnSubmit)
    public void submit() {
        // Set before validation runs, so the button turns off at once and a second submit cannot
        // start while this one is uploading.
        submitClicked = true;
        checkEnableCreate();
        final ServiceRequestRequest request = new ServiceRequestRequest();

        final SeedData seedData = getPref(PreferenceHelper.PREF_SEED_DATA, SeedData.class);
        // Formats the current time in UTC with a literal `Z` suffix, as `yyyy-MM-ddTHH:mm:ssZ`.
        SimpleDateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        request.setCustomerCode(seedData.getCustomerCode());
        iso8601Format.setTimeZone(TimeZone.getTimeZone("UTC"));
        request.setRequestDateTime(iso8601Format.format(new Date()));
        // With the panel visible the name is "first last", such as "Ann Lee", and the typed email
        // is sent. With it hidden both are empty strings.
        String requested_for_name = "";
        if(hide_requested_for_UI.getVisibility()
    			== View.VISIBLE){
        	requested_for_name =  requested_for_first_name.getText().toString() + " " + requested_for_last_name.getText().toString();
        	request.setRequestedForEmail(requested_for_email.getText() 
        			.toString());
        } else {
        	request.setRequestedForEmail("");
        }
        request.setRequestedForName(requested_for_name);
        
        
        request.setStatusDescription(description.getText().toString());
        request.setProblemCode(problemCode.getCode());
        request.setProblemTitle(problemCode.getName());
        // `location` is non-null here because the button can only be enabled once a location is
        // chosen.
        request.setSiteId(location.getSiteID());
        request.setLocationCode(location.getLocationCode());
        request.setExactLocation(location.getDescription());
        request.setPriority(slider.getStep());

        ((JCISRApplication) getApplication()).uploadServiceRequest(imageFile, request, new Callback<ServiceRequestsResponse>() {
            @Override
            public void success(ServiceRequestsResponse serviceRequestsResponse, Response response) {
                // A response that reports failure still closes the screen, after its error message
                // is acknowledged.
                if (serviceRequestsResponse.isSuccess()) {
                    finish();
                } else {
                    showError(serviceRequestsResponse.getError(), new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            finish();
                        }
                    });
                }
            }

            @Override
            public void failure(RetrofitError error) {

                // Only a network-kind failure is queued: the request is converted together with
                // its image file into an offline entry and appended to the stored list.
                if (error.getKind() == RetrofitError.Kind.NETWORK) {
                    // no connection: queue the request for a later upload
                    List<ServiceRequest> offlineRequests = getListPref(PreferenceHelper.PREF_SERVICE_REQUESTS, new TypeToken<List<ServiceRequest>>() {
                    });
                    offlineRequests.add(request.getOfflineServiceRequest(imageFile));
                    savePref(PreferenceHelper.PREF_SERVICE_REQUESTS, offlineRequests);
                    new MaterialDialog.Builder(NewRequestActivity.this)
                            .title(R.string.dialog_title_offline)
                            .content(R.string.offline_request_message)
                            .positiveText(R.string.ok)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    finish();
                                }
                            })
                            .show();
                } else {
                    // Any other failure keeps the screen open, and acknowledging the dialog clears
                    // `submitClicked` so the user can retry.
                    new MaterialDialog.Builder(NewRequestActivity.this)
                            .title(R.string.dialog_title_error)
                            .content(R.string.submit_service_error)
                            .positiveText(R.string.ok)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                	submitClicked = false;
                                	checkEnableCreate();
                                    super.onPositive(dialog);
                                }
                            })
                            .show();
                }

            }
        });
    }


}
