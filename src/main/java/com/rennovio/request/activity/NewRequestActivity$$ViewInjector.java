/*
 * Binds the views of a `NewRequestActivity` to its fields and routes their events to its methods.
 * `inject` looks up each view by id in `source`, casts it into the matching field of `target`, and
 * attaches click or text listeners that call back into `target`. It has to run after the
 * activity's layout is set, because every lookup except the location button also fills a field.
 * `reset` clears the same fields afterwards. The activity's `camera`, `change`, `submit`,
 * `getDetails`, `on_text_change` and `location` methods are reached only through the listeners
 * attached here.
 */
package com.rennovio.request.activity;

import android.text.TextWatcher;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.rennovio.request.R;

public class NewRequestActivity$$ViewInjector<T extends com.rennovio.request.activity.NewRequestActivity> implements ButterKnife.Injector<T> {
  /**
   * Fills every annotated field and hooks up every listener in one pass; `finder` abstracts
   * whether `source` is an activity or a view.
   */
  @Override
  public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // `findRequiredView` fails when the id is absent from the inflated layout, and the quoted
    // description names the field in that failure; `castView` then converts to the field's
    // declared type.
    view = finder.findRequiredView(source, R.id.slider, "field 'slider'");
    target.slider = finder.castView(view, R.id.slider, "field 'slider'");
    view = finder.findRequiredView(source, R.id.captionSlider, "field 'captionedSeekBar'");
    target.captionedSeekBar = finder.castView(view, R.id.captionSlider, "field 'captionedSeekBar'");
    view = finder.findRequiredView(source, R.id.numCharacters, "field 'chars'");
    target.chars = finder.castView(view, R.id.numCharacters, "field 'chars'");
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    // The same view is both a field target and a click target, so one lookup serves both the
    // assignment and the listener.
    view = finder.findRequiredView(source, R.id.chooseImage, "field 'camera' and method 'camera'");
    target.camera = finder.castView(view, R.id.chooseImage, "field 'camera'");
    // A debouncing listener drops repeat taps that arrive in quick succession, so a double tap
    // opens the picker only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.camera();
        }
      });
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    // The description view gets a text watcher rather than a click listener, and its description
    // string records both bindings.
    view = finder.findRequiredView(source, R.id.description, "field 'description' and method 'change'");
    target.description = finder.castView(view, R.id.description, "field 'description'");
    ((android.widget.TextView) view).addTextChangedListener(
      new TextWatcher() {
        @Override
        public void afterTextChanged(
          android.text.Editable p0
        ) {
        }

        @Override
        public void beforeTextChanged(
          java.lang.CharSequence p0,
          int p1,
          int p2,
          int p3
        ) {
        }

        // Only `onTextChanged` forwards; the other two callbacks are empty. It passes the current
        // text so `change` can compute the remaining-character count from its length.
        @Override
        public void onTextChanged(
          java.lang.CharSequence p0,
          int p1,
          int p2,
          int p3
        ) {
          target.change(p0);
        }
    });
    view = finder.findRequiredView(source, R.id.btnSubmit, "field 'submit' and method 'submit'");
    target.submit = finder.castView(view, R.id.btnSubmit, "field 'submit'");
    // Debouncing here keeps a fast double tap from calling `submit` twice before the button is
    // disabled.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.submit();
        }
      });
    view = finder.findRequiredView(source, R.id.requestedForSomeOneElse, "field 'requestedForSomeOneElse' and method 'getDetails'");
    target.requestedForSomeOneElse = finder.castView(view, R.id.requestedForSomeOneElse, "field 'requestedForSomeOneElse'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.getDetails();
        }
      });
    // The requested-for panel is bound with no listener; its visibility is toggled from the
    // activity and read during validation.
    view = finder.findRequiredView(source, R.id.hide_requested_for_UI, "field 'hide_requested_for_UI'");
    target.hide_requested_for_UI = finder.castView(view, R.id.hide_requested_for_UI, "field 'hide_requested_for_UI'");
    // Each of the three requested-for fields gets its own watcher, and each calls the same
    // no-argument `on_text_change`, which only re-runs validation.
    view = finder.findRequiredView(source, R.id.requested_for_first_name, "field 'requested_for_first_name' and method 'on_text_change'");
    target.requested_for_first_name = finder.castView(view, R.id.requested_for_first_name, "field 'requested_for_first_name'");
    ((android.widget.TextView) view).addTextChangedListener(
      new TextWatcher() {
        @Override
        public void afterTextChanged(
          android.text.Editable p0
        ) {
        }

        @Override
        public void beforeTextChanged(
          java.lang.CharSequence p0,
          int p1,
          int p2,
          int p3
        ) {
        }

        @Override
        public void onTextChanged(
          java.lang.CharSequence p0,
          int p1,
          int p2,
          int p3
        ) {
          target.on_text_change();
        }
    });
    view = finder.findRequiredView(source, R.id.requested_for_last_name, "field 'requested_for_last_name' and method 'on_text_change'");
    target.requested_for_last_name = finder.castView(view, R.id.requested_for_last_name, "field 'requested_for_last_name'");
    ((android.widget.TextView) view).addTextChangedListener(
      new TextWatcher() {
        @Override
        public void afterTextChanged(
          android.text.Editable p0
        ) {
        }

        @Override
        public void beforeTextChanged(
          java.lang.CharSequence p0,
          int p1,
          int p2,
          int p3
        ) {
        }

        @Override
        public void onTextChanged(
          java.lang.CharSequence p0,
          int p1,
          int p2,
          int p3
        ) {
          target.on_text_change();
        }
    });
    view = finder.findRequiredView(source, R.id.requested_for_email, "field 'requested_for_email' and method 'on_text_change'");
    target.requested_for_email = finder.castView(view, R.id.requested_for_email, "field 'requested_for_email'");
    ((android.widget.TextView) view).addTextChangedListener(
      new TextWatcher() {
        @Override
        public void afterTextChanged(
          android.text.Editable p0
        ) {
        }

        @Override
        public void beforeTextChanged(
          java.lang.CharSequence p0,
          int p1,
          int p2,
          int p3
        ) {
        }

        @Override
        public void onTextChanged(
          java.lang.CharSequence p0,
          int p1,
          int p2,
          int p3
        ) {
          target.on_text_change();
        }
    });
    // The location button has no field, so only a click listener is attached and nothing for it is
    // cleared in `reset`.
    view = finder.findRequiredView(source, R.id.btnLocation, "method 'location'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.location();
        }
      });
  }

  /**
   * Nulls exactly the fields assigned in `inject`; listeners already attached to the views are not
   * removed.
   */
  @Override
  public void reset(T target) {
    target.slider = null;
    target.captionedSeekBar = null;
    target.chars = null;
    target.image = null;
    target.camera = null;
    target.title = null;
    target.description = null;
    target.submit = null;
    target.requestedForSomeOneElse = null;
    target.hide_requested_for_UI = null;
    target.requested_for_first_name = null;
    target.requested_for_last_name = null;
    target.requested_for_email = null;
  }
}
