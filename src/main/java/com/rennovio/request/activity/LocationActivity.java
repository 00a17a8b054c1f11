/*
 * Builds its list view in code and keeps the sorted locations in a field, so a tap can map its row
 * position straight back to a Location.
 */
package com.rennovio.request.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rennovio.request.model.Location;
import com.rennovio.request.model.PreferenceHelper;
import com.rennovio.request.model.SeedData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the seed data's locations, sorted, and returns the one tapped in the "location" extra.
 */
public class LocationActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    List<Location> locations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        setContentView(list);
        // Seed data must already be stored, as it is after activation, before this screen opens.
        locations = getPref(PreferenceHelper.PREF_SEED_DATA, SeedData.class).getLocations();
        // Sorts in place before the names are built, so row i shows locations.get(i); sorting
        // afterwards would make a tap return the wrong location.
        Collections.sort(locations);
        List<String> names = new ArrayList<>();
        for (Location location : locations) {
            names.add(location.getDescription());
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // Returns RESULT_OK with the Location object itself, which the caller reads back under the
        // same key.
        setResult(RESULT_OK, new Intent().putExtra("location", locations.get(pos)));
        finish();
    }
}
