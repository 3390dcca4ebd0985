package com.bytedance.topgo.network

import android.os.Handler
import android.os.Looper
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.bean.WsLogCollectBean
import com.bytedance.topgo.bean.WsMsgBean
import com.bytedance.topgo.bean.WsNotifyMsgBean
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.greenrobot.eventbus.EventBus
import unnamed.ApiClient
import unnamed.Logger

/**
 * The server's push channel: a WebSocket at [PATH] on the app's client (its certificate, cookies
 * and headers), opened by the main screen while signed in and closed at sign-out; a dropped
 * connection is opened again after [RECONNECT_DELAY_MS]. Each text message is a WsMsgBean,
 * handed on by its action on the main thread: notify_info and client_log_collect as their sticky
 * beans (the home page's notices, the main screen's log collection), the others as the WsMsgBean
 * itself to the main screen.
 */
object WsClient {
    const val PATH = "/api/v1/ws"
    const val RECONNECT_DELAY_MS = 5000L
    private const val TAG = "WsClient"

    private val handler = Handler(Looper.getMainLooper())
    private val reconnect = Runnable { connect() }
    @Volatile
    private var socket: WebSocket? = null

    @JvmStatic
    @Synchronized
    fun start() {
        if (socket == null) connect()
    }

    @JvmStatic
    @Synchronized
    fun stop() {
        handler.removeCallbacks(reconnect)
        val open = socket
        socket = null
        open?.close(1000, null)
    }

    @JvmStatic
    @Synchronized
    private fun connect() {
        val request = Request.Builder().url(ApiClient.SERVER.resolve(PATH)!!).build()
        socket = ApiClient.instance.client.newWebSocket(request, Listener())
    }

    /** A connection that ended while it was the open one is opened again after the delay. */
    @JvmStatic
    @Synchronized
    private fun onEnded(webSocket: WebSocket) {
        if (socket !== webSocket) return
        handler.removeCallbacks(reconnect)
        handler.postDelayed(reconnect, RECONNECT_DELAY_MS)
    }

    private fun dispatch(text: String) {
        val gson = TopGoApplication.getGson()
        val msg = gson.fromJson(text, WsMsgBean::class.java) ?: return
        when (msg.action) {
            WsMsgBean.ACTION_NOTIFY -> EventBus.getDefault().postSticky(gson.fromJson(msg.data, WsNotifyMsgBean::class.java))
            WsMsgBean.ACTION_CLIENT_LOG_COLLECT -> EventBus.getDefault().postSticky(gson.fromJson(msg.data, WsLogCollectBean::class.java))
            else -> EventBus.getDefault().post(msg)
        }
    }

    private class Listener : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, text: String) {
            handler.post {
                try {
                    // a message that arrived before a sign-out closed its connection is dropped
                    if (socket === webSocket) dispatch(text)
                } catch (e: Exception) {
                    Logger.error(TAG, "bad message $text", e)
                }
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(code, null)
            onEnded(webSocket)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            Logger.error(TAG, "connection failed", t)
            onEnded(webSocket)
        }
    }
}
