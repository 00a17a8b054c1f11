// Stand-in for the Crashlytics crash-reporting SDK, which is not served here. It keeps the one
// member the app calls and writes the message to the device log instead of a remote report.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void log(String msg) {
        Log.w("Crashlytics", msg);
    }
}
