/*
 * Reuses the stock one-line row and replaces its text and left icon for each problem code.
 */
package com.rennovio.request.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rennovio.request.model.ProblemCode;

import java.util.List;

/**
 * Lists problem codes by name, each with its icon.
 */
public class ProblemAdapter extends ArrayAdapter<ProblemCode> {

    public ProblemAdapter(Context context, List<ProblemCode> problemCodes) {
        super(context, android.R.layout.simple_list_item_1, problemCodes);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The stock row is a single TextView, and super already handles reuse of convertView.
        TextView view = (TextView) super.getView(position, convertView, parent);
        ProblemCode code = getItem(position);
        view.setText(code.getName());
        // getIcon is a drawable resource for the left side; the zeros leave the other three sides
        // empty.
        view.setCompoundDrawablesWithIntrinsicBounds(code.getIcon(), 0, 0, 0);
        return view;
    }
}
