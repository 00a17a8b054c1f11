/*
 * Binds WebViewActivity's web view: inject finds the required view with the webview id and stores
 * it in webView, and reset clears that field.
 */
package com.rennovio.request.activity;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import com.rennovio.request.R;

public class WebViewActivity$$ViewInjector<T extends WebViewActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webview, "field 'webView'");
    target.webView = finder.castView(view, R.id.webview, "field 'webView'");
  }

  @Override public void reset(T target) {
    target.webView = null;
  }
}
