/*
 * Connects RegistrationActivity's form to its handlers. inject binds seven view fields and puts a
 * TextWatcher on each of the five text inputs, so every edit re-checks the register button. It
 * sends the accept checkbox's checked state to accept(). It sends clicks on the register, terms,
 * privacy policy and reactivate buttons through debouncing listeners to their methods. Every view
 * is looked up as required, so a layout missing one of these ids fails injection with the quoted
 * description.
 */
package com.rennovio.request.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.rennovio.request.R;

public class RegistrationActivity$$ViewInjector<T extends com.rennovio.request.activity.RegistrationActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.email, "field 'email' and method 'setRegisterButtonState'");
    // The same found view is stored in the field and, cast to TextView, given the watcher below.
    target.email = finder.castView(view, R.id.email, "field 'email'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(
        CharSequence p0,
        int p1,
        int p2,
        int p3
      ) {
        // Runs on every change, including setText("") after a successful registration, so the
        // button is disabled again once the fields are cleared.
        target.setRegisterButtonState();
      }

      // Only onTextChanged triggers the check; the before and after callbacks are empty.
      @Override public void beforeTextChanged(
        CharSequence p0,
        int p1,
        int p2,
        int p3
      ) {
      }

      @Override public void afterTextChanged(
        Editable p0
      ) {
      }
    });
    view = finder.findRequiredView(source, R.id.firstName, "field 'firstName' and method 'setRegisterButtonState'");
    target.firstName = finder.castView(view, R.id.firstName, "field 'firstName'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(
        CharSequence p0,
        int p1,
        int p2,
        int p3
      ) {
        target.setRegisterButtonState();
      }

      @Override public void beforeTextChanged(
        CharSequence p0,
        int p1,
        int p2,
        int p3
      ) {
      }

      @Override public void afterTextChanged(
        Editable p0
      ) {
      }
    });
    view = finder.findRequiredView(source, R.id.lastName, "field 'lastName' and method 'setRegisterButtonState'");
    target.lastName = finder.castView(view, R.id.lastName, "field 'lastName'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(
        CharSequence p0,
        int p1,
        int p2,
        int p3
      ) {
        target.setRegisterButtonState();
      }

      @Override public void beforeTextChanged(
        CharSequence p0,
        int p1,
        int p2,
        int p3
      ) {
      }

      @Override public void afterTextChanged(
        Editable p0
      ) {
      }
    });
    view = finder.findRequiredView(source, R.id.phone, "field 'phone' and method 'setRegisterButtonState'");
    target.phone = finder.castView(view, R.id.phone, "field 'phone'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(
        CharSequence p0,
        int p1,
        int p2,
        int p3
      ) {
        target.setRegisterButtonState();
      }

      @Override public void beforeTextChanged(
        CharSequence p0,
        int p1,
        int p2,
        int p3
      ) {
      }

      @Override public void afterTextChanged(
        Editable p0
      ) {
      }
    });
    view = finder.findRequiredView(source, R.id.activationCode, "field 'activationCode' and method 'setRegisterButtonState'");
    target.activationCode = finder.castView(view, R.id.activationCode, "field 'activationCode'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(
        CharSequence p0,
        int p1,
        int p2,
        int p3
      ) {
        target.setRegisterButtonState();
      }

      @Override public void beforeTextChanged(
        CharSequence p0,
        int p1,
        int p2,
        int p3
      ) {
      }

      @Override public void afterTextChanged(
        Editable p0
      ) {
      }
    });
    // The register button is stored as a field, so it can be enabled and disabled, and it is also
    // bound to submit().
    view = finder.findRequiredView(source, R.id.btnRegister, "field 'register' and method 'submit'");
    target.register = finder.castView(view, R.id.btnRegister, "field 'register'");
    // Debouncing keeps a quick double tap from opening the agreement dialog twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.submit();
      }
    });
    view = finder.findRequiredView(source, R.id.copyright, "field 'copyright'");
    target.copyright = finder.castView(view, R.id.copyright, "field 'copyright'");
    view = finder.findRequiredView(source, R.id.btnAccept, "method 'accept'");
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(
        android.widget.CompoundButton p0,
        boolean p1
      ) {
        target.accept(p1);
      }
    });
    // The terms, privacy policy and reactivate buttons only trigger methods and are not stored in
    // fields, so reset has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.btnTerms, "method 'terms'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.terms();
      }
    });
    view = finder.findRequiredView(source, R.id.btnPrivacyPolicy, "method 'privacyPolicy'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.privacyPolicy();
      }
    });
    view = finder.findRequiredView(source, R.id.btnReactivate, "method 'reactivate'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.reactivate();
      }
    });
  }

  /**
   * Nulls the seven bound fields; the watchers and listeners set in inject stay on the views and
   * still call into target.
   */
  @Override public void reset(T target) {
    target.email = null;
    target.firstName = null;
    target.lastName = null;
    target.phone = null;
    target.activationCode = null;
    target.register = null;
    target.copyright = null;
  }
}
