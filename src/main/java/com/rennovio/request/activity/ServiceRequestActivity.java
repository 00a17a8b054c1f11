/*
 * Shows one service request passed in as JSON, records that it was viewed, and, when the user
 * leaves a completed request, asks for a rating or confirms one. onCreate deserializes the
 * request, fills the list through RequestViewAdapter and tells the server the request was viewed,
 * falling back to the locally stored list when that cannot be done. onBackPressed compares the
 * adapter's rating with the request's saved one and may show a rating or confirmation dialog.
 * DialogCallback and UploadRatingCallback carry the dialog result into uploadSRRating and report
 * upload errors. serviceRequest is shared by all these paths and is changed in place before any
 * upload.
 */
package com.rennovio.request.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennovio.request.R;
import com.rennovio.request.adapter.RequestViewAdapter;
import com.rennovio.request.model.Constants;
import com.rennovio.request.model.PreferenceHelper;
import com.rennovio.request.model.SeedData;
import com.rennovio.request.model.ServiceRequest;
import com.rennovio.request.model.request.RatingRequest;
import com.rennovio.request.model.response.ErrorResponse;
import com.rennovio.request.model.response.ServiceRequestResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ServiceRequestActivity extends BaseActivity {
	/**
	 * Deserialized in onCreate; this object is what gets written back into the stored list after a
	 * rating or view change.
	 */
	ServiceRequest serviceRequest;
	RequestViewAdapter adapter;

	@InjectView(R.id.description_list) ListView listView;

	/**
	 * Reads the star rating when OK is pressed. userRating is injected at press time because the
	 * rating bar lives in the dialog's custom view, which exists only once the dialog is built.
	 */
	class DialogCallback extends MaterialDialog.ButtonCallback {

		@InjectView(R.id.rating) RatingBar userRating;

		public DialogCallback() {}

		@Override
		public void onNegative(MaterialDialog dialog) {
			super.onNegative(dialog);
		}
		@Override
		public void onPositive(final MaterialDialog dialog) {
			ButterKnife.inject(this, dialog.getCustomView());

			try {
				// A zero rating means no stars were chosen, so nothing is saved or sent. The
				// fractional part is dropped by the int cast, e.g. 3.5 would become 3.
				if (userRating.getRating() > 0) {
					serviceRequest.setRequestRating((int) userRating.getRating());
					// Without an ID the rating is set only on the in-memory object, since the
					// upload needs the ID.
					if (serviceRequest.getID() != null) {
						uploadSRRating((int) userRating.getRating(), new UploadRatingCallback() {
							@Override
							public void failure(RetrofitError error) {
								super.failure(error);
								dialog.dismiss();
							}

							@Override
							public void success(ServiceRequestResponse request, Response response) {
								super.success(request, response);
								dialog.dismiss();
							}
						});
					}
				}
			} catch (Exception ex) {
				// Any exception while reading or uploading is logged, and the button handler still
				// returns normally.
				Log.i("TAG", "Err: " + ex);
			}
		}
	}

	/**
	 * Base handler for rating uploads. Subclasses call super first and then add their own
	 * follow-up, such as dismissing the dialog or leaving the screen.
	 */
	class UploadRatingCallback implements Callback<ServiceRequestResponse> {
		@Override
		public void success(ServiceRequestResponse request, Response response) {
			if (!request.isSuccess()) {
				showError(request.getError(), null);
			}
		}

		@Override
		public void failure(RetrofitError error) {
			// On a network failure the user sees the rating error, and the stored copy equal to
			// this request is replaced by the current object so the new rating is kept offline.
			// Other failure kinds are neither shown nor stored.
			if (error.getKind() == RetrofitError.Kind.NETWORK) {
				ErrorResponse resp = new ErrorResponse();
				resp.message = ServiceRequestActivity.this.getString(R.string.error_rating);
				showError(resp, null);
				List<ServiceRequest> storedRequests = getListPref(PreferenceHelper.PREF_SERVICE_REQUESTS, new TypeToken<List<ServiceRequest>>() {});

				for (ServiceRequest stored : storedRequests) {
					if (stored.equals(serviceRequest)) {
						// Breaking right after the change stops iteration over the modified list;
						// the replacement lands at the end of the list.
						storedRequests.remove(stored);
						storedRequests.add(serviceRequest);
						savePref(PreferenceHelper.PREF_SERVICE_REQUESTS, storedRequests);
						break;
					}
				}
			}

		}
	}

	/**
	 * Builds a RatingRequest with the customer code, the rating, the request ID and the current
	 * time as a UTC timestamp to whole seconds with a literal Z, then sends it with the given
	 * callback.
	 */
	private void uploadSRRating(int rating, Callback<ServiceRequestResponse> callback) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		RatingRequest request = new RatingRequest();
		request.setCustomerCode(serviceRequest.getCustomerCode());
		request.setRating(rating);
		request.setRequestId(serviceRequest.getID());
		request.setDate(format.format(new Date()));

		getService().rateRequest("2", serviceRequest.getID(), request, callback);
	}

	@Override
	public void onBackPressed() {
		// Only completed requests can prompt for a rating; any other request leaves directly.
		if (serviceRequest.isCompleted()) {
			// A rating of zero or less means none has been given yet, so the ask-for-rating dialog
			// is shown.
			if (adapter.getRating() <= 0) {
				MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
				builder.title(R.string.rating_dialog_title);
				builder.customView(R.layout.rating_dialog, false);
				builder.positiveText(R.string.ok);
				builder.negativeText(R.string.no_thanks);
				// OK uploads the chosen rating through DialogCallback; both buttons then leave the
				// screen.
				builder.callback(new DialogCallback() {
					@Override
					public void onNegative(MaterialDialog dialog) {
						super.onNegative(dialog);
						ServiceRequestActivity.super.onBackPressed();
					}

					@Override
					public void onPositive(MaterialDialog dialog) {
						super.onPositive(dialog);
						ServiceRequestActivity.super.onBackPressed();
					}
				});
				builder.show();
				// Returning here skips super.onBackPressed, so leaving waits for a dialog button.
				return;
			} else if (adapter.getRating() != serviceRequest.getRequestRating()) {
				LayoutInflater inflater = LayoutInflater.from(this);
				View customView = inflater.inflate(R.layout.rating_dialog_confirm, null, false);
				RatingBar bar = (RatingBar) customView.findViewById(R.id.rating);
				bar.setRating(adapter.getRating());
				TextView title = (TextView) customView.findViewById(R.id.title);
				// getQuantityString picks the plural form by the rating and also formats that
				// number into the text.
				title.setText(getResources().getQuantityString(R.plurals.rating_confirm_title, adapter.getRating(),
						adapter.getRating()));

				MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
				builder.customView(customView, false);
				builder.positiveText(R.string.yes);
				builder.negativeText(R.string.no);
				builder.callback(new DialogCallback() {
					@Override
					public void onNegative(MaterialDialog dialog) {
						// Choosing No leaves without saving or sending the changed rating.
						ServiceRequestActivity.super.onBackPressed();
						super.onNegative(dialog);
					}

					@Override
					public void onPositive(MaterialDialog dialog) {
						// The rating is set on the local object before the upload so a failure
						// path writes it into the stored list. Leaving waits until the upload
						// completes either way.
						serviceRequest.setRequestRating(adapter.getRating());
						uploadSRRating(adapter.getRating(), new UploadRatingCallback() {
							@Override
							public void failure(RetrofitError error) {
								super.failure(error);
								ServiceRequestActivity.super.onBackPressed();
							}

							@Override
							public void success(ServiceRequestResponse request, Response response) {
								super.success(request, response);
								ServiceRequestActivity.super.onBackPressed();
							}
						});
					}
				});
				builder.show();
				return;
			}
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_request_view);
		ButterKnife.inject(this);
		SeedData seedData = getPref(PreferenceHelper.PREF_SEED_DATA, SeedData.class);
		Gson gson = new Gson();
		// If the extra yields no request, nothing further is set up and adapter stays unset.
		serviceRequest =  gson.fromJson(getIntent().getStringExtra(Constants.INTENT_SERVICE_REQUEST),
				ServiceRequest.class);
		if (serviceRequest != null) {
			setTitle(serviceRequest.getMaximoIdString(this));
			adapter = new RequestViewAdapter(ServiceRequestActivity.this, serviceRequest, seedData);
			listView.setAdapter(adapter);

			// With an ID, the server is told about the view, and an unsuccessful reply or any
			// failure falls back to stamping the time locally. A request without an ID is stamped
			// locally at once.
			if (serviceRequest.getID() != null) {
				getService().updateViewedRequest("2", serviceRequest.getID(), new Callback<ServiceRequestResponse>() {
					@Override
					public void success(ServiceRequestResponse request, Response response) {
						Log.d(ServiceRequestActivity.this.getClass().getName(), "Updated service request last viewed timestamp.");
						if (!request.isSuccess()) {
							changeLastViewedDateOffline();
						}
					}

					@Override
					public void failure(RetrofitError error) {
						Log.e(ServiceRequestActivity.this.getClass().getName(), "Cannot update service request last viewed timestamp.");
						changeLastViewedDateOffline();
					}
				});
			} else {
				changeLastViewedDateOffline();
			}
		}
	}

	// Update offline list
	public void changeLastViewedDateOffline() {
		// Finds the stored entry equal to serviceRequest, stamps both the last-viewed and
		// last-modified times with the current UTC time to milliseconds, and swaps that entry for
		// the updated object. The list is saved whether or not a match was found.
		List<ServiceRequest> listRequests = getListPref(PreferenceHelper.PREF_SERVICE_REQUESTS, new TypeToken<List<ServiceRequest>>(){});
		for (ServiceRequest sr : listRequests) {
			if (serviceRequest.equals(sr)) {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
				format.setTimeZone(TimeZone.getTimeZone("UTC"));
				serviceRequest.setLastViewedDateTime(format.format(new Date()));
				serviceRequest.setLastModifiedDateTime(format.format(new Date()));
				listRequests.remove(sr);
				listRequests.add(serviceRequest);
				break;
			}
		}
		savePref(PreferenceHelper.PREF_SERVICE_REQUESTS, listRequests);
	}
}
