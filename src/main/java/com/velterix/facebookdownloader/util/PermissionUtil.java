/*
 * Checks read and write external storage permissions and asks for both when either is missing;
 * requestStoragePermission returns true only when both are already granted. When the system says a
 * rationale is due for write access, a dialog with the no_permission message comes first and its
 * allow button makes the request. Both request paths use request code 12, which is what the
 * activity's onRequestPermissionsResult receives.
 */
package com.velterix.facebookdownloader.util;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.velterix.facebookdownloader.R;

public class PermissionUtil {

    public static boolean requestStoragePermission(Activity activity, PermissionCallback callback) {
        try {
            int readResult = ContextCompat.checkSelfPermission(activity, READ_EXTERNAL_STORAGE);
            boolean granted = true;
            int writeResult = ContextCompat.checkSelfPermission(activity, WRITE_EXTERNAL_STORAGE);
            if (readResult != PackageManager.PERMISSION_GRANTED || writeResult != PackageManager.PERMISSION_GRANTED) {
                // Only the write permission decides the path; this is true once the user has
                // denied it without choosing not to be asked again.
                boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, WRITE_EXTERNAL_STORAGE);
                if (showRationale) {
                    granted = false;
                    showPermissionDialog(activity);
                } else {
                    granted = false;
                    ActivityCompat.requestPermissions(activity, new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, 12);
                }
            }
            // false means a dialog or request is pending, not that the user refused; the answer
            // arrives later through the activity.
            return granted;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An exception during the checks also reports false.
        return false;
    }

    public static boolean canDrawOverlays(Context context) {
        // Before API 23 drawing overlays needs no runtime grant, so it counts as allowed.
        return Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ? Settings.canDrawOverlays(context) : true;
    }

    public static void showPermissionDialog(Activity activity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.dialog_tip));
        builder.setMessage(activity.getString(R.string.no_permission));
        builder.setPositiveButton(activity.getString(R.string.allow), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                ActivityCompat.requestPermissions(activity,
                        new String[]{READ_EXTERNAL_STORAGE,
                                WRITE_EXTERNAL_STORAGE}, 12);
            }
        });
        // Cancel has no listener, so it only closes the dialog and nothing is requested.
        builder.setNegativeButton(activity.getString(R.string.cancel), null);
        builder.show();

    }

    public interface PermissionCallback {

    }
}
