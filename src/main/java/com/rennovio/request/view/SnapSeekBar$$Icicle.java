/*
 * Wraps the seek bar's own saved state in a new Bundle next to step and level, and unwraps it
 * again on restore, so the view's superclass gets back exactly what it saved.
 */
package com.rennovio.request.view;

import android.os.Bundle;
import android.os.Parcelable;

import icepick.StateHelper;

/**
 * Keeps SnapSeekBar's step and thumb level in a Bundle around the seek bar's own saved state.
 */
public class SnapSeekBar$$Icicle implements StateHelper<Parcelable> {
  private static final String BASE_KEY = "com.rennovio.request.view.SnapSeekBar$$Icicle.";

  @Override public Parcelable restoreInstanceState(Object target, Parcelable state) {
    // A state that this helper didn't save passes through untouched, and the fields keep their
    // current values.
    if (!(state instanceof Bundle)) {
      return state;
    }
    Bundle bundle = (Bundle) state;
    SnapSeekBar seekBar = (SnapSeekBar) target;
    // getInt gives 0 for a missing key.
    seekBar.step = bundle.getInt(BASE_KEY + "step");
    seekBar.level = bundle.getInt(BASE_KEY + "level");
    return bundle.getParcelable(BASE_KEY + "$$SUPER");
  }

  @Override public Parcelable saveInstanceState(Object target, Parcelable state) {
    SnapSeekBar seekBar = (SnapSeekBar) target;
    Bundle bundle = new Bundle();
    bundle.putParcelable(BASE_KEY + "$$SUPER", state);
    bundle.putInt(BASE_KEY + "step", seekBar.step);
    bundle.putInt(BASE_KEY + "level", seekBar.level);
    return bundle;
  }
}
