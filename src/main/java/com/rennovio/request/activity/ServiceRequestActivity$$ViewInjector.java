/*
 * Binds ServiceRequestActivity's description list: inject finds the required view by id and stores
 * it in the target's listView field, and reset sets it back to null.
 */
package com.rennovio.request.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.rennovio.request.R;

public class ServiceRequestActivity$$ViewInjector<T extends ServiceRequestActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.description_list, "field 'listView'");
    target.listView = finder.castView(view, R.id.description_list, "field 'listView'");
  }

  @Override public void reset(T target) {
    target.listView = null;
  }
}
