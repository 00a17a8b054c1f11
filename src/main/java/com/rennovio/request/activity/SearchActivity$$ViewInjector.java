/*
 * Binds SearchActivity's views from a view source. It looks up the list and the no-results text by
 * id, stores them in the target's fields, and sends each tap on a list row to requestClicked with
 * the tapped position. reset clears both fields.
 */
package com.rennovio.request.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.rennovio.request.R;

public class SearchActivity$$ViewInjector<T extends SearchActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description when the id is absent, so the inflated
    // layout must contain both views before injection.
    view = finder.findRequiredView(source, R.id.listView, "field 'listView' and method 'requestClicked'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> parent,
          View itemView,
          int position,
          long id
        ) {
          target.requestClicked(position);
        }
      });
    view = finder.findRequiredView(source, R.id.noResults, "field 'resultsTextView'");
    target.resultsTextView = finder.castView(view, R.id.noResults, "field 'resultsTextView'");
  }

  @Override public void reset(T target) {
    target.listView = null;
    target.resultsTextView = null;
  }
}
