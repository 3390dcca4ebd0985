/*
 * create runs once per call. A request without a NetEventModel tag gets EventListener.NONE; one
 * with a tag gets a listener that keeps its own start and end times and writes into that model.
 * Example: headers start at 0 ms, body ends at 5 ms, response headers start at 45 ms, giving
 * request_duration 5 and response_duration 40.
 */
package com.bytedance.topgo.utils.http;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Gives each call an EventListener that writes its timings into the NetEventModel the request
 * carries as its tag (see HttpsClientUtil.requestGetSync).
 */
public class PingEventListenerFactory implements EventListener.Factory {
    @Override
    public EventListener create(Call call) {
        final NetEventModel model = call.request().tag(NetEventModel.class);
        if (model == null) {
            return EventListener.NONE;
        }
        return new EventListener() {
            private long requestStart;
            private long requestEnd;

            @Override
            public void requestHeadersStart(Call call) {
                requestStart = System.currentTimeMillis();
            }

            @Override
            public void requestHeadersEnd(Call call, Request request) {
                requestEnd = System.currentTimeMillis();
                model.request_duration = requestEnd - requestStart;
            }

            @Override
            public void requestBodyEnd(Call call, long byteCount) {
                // Runs after requestHeadersEnd for requests with a body, moving the end time so
                // request_duration covers the body too.
                requestEnd = System.currentTimeMillis();
                model.request_duration = requestEnd - requestStart;
            }

            @Override
            public void responseHeadersStart(Call call) {
                model.response_duration = System.currentTimeMillis() - requestEnd;
            }

            @Override
            public void callFailed(Call call, IOException ioe) {
            }

            @Override
            public void responseHeadersEnd(Call call, Response response) {
            }
        };
    }
}
