/*
 * Shows the problem codes from stored seed data as a list to pick from. Picking one hands that
 * code to NewRequestActivity and closes this screen. onCreate must inject the views before it uses
 * the list or the emergency text. The click handler reads the chosen item back from the adapter
 * that onCreate set.
 */
package com.rennovio.request.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.rennovio.request.R;
import com.rennovio.request.adapter.ProblemAdapter;
import com.rennovio.request.model.PreferenceHelper;
import com.rennovio.request.model.ProblemCode;
import com.rennovio.request.model.SeedData;

import java.util.List;

public class NewRequestProblemActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {

    @InjectView(android.R.id.list)
    ListView list;

    @InjectView(R.id.txtEmergency)
    TextView emergency;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_request_problem);
        ButterKnife.inject(this);
        // Without stored seed data the list gets no adapter and no click listener, so nothing can
        // be picked.
        SeedData sd = getPref(PreferenceHelper.PREF_SEED_DATA, SeedData.class);
        if (sd != null) {
            List<ProblemCode> faultTypes = sd.getProblemCodes();
            list.setAdapter(new ProblemAdapter(this, faultTypes));
            list.setOnItemClickListener(this);
        }
        emergency.setText(Html.fromHtml(getString(R.string.call_emergency)));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos,
                            long id) {
        ProblemCode result = (ProblemCode) list.getAdapter().getItem(pos);
        Intent i = new Intent(NewRequestProblemActivity.this,
                NewRequestActivity.class);
        // The chosen code travels in the "problemCode" extra; finish() removes this screen so that
        // back does not return to it.
        i.putExtra("problemCode", result);
        startActivity(i);
        finish();
    }

}
