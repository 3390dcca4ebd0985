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

import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

import com.bytedance.topgo.network.BaseResponse;
import com.bytedance.topgo.source.AppConfigRepository;
import com.bytedance.topgo.source.CachedResponseSource;

import java.lang.reflect.Type;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

/**
 * Runtime permissions and the Wi-Fi state that depends on them; and callApi, the fetches of
 * AppConfigRepository with their stored answers.
 */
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

    /** The main thread, where callApi's answers arrive. */
    private static final Scheduler MAIN = Schedulers.from(new Handler(Looper.getMainLooper())::post);

    /**
     * Fetches an answer of the server (body only): the answer stored under the path (read as type)
     * comes first, then the server's, which is stored when it succeeds (code 0).
     */
    @SuppressWarnings("unchecked")
    public static <T> void callApi(String path, Type type, Observable<BaseResponse<T>> call, AnswerCallback<BaseResponse<T>> callback) {
        String key = ResponseCache.companion.keyOf(path);
        Observable<Object> stored = Observable.defer(() -> Observable.create(
                new MultiCallbackListener(0, ResponseCache.companion.getHolder().getInstance().getString(key), type)));
        Observable<Object> fresh = call.flatMap((Function) new ResponseCacheFunction(key, 1));
        deliver(stored, fresh, callback);
    }

    /**
     * Fetches a whole reply of the server: the answer stored under the path comes first (read as
     * type, as a successful reply without headers), then the server's; a successful one (HTTP 2xx
     * with code 0) is stored.
     */
    @SuppressWarnings("unchecked")
    public static <T> void callApi(AppConfigRepository repository, String path, Type type,
                                   Observable<Response<BaseResponse<T>>> call, ConfigCallback<T> callback) {
        String key = ResponseCache.companion.keyOf(path);
        Observable<Object> stored = (Observable) Observable.create(new CachedResponseSource(repository, key, type));
        Function cache = new ResponseCacheFunction(key, 0);
        Observable<Object> fresh = call.flatMap(response -> {
            BaseResponse<T> body = response.body();
            if (response.isSuccessful() && body != null && body.getCode() == 0) {
                return (Observable<Object>) cache.apply(response);
            }
            return Observable.just(response);
        });
        deliver(stored, fresh, callback);
    }

    /** Hands the stored answer (when there is one) and then the server's answer or failure to callback. */
    @SuppressWarnings("unchecked")
    private static <A> void deliver(Observable<Object> stored, Observable<Object> fresh, AnswerCallback<A> callback) {
        Runnable askServer = () -> fresh.subscribeOn(Schedulers.io()).observeOn(MAIN).subscribe(
                answer -> callback.onAnswer((A) answer, null),
                error -> callback.onAnswer(null, error));
        stored.subscribeOn(Schedulers.io()).observeOn(MAIN).subscribe(
                answer -> callback.onStored((A) answer),
                error -> {
                    Logger.error("PermissionUtils", "stored answer unreadable", error);
                    askServer.run();
                },
                askServer::run);
    }
}
