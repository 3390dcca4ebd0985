// Stand-in for the casting SDK's player listener (com.byted.cast, not served): what a cast session
// reports to the app; PlayerListenerNotifier calls each member.
package com.byted.cast.common.source;

public interface IPlayerListener {
    void onEvent(int what, int extra, String info);

    void onProgress(int duration, int position);

    void onError(int what, String info);

    void onServiceInfo(ServiceInfo serviceInfo, int what, String info);

    /** status: CastSourceSdk.STATUS_STARTED or STATUS_STOPPED. */
    void onStatus(int status, int extra);
}
