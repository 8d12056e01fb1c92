/*
 * Requests the storage permission when created and, once the answer comes, closes itself and
 * passes a fresh permission check to the platform singleton's onPermissionsResult.
 */
package com.iqiyi.sdk.platform;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Asks for the SDK's permissions, then lets initialisation go on or fail.
 */
public class PermissionCheckActivity extends Activity {
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static boolean checkPermission(Activity activity) {
        return activity.checkSelfPermission(PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(PERMISSIONS, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Finishes first, then rechecks the permission instead of reading grantResults, so an
        // interrupted request, which gives empty arrays, still reports the real state.
        finish();
        GamePlatform.getInstance().onPermissionsResult(checkPermission(this));
    }
}
