/*
 * Builds every row view once in the constructor, in display order, and getView hands out those
 * same views, so nothing is recycled or rebound. Text rows use the stock two-line layout with the
 * label above the value; an attached photo and, for a completed request, a rating bar come after
 * them. The bar's listener keeps the rating field current for the screen to read through
 * getRating.
 */
package com.rennovio.request.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.rennovio.request.R;
import com.rennovio.request.model.BitmapTransform;
import com.rennovio.request.model.Contact;
import com.rennovio.request.model.SeedData;
import com.rennovio.request.model.ServiceRequest;
import com.rennovio.request.model.WorkLog;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The details of one request, a row each; a completed request ends with a rating the user can set.
 */
public class RequestViewAdapter extends BaseAdapter {
    private final Context context;
    private final List<View> rows = new ArrayList<>();
    private int rating;

    public RequestViewAdapter(Context context, ServiceRequest request, SeedData seedData) {
        this.context = context;
        String code = request.getProblemCodeString();
        // Without seed data the raw code shows; otherwise the problem title also goes to the name
        // lookup.
        addRow(R.string.label_problem, seedData == null ? code : seedData.getProblemCodeName(code, request.getProblemTitle()));
        addRow(R.string.label_description, request.getProblemDescription());
        addRow(R.string.label_status, request.getStatusDescriptionString(context));
        addRow(R.string.label_requested, formatDate(request.getRequestDate()));
        addRow(R.string.label_target_date, request.getTargetCompletionDateDescription(context));
        addRow(R.string.label_completed, request.getCompletionDateDescription(context));
        addRow(R.string.label_priority, request.getProblemImpactDescription(context));
        addRow(R.string.label_location, request.getLocationdescription());
        Contact requestor = request.getRequestor();
        // The requestor is read with no null check, so every request shown here must have one; the
        // name and the e-mail share a single row.
        addRow(R.string.label_requestor, requestor.getFirstName() + " " + requestor.getLastName() + "\n" + requestor.getEmail());
        // One row per work log in list order; the list must not be null.
        for (WorkLog log : request.getWorkLogs()) {
            addRow(R.string.label_work_log, formatDate(log.getNoteDate()) + " " + log.getSubject() + "\n" + log.getNote());
        }
        if (request.getAttachmentURL() != null) {
            ImageView image = new ImageView(context);
            // Picasso loads the image asynchronously: the view is added at once and fills in once
            // the download and transform finish.
            Picasso.with(context).load(request.getAttachmentURL()).transform(new BitmapTransform()).into(image);
            rows.add(image);
        }
        if (request.isCompleted()) {
            rating = request.getRequestRating();
            View row = LayoutInflater.from(context).inflate(R.layout.rating_dialog, null, false);
            RatingBar bar = (RatingBar) row.findViewById(R.id.rating);
            // The bar shows at least 0, while the field keeps the stored value: a stored -1 shows
            // no stars, but getRating returns -1 until the user moves the bar.
            bar.setRating(Math.max(rating, 0));
            bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float value, boolean fromUser) {
                    // The cast truncates, so 3.5 stars becomes 3.
                    rating = (int) value;
                }
            });
            rows.add(row);
        }
    }

    private void addRow(int label, String value) {
        // Inflated without a parent, because the list attaches the view itself when getView
        // returns it.
        View row = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, null, false);
        ((TextView) row.findViewById(android.R.id.text1)).setText(label);
        ((TextView) row.findViewById(android.R.id.text2)).setText(value);
        rows.add(row);
    }

    private String formatDate(Date date) {
        // Uses the default locale's date format; a null date shows the empty-date string instead.
        return date == null ? context.getString(R.string.empty_date_title) : DateFormat.getDateInstance().format(date);
    }

    /**
     * The rating set in the rating row: the request's stored rating until the user changes it.
     */
    public int getRating() {
        return rating;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, and each position always gets its own prebuilt view.
        return rows.get(position);
    }
}
