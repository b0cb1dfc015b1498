/*
 * requestPermissions keeps only the permissions not yet granted. If any remain, it stores the
 * callback in one static slot and asks the system for just those. The activity must forward its
 * onRequestPermissionsResult here; that call splits the answers into granted and denied, empties
 * the slot and then calls back. Only one request can wait at a time, so a second call made before
 * the answer replaces the stored callback.
 */
package com.jg.copypasteanytextonphoto.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks for runtime permissions and answers the callback: at once when all are held, else once the
 * activity forwards onRequestPermissionsResult.
 */
public class PermissionUtil {
    /**
     * The immediate answer uses this same code, so callers see one request code whichever way the
     * result arrives.
     */
    private static final int REQUEST_CODE = 101;
    private static PermissionCallback pendingCallback;

    public interface PermissionCallback {
        void onResult(boolean granted, int requestCode, List<String> grantedPermissions, List<String> deniedPermissions);
    }

    public static void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // There is nothing to ask: the callback runs at once, with every requested permission as
        // granted and the empty missing list as denied.
        if (missing.isEmpty()) {
            callback.onResult(true, REQUEST_CODE, Arrays.asList(permissions), missing);
            return;
        }
        pendingCallback = callback;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for any other request code, or results that arrive with no stored callback, are
        // ignored.
        if (requestCode != REQUEST_CODE || pendingCallback == null) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        // The slot is emptied before the callback runs, so the callback may itself start a new
        // request.
        PermissionCallback callback = pendingCallback;
        pendingCallback = null;
        // An empty result means the request was cancelled.
        callback.onResult(!granted.isEmpty() && denied.isEmpty(), requestCode, granted, denied);
    }
}
