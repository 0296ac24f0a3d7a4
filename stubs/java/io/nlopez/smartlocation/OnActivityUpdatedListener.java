/*
 * Replacement for the SmartLocation library's listener (not served by any registry).
 */
package io.nlopez.smartlocation;

import com.google.android.gms.location.DetectedActivity;

public interface OnActivityUpdatedListener {
    void onActivityUpdated(DetectedActivity detectedActivity);
}
