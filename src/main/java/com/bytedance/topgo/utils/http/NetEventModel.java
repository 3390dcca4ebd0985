package com.bytedance.topgo.utils.http;

/**
 * Timings of one request, filled by the EventListener of {@link PingEventListenerFactory}: the
 * time spent sending the request and the time until the response headers arrive, in ms.
 */
public class NetEventModel {
    public long request_duration;
    public long response_duration;

    @Override
    public String toString() {
        return "NetEventModel(request_duration=" + request_duration + ", response_duration=" + response_duration + ')';
    }
}
