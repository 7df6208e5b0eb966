/*
 * Runtime permission requests in two halves. requestPermissions finds the missing permissions,
 * stores the request code, the missing permissions and the listener in static fields, then asks
 * the system or a RationaleHandler. onRequestPermissionsResult, fed from the activity, matches the
 * stored code and answers the listener once. The pending state is static and single, so a second
 * request before the first answer replaces it, and the first listener is then never called.
 */
package com.melvilia.game.library.sdk.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions. One request is pending at a time; the activity that asked must pass its
 * onRequestPermissionsResult on to {@link #onRequestPermissionsResult}, which answers the listener.
 */
public class PermissionUtils {

    /**
     * pendingListener and pendingPermissions are cleared when a matching result arrives; the code
     * stays, but it is ignored once the listener is null.
     */
    private static int pendingRequestCode;
    private static String[] pendingPermissions;
    private static OnPermissionListener pendingListener;

    /**
     * Permissions already held (and every permission below Android 6.0, where they are granted at
     * install) answer onPermissionGranted at once. Otherwise the missing ones are requested; when
     * the system says a reason should be shown first and a handler is given, the handler's
     * showRationale runs instead and its requestPermissionsAgain asks.
     */
    public static void requestPermissions(Activity activity, int requestCode, String[] permissions,
                                          OnPermissionListener listener, RationaleHandler handler) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            listener.onPermissionGranted();
            return;
        }
        List<String> denied = new ArrayList<>();
        boolean showRationale = false;
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
                // |= keeps the flag true once any missing permission wants a reason shown; one
                // true among three permissions gives true.
                showRationale |= activity.shouldShowRequestPermissionRationale(permission);
            }
        }
        if (denied.isEmpty()) {
            listener.onPermissionGranted();
            return;
        }
        String[] deniedPermissions = denied.toArray(new String[0]);
        // Stored before asking, because the result can arrive any time later and must find the
        // listener here.
        pendingRequestCode = requestCode;
        pendingPermissions = deniedPermissions;
        pendingListener = listener;
        if (showRationale && handler != null) {
            // The handler gets the activity, code and missing permissions here so
            // requestPermissionsAgain can ask later without the caller passing them again.
            handler.activity = activity;
            handler.requestCode = requestCode;
            handler.permissions = deniedPermissions;
            handler.showRationale();
        } else {
            activity.requestPermissions(deniedPermissions, requestCode);
        }
    }

    /**
     * The permission result, passed on from Activity.onRequestPermissionsResult. A result for
     * another request code is ignored. An interrupted request (no results) counts as every asked
     * permission denied.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A null listener means nothing is pending or this answer was already handled.
        if (pendingListener == null || requestCode != pendingRequestCode) {
            return;
        }
        OnPermissionListener listener = pendingListener;
        String[] asked = pendingPermissions;
        // Cleared before the listener runs, so a new request made from inside the listener is not
        // wiped out afterwards.
        pendingListener = null;
        pendingPermissions = null;
        // Empty results mean the request was interrupted, so the stored list of asked permissions
        // is reported as denied.
        if (grantResults.length == 0) {
            listener.onPermissionDenied(asked);
            return;
        }
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // permissions and grantResults are parallel arrays from the system, so index i
                // names the permission of grantResults[i].
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            listener.onPermissionGranted();
        } else {
            listener.onPermissionDenied(denied.toArray(new String[0]));
        }
    }

    public interface OnPermissionListener {

        void onPermissionGranted();

        void onPermissionDenied(String[] deniedPermissions);
    }

    /**
     * Rationale: showRationale tells the user why; requestPermissionsAgain then asks for the
     * permissions still missing.
     */
    public abstract static class RationaleHandler {
        private Activity activity;
        private int requestCode;
        private String[] permissions;

        protected abstract void showRationale();

        /**
         * Must run only after requestPermissions has filled the fields, because it asks from the
         * activity stored there.
         */
        protected void requestPermissionsAgain() {
            activity.requestPermissions(permissions, requestCode);
        }
    }
}
