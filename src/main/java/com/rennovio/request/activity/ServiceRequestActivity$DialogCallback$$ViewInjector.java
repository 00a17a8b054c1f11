/*
 * Binds a DialogCallback's rating bar. inject looks up the required rating view in the given
 * source and casts it into userRating; onPositive passes the dialog's custom view as that source.
 * reset clears the field.
 */
package com.rennovio.request.activity;

import android.view.View;
import android.widget.RatingBar;

import butterknife.ButterKnife;

import com.rennovio.request.R;

public class ServiceRequestActivity$DialogCallback$$ViewInjector<T extends ServiceRequestActivity.DialogCallback>
    implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rating, "field 'userRating'");
    target.userRating = finder.castView(view, R.id.rating, "field 'userRating'");
  }

  @Override public void reset(T target) {
    target.userRating = null;
  }
}
