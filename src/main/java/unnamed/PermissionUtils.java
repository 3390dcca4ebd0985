package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

/** Runtime permissions and the Wi-Fi state that depends on them. */
public final class PermissionUtils {
    /** Pending answer to the storage request (code 1103) of the scanner. */
    public static WifiStateCallback storageCallback;
    /** Pending answer to the camera request (code 1100) of the scanner. */
    public static WifiStateCallback cameraCallback;

    private PermissionUtils() {
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Answers at once when the permission is already granted; otherwise asks the system, and
     * the activity's onRequestPermissionsResult answers with requestCode.
     */
    public static void requestPermission(Activity activity, String permission, int requestCode, WifiStateCallback callback) {
        if (hasPermission(activity, permission)) {
            callback.onPermissionAllowed();
            return;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    /** Opens the system page of this app's details, where permissions are granted. */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Whether Wi-Fi networks can be named and joined: fine location granted and the location
     * service on.
     */
    public static boolean isReady(Activity activity) {
        if (activity == null || !hasPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return false;
        }
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && LocationManagerCompat.isLocationEnabled(locationManager);
    }

    /** Whether the device is connected over Wi-Fi to the network named ssid. */
    public static boolean isAlreadyConnected(WifiManager wifiManager, ConnectivityManager connectivityManager, String ssid) {
        if (wifiManager == null || connectivityManager == null || ssid == null) {
            return false;
        }
        NetworkInfo active = connectivityManager.getActiveNetworkInfo();
        if (active == null || !active.isConnected() || active.getType() != ConnectivityManager.TYPE_WIFI) {
            return false;
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null || info.getSSID() == null) {
            return false;
        }
        // The system quotes UTF-8 names; either side may come quoted.
        return unquote(ssid).equals(unquote(info.getSSID()));
    }

    private static String unquote(String ssid) {
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
