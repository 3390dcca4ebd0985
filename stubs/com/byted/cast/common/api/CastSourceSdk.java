// Stand-in for the casting SDK's sender side (com.byted.cast, not served; the real one captures the
// screen and streams it to a room's display). Only what the app calls: init with the tenant's cast
// keys and the cast service's address, a PIN parsed into the room screen that shows it (looked up
// on the service, which here is the stand-in server: GET /api/v1/cast/pin), and casting started
// and stopped, reported to the player listener. It sends no media.
package com.byted.cast.common.api;

import android.os.Handler;
import android.os.Looper;

import com.byted.cast.common.api.pin.IServiceInfoParseListener;
import com.byted.cast.common.source.IPlayerListener;
import com.byted.cast.common.source.ServiceInfo;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import unnamed.PlayerListenerNotifier;

public final class CastSourceSdk {
    /** Parse results: the PIN names a room screen; no screen has it; the service failed; the screen is in use (confirm to take it over). */
    public static final int PARSE_OK = 40000;
    public static final int PARSE_PIN_UNKNOWN = 40004;
    public static final int PARSE_SERVICE_ERROR = 40005;
    public static final int PARSE_NEED_CONFIRM = 40007;
    public static final int STATUS_STARTED = 1;
    public static final int STATUS_STOPPED = 2;
    /** onError: casting was asked for before init. */
    public static final int ERROR_NOT_INITIALIZED = -1;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static String accessId;
    private static String accessKey;
    private static HttpUrl service;
    private static OkHttpClient client;
    private static ServiceInfo casting;
    private static IPlayerListener playerListener;

    private CastSourceSdk() {
    }

    /** serviceUrl is the cast service's base URL; client is the HTTP client that reaches it. */
    public static synchronized void init(String id, String key, String serviceUrl, OkHttpClient httpClient) {
        accessId = id;
        accessKey = key;
        service = HttpUrl.parse(serviceUrl);
        client = httpClient;
    }

    public static synchronized boolean isInitialized() {
        return service != null && accessId != null && accessKey != null;
    }

    /** The result reaches the listener on the main thread. Throws IllegalStateException before init. */
    public static void parsePinToServiceInfo(String pin, IServiceInfoParseListener listener) {
        if (!isInitialized()) {
            throw new IllegalStateException("cast SDK not initialised");
        }
        HttpUrl url = service.newBuilder().encodedPath("/api/v1/cast/pin").addQueryParameter("pin", pin).build();
        Request request = new Request.Builder().url(url).header("access-id", accessId).header("access-key", accessKey).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MAIN.post(() -> listener.onParseResult(PARSE_SERVICE_ERROR, null));
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code = PARSE_SERVICE_ERROR;
                ServiceInfo info = null;
                try (Response r = response) {
                    JSONObject body = new JSONObject(r.body().string());
                    int answer = body.optInt("code", -1);
                    if (answer == 0) {
                        JSONObject data = body.getJSONObject("data");
                        info = new ServiceInfo();
                        info.id = data.getString("id");
                        info.name = data.getString("name");
                        code = data.optBoolean("in_use") ? PARSE_NEED_CONFIRM : PARSE_OK;
                    } else if (answer == 10404) {
                        code = PARSE_PIN_UNKNOWN;
                    }
                } catch (Exception e) {
                    info = null;
                }
                int result = code;
                ServiceInfo parsed = info;
                MAIN.post(() -> listener.onParseResult(result, parsed));
            }
        });
    }

    /** Casts to the screen (replacing any other); the listener hears STATUS_STARTED, later STATUS_STOPPED. */
    public static synchronized void startCast(ServiceInfo serviceInfo, IPlayerListener listener) {
        if (!isInitialized()) {
            MAIN.post(() -> PlayerListenerNotifier.notifyPlayerError(listener, ERROR_NOT_INITIALIZED, "cast SDK not initialised"));
            return;
        }
        casting = serviceInfo;
        playerListener = listener;
        MAIN.post(() -> {
            PlayerListenerNotifier.notifyServiceInfo(listener, serviceInfo, STATUS_STARTED, serviceInfo.name);
            PlayerListenerNotifier.notifyPlayerStatus(listener, STATUS_STARTED, 0);
        });
    }

    public static synchronized void stopCast() {
        IPlayerListener listener = playerListener;
        if (casting == null || listener == null) {
            return;
        }
        casting = null;
        playerListener = null;
        MAIN.post(() -> PlayerListenerNotifier.notifyPlayerStatus(listener, STATUS_STOPPED, 0));
    }
}
