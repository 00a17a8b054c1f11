/*
 * Binds NewRequestProblemActivity's two view fields. inject looks up the list and the emergency
 * text by resource id, and fails with the quoted field description when a view is absent. reset
 * sets both fields back to null.
 */
package com.rennovio.request.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.rennovio.request.R;

public class NewRequestProblemActivity$$ViewInjector<T extends com.rennovio.request.activity.NewRequestProblemActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.list, "field 'list'");
    target.list = finder.castView(view, android.R.id.list, "field 'list'");
    view = finder.findRequiredView(source, R.id.txtEmergency, "field 'emergency'");
    target.emergency = finder.castView(view, R.id.txtEmergency, "field 'emergency'");
  }

  @Override public void reset(T target) {
    target.list = null;
    target.emergency = null;
  }
}
