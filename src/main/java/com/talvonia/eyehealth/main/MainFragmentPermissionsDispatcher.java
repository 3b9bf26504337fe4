/*
 * Runs MainFragment.intentToActivity only once camera permission is held, either at once or after
 * the system dialog. The fragment must forward its permission results to
 * onRequestPermissionsResult for the deferred call to happen.
 */
package com.talvonia.eyehealth.main;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Runs MainFragment.intentToActivity once the camera (the student's code) may be used.
 */
final class MainFragmentPermissionsDispatcher {
    private static final int REQUEST_INTENTTOACTIVITY = 0;
    private static final String[] PERMISSION_INTENTTOACTIVITY = {Manifest.permission.CAMERA};
    /**
     * Holds one pending code at a time: a second request made before the answer overwrites the
     * first.
     */
    private static int pendingToWhich;

    private MainFragmentPermissionsDispatcher() {
    }

    static void intentToActivityWithPermissionCheck(MainFragment target, int toWhich) {
        if (ContextCompat.checkSelfPermission(target.requireActivity(), PERMISSION_INTENTTOACTIVITY[0])
                == PackageManager.PERMISSION_GRANTED) {
            target.intentToActivity(toWhich);
        } else {
            pendingToWhich = toWhich;
            target.requestPermissions(PERMISSION_INTENTTOACTIVITY, REQUEST_INTENTTOACTIVITY);
        }
    }

    static void onRequestPermissionsResult(MainFragment target, int requestCode, int[] grantResults) {
        // An empty result array, as on a cancelled request, or a denial does nothing.
        if (requestCode == REQUEST_INTENTTOACTIVITY && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            target.intentToActivity(pendingToWhich);
        }
    }
}
