/*
 * Each start command runs a worker thread that reads the internal addresses and posts them as
 * {"ips": [...]} through the shared Retrofit client. It logs a missing body, a non-zero code or
 * any exception, then stops the service for that start id.
 */
package com.bytedance.topgo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bytedance.topgo.bean.CommonStringResultBean;
import com.bytedance.topgo.network.BaseResponse;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;
import unnamed.ApiClient;
import unnamed.Logger;
import unnamed.NetworkStatusUtil;

/**
 * The internal-IP report, started by MainActivity: sends the device's internal addresses
 * (NetworkStatusUtil.getInternalIps) to the server once, off the main thread, and stops.
 */
public class ReportInternalIpService extends Service {
    private static final String TAG = "ReportInternalIpService";

    /** Body: ips, the device's internal IPv4 addresses. */
    public interface InternalIpApi {
        @POST("/api/device/internal_ip/report")
        Call<BaseResponse<CommonStringResultBean>> report(@Body Map<String, List<String>> body);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // execute() blocks, so the call runs here rather than on the main thread.
        new Thread(() -> {
            try {
                List<String> ips = NetworkStatusUtil.getInternalIps();
                Response<BaseResponse<CommonStringResultBean>> response = ApiClient.instance.retrofit.create(InternalIpApi.class)
                        .report(Collections.singletonMap("ips", ips)).execute();
                BaseResponse<CommonStringResultBean> body = response.body();
                // Retrofit gives no body for non-2xx replies, so the log then shows only the HTTP
                // status.
                if (body == null || body.getCode() != 0) {
                    Logger.error(TAG, "report refused: HTTP " + response.code() + (body == null ? "" : ", code " + body.getCode()));
                }
            } catch (Exception e) {
                Logger.error(TAG, "report internal ip failed", e);
            } finally {
                // stopSelf(startId) only stops the service if no later start came in, so an
                // overlapping report keeps it alive until its own thread ends.
                stopSelf(startId);
            }
        }, TAG).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
