/*
 * Wires ReactivateActivity's layout. inject binds the email field and sends clicks on the
 * reactivate button to target.reactivate() through ButterKnife's debouncing listener. reset only
 * nulls email, and the click listener stays on the button.
 */
package com.rennovio.request.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.rennovio.request.R;

public class ReactivateActivity$$ViewInjector<T extends com.rennovio.request.activity.ReactivateActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.email, "field 'email'");
    target.email = finder.castView(view, R.id.email, "field 'email'");
    view = finder.findRequiredView(source, R.id.btnReactivate, "method 'reactivate'");
    // Debouncing keeps a quick double tap from calling reactivate() twice and sending two
    // requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.reactivate();
      }
    });
  }

  @Override public void reset(T target) {
    target.email = null;
  }
}
