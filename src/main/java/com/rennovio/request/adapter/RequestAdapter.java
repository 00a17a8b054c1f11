/*
 * Fills a row layout chosen by the caller from each ServiceRequest, reusing recycled rows, and
 * turns problem codes into names through the seed data when there is any.
 */
package com.rennovio.request.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rennovio.request.R;
import com.rennovio.request.model.SeedData;
import com.rennovio.request.model.ServiceRequest;

/**
 * One row a request: its title, the problem code's name, its ID and its status.
 */
public class RequestAdapter extends ArrayAdapter<ServiceRequest> {
    private final int layout;
    private final SeedData seedData;

    public RequestAdapter(Context context, int layout, SeedData seedData) {
        // Starts empty: the caller adds the requests, and the layout must contain the four
        // TextView IDs used below.
        super(context, layout);
        this.layout = layout;
        this.seedData = seedData;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row or inflates a new one without attaching it, and every value below
        // is set again, so nothing stale remains from the row's last use.
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        ServiceRequest request = getItem(position);
        // With no seed data the raw code shows; otherwise the lookup gets the code as its second
        // argument too.
        String code = request.getProblemCodeString();
        ((TextView) view.findViewById(R.id.title)).setText(request.getProblemTitle());
        ((TextView) view.findViewById(R.id.problemCode)).setText(seedData == null ? code : seedData.getProblemCodeName(code, code));
        ((TextView) view.findViewById(R.id.requestId)).setText(request.getMaximoIdString(getContext()));
        ((TextView) view.findViewById(R.id.status)).setText(request.getStatusDescriptionString(getContext()));
        return view;
    }
}
