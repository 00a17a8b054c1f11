/*
 * Writes three NewRequestActivity fields into its saved Bundle and reads them back after
 * re-creation, using one key per field built from the same prefix in both directions.
 */
package com.rennovio.request.activity;

import android.os.Bundle;

import com.rennovio.request.model.Location;

import java.io.File;

import icepick.StateHelper;

/**
 * Keeps NewRequestActivity's photo, pending camera file and chosen location in its saved Bundle.
 */
public class NewRequestActivity$$Icicle implements StateHelper<Bundle> {
  private static final String BASE_KEY = "com.rennovio.request.activity.NewRequestActivity$$Icicle.";

  @Override public Bundle restoreInstanceState(Object target, Bundle state) {
    NewRequestActivity activity = (NewRequestActivity) target;
    // A key that was never written reads back as null, as does a field that was saved as null.
    activity.imageFile = (File) state.getSerializable(BASE_KEY + "imageFile");
    activity.tempGetFilePath = (File) state.getSerializable(BASE_KEY + "tempGetFilePath");
    activity.location = (Location) state.getSerializable(BASE_KEY + "location");
    return state;
  }

  @Override public Bundle saveInstanceState(Object target, Bundle state) {
    NewRequestActivity activity = (NewRequestActivity) target;
    // Each field goes in as a Serializable, so a non-null location must be a Serializable
    // Location.
    state.putSerializable(BASE_KEY + "imageFile", activity.imageFile);
    state.putSerializable(BASE_KEY + "tempGetFilePath", activity.tempGetFilePath);
    state.putSerializable(BASE_KEY + "location", activity.location);
    return state;
  }
}
