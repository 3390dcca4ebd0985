/*
 * Builds the permission list from three arrays read with the same index, and rebuilds it on every
 * onResume and after each permission result. refresh clears the container and adds one text row
 * per permission, coloured by isGranted, with a click handler only on rows that are not granted.
 * ask chooses between a system settings screen and the runtime dialog, and
 * onRequestPermissionsResult records which refusals can no longer be asked for.
 * REQUEST_INSTALL_PACKAGES is handled separately in both isGranted and ask.
 */
package com.bytedance.topgo.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bytedance.topgo.base.BaseActivity;
import com.sanqihuyu.corplink.R;

import java.util.HashSet;
import java.util.Set;

import unnamed.PermissionUtils;

/**
 * The drawer's permissions page: the manifest's permissions that the user grants at run time, each
 * with what it is for and whether it is granted now. A tap on one that is not granted asks the
 * system for it; installing apps, and a permission refused for good, open the system's settings
 * page for the app instead. The states are read again whenever the page comes back.
 */
public class AuthPermissionActivity extends BaseActivity {
    private static final int REQUEST_CODE = 1200;
    /**
     * PERMISSIONS, NAMES and PURPOSES are read with the same index, so an entry added to one must
     * be added to the others in the same position. refresh throws if NAMES or PURPOSES is shorter
     * than PERMISSIONS.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.REQUEST_INSTALL_PACKAGES
    };
    private static final int[] NAMES = {
            R.string.auth_permission_camera,
            R.string.auth_permission_location,
            R.string.auth_permission_storage,
            R.string.auth_permission_install
    };
    private static final int[] PURPOSES = {
            R.string.auth_permission_camera_purpose,
            R.string.auth_permission_location_purpose,
            R.string.auth_permission_storage_purpose,
            R.string.auth_permission_install_purpose
    };

    /** Permissions refused with "don't ask again": the system no longer shows its dialog for them. */
    private final Set<String> refusedForGood = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_permission);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.title_auth_permission);
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the page, including from the settings screens that ask opens, so
        // a grant made there shows at once.
        refresh();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Bounded by both arrays. The platform can return empty arrays when the request is
        // interrupted, and then nothing is recorded.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            // A denial after which the rationale flag is false means the system will not show its
            // dialog again. For example, a camera refusal with "don't ask again" lands in
            // refusedForGood, and the next tap on it opens the app settings.
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                refusedForGood.add(permissions[i]);
            }
        }
        refresh();
    }

    private boolean isGranted(String permission) {
        if (Manifest.permission.REQUEST_INSTALL_PACKAGES.equals(permission)) {
            // Below API 26 this permission is granted at install time, so it counts as granted;
            // from API 26 on, canRequestPackageInstalls reflects the per-app toggle.
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.O || getPackageManager().canRequestPackageInstalls();
        }
        return PermissionUtils.hasPermission(this, permission);
    }

    private void refresh() {
        LinearLayout list = findViewById(R.id.ll_permission_items);
        // Removing the old rows first keeps repeated refreshes from stacking duplicates.
        list.removeAllViews();
        for (int i = 0; i < PERMISSIONS.length; i++) {
            String permission = PERMISSIONS[i];
            boolean granted = isGranted(permission);
            TextView item = new TextView(this);
            item.setText(getString(R.string.auth_permission_item, getString(NAMES[i]),
                    getString(granted ? R.string.auth_permission_granted : R.string.auth_permission_not_granted),
                    getString(PURPOSES[i])));
            item.setTextColor(ContextCompat.getColor(this, granted ? R.color.text_green_vpn_delay : R.color.dialog_red_color));
            // Padding values are raw pixels, not dp.
            item.setPadding(0, 24, 0, 24);
            if (!granted) {
                // Granted rows get no listener, so tapping them does nothing; each lambda captures
                // its own row's permission.
                item.setOnClickListener(v -> ask(permission));
            }
            list.addView(item);
        }
    }

    private void ask(String permission) {
        if (Manifest.permission.REQUEST_INSTALL_PACKAGES.equals(permission)) {
            // ACTION_MANAGE_UNKNOWN_APP_SOURCES exists from API 26. On older releases isGranted
            // already returns true for this permission, so its row is never clickable there.
            startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getPackageName())));
        } else if (refusedForGood.contains(permission)) {
            // requestPermissions would be denied at once without any dialog here, so the app's
            // settings page opens instead.
            PermissionUtils.openAppSettings(this);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_CODE);
        }
    }
}
