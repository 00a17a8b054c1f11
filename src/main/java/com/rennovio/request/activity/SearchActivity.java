/*
 * Shows the service requests that match a search query, filling a list either from JSON passed in
 * the intent or, when none is passed, from a server fetch. handleIntent runs on creation and again
 * for each new intent. Only an ACTION_SEARCH intent sets the layout, injects the views and builds
 * the adapter. searchServiceRequests then filters requests into that adapter and toggles the
 * empty-results text. Tapping a row opens ServiceRequestActivity with that request serialized as
 * JSON.
 */
package com.rennovio.request.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnItemClick;

import com.google.gson.Gson;
import com.rennovio.request.R;
import com.rennovio.request.adapter.RequestAdapter;
import com.rennovio.request.model.Constants;
import com.rennovio.request.model.PreferenceHelper;
import com.rennovio.request.model.SeedData;
import com.rennovio.request.model.ServiceRequest;
import com.rennovio.request.model.response.ServiceRequestsResponse;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchActivity extends BaseActivity {
	/**
	 * Set from the intent's "query" extra and read by searchServiceRequests for every match test.
	 */
	String query;

	@InjectView(R.id.noResults) TextView resultsTextView;
	@InjectView(R.id.listView) ListView listView;
	private RequestAdapter adapter;

	private void handleIntent(Intent intent) {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			query = intent.getStringExtra("query");
			setTitle(getString(R.string.search_detail_title, query));
			// Layout and injection happen inside the search branch, so the views and adapter exist
			// only after an ACTION_SEARCH intent.
			setContentView(R.layout.activity_search);
			ButterKnife.inject(this);
			SeedData seedData = getPref(PreferenceHelper.PREF_SEED_DATA, SeedData.class);
			adapter = new RequestAdapter(SearchActivity.this, R.layout.request_list_item, seedData);

			listView.setAdapter(adapter);
			// A list supplied by the caller takes precedence; without it the requests are fetched
			// from the service.
			String items = intent.getExtras().getString(Constants.INTENT_SERVICE_REQUEST_LIST);
			if (items != null) {
				Gson gson = new Gson();
				ServiceRequestsResponse searchResponse = gson.fromJson(items, ServiceRequestsResponse.class);
				searchServiceRequests(searchResponse.getRequests());
			} else {
				getService().getServiceRequests("2", new Callback<ServiceRequestsResponse>() {
					@Override
					public void success(ServiceRequestsResponse request, Response response) {
						// An unsuccessful response shows its error but still filters any requests
						// it carries. A null or empty list leaves the view untouched, so the
						// empty-results text keeps the visibility the layout gave it.
						if (!request.isSuccess()) {
							showError(request.getError(), null);
						}
						if (request.getRequests() != null && !request.getRequests().isEmpty()) {
							searchServiceRequests(request.getRequests());
						}
					}

					@Override
					public void failure(RetrofitError error) {
						// Only network failures are shown to the user; other failure kinds produce
						// no message.
						if (error.getKind() == RetrofitError.Kind.NETWORK) {
							showNetworkError();
						}
					}
				});
			}
		}
	}

	/**
	 * Hides the empty text, adds each request for which search(query, this) is true, and shows the
	 * text again if nothing was added. The adapter is not cleared here; handleIntent builds a
	 * fresh one before each search.
	 */
	private void searchServiceRequests(List<ServiceRequest> requests) {
		resultsTextView.setVisibility(View.GONE);
		for (ServiceRequest sr : requests) {
			if (sr.search(query, this)) {
				adapter.add(sr);
			}
		}
		if (adapter.getCount() == 0) {
			resultsTextView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		handleIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Respond to the action bar's Up/Home button
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@OnItemClick(R.id.listView)
	public void requestClicked(int position) {
		ServiceRequest request = adapter.getItem(position);
		Gson gson = new Gson();
		Intent intent = new Intent(SearchActivity.this, ServiceRequestActivity.class);
		intent.putExtra(Constants.INTENT_SERVICE_REQUEST, gson.toJson(request));
		startActivity(intent);
	}
}
