/*
 * Measures latency to VPN locations and writes the fastest reachable address of each location's
 * first node back onto that node. execute and excuteSuspend start one IO coroutine per eligible
 * location. A stored setting picks either an HTTPS /vpn/ping check or a WireGuard-side ping over
 * UDP, TCP or UDP-then-TCP. Each address tried is compared, and the one with the smallest delay is
 * kept in fastIp, delay and testOk. The packet builders draw from one shared sequence counter so
 * each reply can be matched to its request, while isRun keeps a second run from starting during a
 * run.
 */
package com.bytedance.topgo.base.vpn

import android.os.SystemClock
import android.text.TextUtils
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.bean.VpnLocationBean
import com.bytedance.topgo.utils.http.HttpsClientUtil
import com.bytedance.topgo.utils.http.NetEventModel
import com.bytedance.topgo.utils.http.PingEventListenerFactory
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.OkHttpClient
import okhttp3.Response
import okio.BufferedSink
import okio.BufferedSource
import okio.buffer
import okio.sink
import okio.source
import org.json.JSONObject
import unnamed.AppScope
import unnamed.ArrayUtils
import unnamed.ValueConsumer
import org.greenrobot.eventbus.EventBus
import unnamed.TypedEvent
import unnamed.Logger
import unnamed.NetworkStatusUtil
import wireguard.Wireguard
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.resume

object VpnLocationPingManager {
    private val logTag: String = "VpnLocationPingManager"
    /**
     * Set before probes launch and cleared only after every launched probe has finished, so
     * overlapping calls to execute or excuteSuspend return false instead of starting a second run.
     */
    private var isRun: Boolean = false
    /**
     * One client reused by every /vpn/ping request, created once with a PingEventListenerFactory.
     */
    private val mClient: OkHttpClient = HttpsClientUtil.getVpnHttpClient(2,2,2, PingEventListenerFactory())

    /**
     * List of the current or last run; the IO block reads the locations back through this field,
     * not through the parameter.
     */
    private var locBeans: List<VpnLocationBean>? = null

    /**
     * Number of locations whose probe has finished in the current execute run; readable through
     * getPingEndCount while the run is in progress.
     */
    private var mPingEndCount: AtomicInteger = AtomicInteger(0)

    /**
     * Only set and read through setCacheEnable and getCacheEnable in this object.
     */
    private var cacheEnable: Boolean = true

    /**
     * Last result list handed in by setVpnLocBeans or setCurrentUsePingResult; null after
     * clearUsePingResult.
     */
    private var currentUsePingResult: List<VpnLocationBean>? = null

    /**
     * Refreshed from NetworkStatusUtil at the start of each execute run; excuteSuspend leaves it
     * unchanged.
     */
    private var mInternalIp: String? = null

    /**
     * Sequence source shared by all three packet builders, so UDP, TCP, intranet and MTU packets
     * draw increasing numbers from one counter.
     */
    private var mWgPingSeq = AtomicInteger(0)

    /**
     * These notification settings are only stored here and read back by their getters.
     */
    private var notifyEnable = false
    private var notifyThresholdPercent = 0
    private var notifyThreshold = 0
    /**
     * Hours between pop-ups; getPopUpFrequencyMillionSeconds converts it to milliseconds.
     */
    private var popUpFrequency = 24
    private var delayStableEnable = false

    /**
     * HTTPS probe of one location: tries the first node's apiIp, then each backup IP, and keeps
     * the successful address with the smallest request plus response duration. For example, if
     * apiIp fails and the backups answer in 120 ms and 90 ms, fastIp becomes the 90 ms backup and
     * delay becomes 90.
     */
    private fun requestPingPong(bean: VpnLocationBean?) {
        Logger.debug(logTag)

        // A location without nodes is left untouched, so its node results keep any earlier values.
        if (bean?.vpnDotBeans == null || bean.vpnDotBeans.size == 0) {
            return
        }
        //每个地区只取第一个

        val detailBean = bean.vpnDotBeans[0]
        val ipList = arrayListOf<String>()
        ipList.add(detailBean.apiIp)
        val backupIps = detailBean.backupIps
        if (!backupIps.isNullOrEmpty()) {
            ipList.addAll(backupIps)
        }

        // Starts at Long.MAX_VALUE so the first successful address always wins the comparison.
        var fastIpDuration: Long = Long.MAX_VALUE
        var hasOk = false
        // Addresses are tried one after another, so a location's probe takes the sum of its
        // attempts.
        ipList.forEach {
            var result: Boolean
            val eventModel = NetEventModel()
            // An exception from one address is logged and counted as a failure, and the remaining
            // addresses are still tried.
            result = try {
            requestPingPongDetail(it, detailBean.apiPort, eventModel)
            } catch (e: Exception) {
                Logger.error(logTag, "failed to requestPingPong bean=$bean", e)
                false
            }
            Logger.info(logTag, "http delay ip=$it result=$eventModel")
            // Computed for every attempt but only used when result is true.
            val duration = eventModel.request_duration + eventModel.response_duration
            if (result && duration < fastIpDuration) {
                fastIpDuration = duration
                detailBean.fastIp = it
                detailBean.delay = duration
                hasOk = true
            }
        }
        // Written after all addresses were tried; false means none succeeded, and fastIp and delay
        // then keep their earlier values.
        detailBean.testOk = hasOk
    }

    /**
     * Returns true only when the GET to the node's API URL plus /vpn/ping answers HTTP 200 with a
     * JSON body whose code is 0. A null response, any other status, an unreadable body or a
     * missing code field all give false.
     */
    private fun requestPingPongDetail(
        apiIp: String,
        apiPort: Int,
        eventModel: NetEventModel
    ): Boolean {
        val url = VpnLocationBean.getApiUrl(apiIp, apiPort) + "/vpn/ping"
        var response: Response? = null
        return try {
            response = HttpsClientUtil.requestGetSync(
                mClient,
                url,
                null,
                null,
                true,
                eventModel
            )
            if (null == response) {
                Logger.error(logTag, "[-] http respnse is null", null)
                return false
            }
            if (HttpURLConnection.HTTP_OK != response.code) {
                Logger.error(logTag, "[-] http respnse code is not 200, = ${response.code}", null)
                return false
            }
            // Stays -1 if the body is missing or is not JSON with an integer code, which makes the
            // result false.
            var code = -1
            try {
                val body = response.body
                val jsonObject = JSONObject(body!!.string())
                code = jsonObject.getInt("code")
            } catch (ignored: Exception) {
            }
            code == 0
        } catch (e: Exception) {
            Logger.error(logTag, "failed to requestPingPongDetail ip=$apiIp, port=$apiPort", e)
            false
        } finally {
            // Runs on every path, including the early returns, so the response is always handed to
            // close.
            HttpsClientUtil.close(response)
        }
    }

    /**
     * WireGuard-side probe of one location: for the first node, tries apiIp and then each backup
     * against vpnPort using the node's protocolMode. Any mode other than 0, 1 or 2 counts as a
     * failure. The address with the lowest successful duration is kept, and -1 from a probe means
     * failure.
     */
    private suspend fun requestWgPing(bean: VpnLocationBean) {
        if (bean.vpnDotBeans == null || bean.vpnDotBeans.size == 0) {
            return
        }

        //每次只取第一个
        val detailBean = bean.vpnDotBeans[0]
        val ipList = ArrayList<String>()
        ipList.add(detailBean.apiIp)
        val backupIps = detailBean.backupIps
        if (!backupIps.isNullOrEmpty()) {
            ipList.addAll(backupIps)
        }
        var fastIpDuration: Long = Long.MAX_VALUE
        var hasOk = false
        ipList.forEach {
            val wgPingDuration = when(detailBean.protocolMode) {
                0-> { // udp
                    reqUdpPing(it, detailBean.vpnPort)
                }
                1-> { // tcp
                    reqTcpPing(it, detailBean.vpnPort)
                }
                // Mode 2 tries TCP for an address only when all three UDP pings to it failed. For
                // example, UDP returning -1 and then TCP returning 45 gives 45.
                2-> {

                    var udpDuration = reqUdpPing(it, detailBean.vpnPort)
                    if (udpDuration == -1L) {
                        //try tcp
                        udpDuration = reqTcpPing(it, detailBean.vpnPort)
                    }
                    udpDuration
                }
                else -> -1L
            }
            Logger.info(logTag, "wgping delay ip=$it duration=$wgPingDuration")
            // -1 marks a failed address and is never taken as the fastest.
            if (wgPingDuration != -1L && wgPingDuration < fastIpDuration) {
                fastIpDuration = wgPingDuration
                detailBean.fastIp = it
                detailBean.delay = wgPingDuration
                hasOk = true
            }
        }
        detailBean.testOk = hasOk
        // Logs apiIp together with the winning duration; fastIpDuration is still Long.MAX_VALUE
        // when every address failed.
        Logger.info(logTag, "wgping delay ip=${detailBean.apiIp} duration=$fastIpDuration")
    }

    /**
     * Starts a background run and returns at once. It returns false when the list is null or empty
     * or a run is already going, and true once the run is launched. Results are written onto each
     * location's first node. When every probe has finished, isRun is cleared, cb receives null
     * rather than a list, and a TypedEvent is posted on the EventBus.
     */
    fun execute(locBeans: List<VpnLocationBean>?, cb: ValueConsumer<MutableList<VpnLocationBean>>?): Boolean {
        if (locBeans == null || locBeans.isEmpty()) {
            return false
        }
        Logger.debug(logTag)
        if (isRun) {
            return false
        }
        // Reset so that getPingEndCount counts only this run's completions.
        mPingEndCount.set(0)
        isRun = true
        mInternalIp = NetworkStatusUtil.getInternalIp()

        this.locBeans = locBeans

        // Clears hastest on every node, not only the first, so marks left by an earlier run never
        // skip a location now.
        for (bean in locBeans) {
            bean.vpnDotBeans.forEach { it.hastest = false }
        }

        val startPingTime: Long = System.currentTimeMillis()

        // Read once, so the whole run uses one probe mode.
        val useUdpTest:Boolean = MMKV.mmkvWithID("vpn_config").decodeBool("vpn_udp_test_enabled")
        // AppScope.launch returns immediately. The steps after withContext run only after the IO
        // block and every child launched inside it have completed, because withContext waits for
        // its children.
        AppScope.launch {
            withContext(Dispatchers.IO) {
                if (this@VpnLocationPingManager.locBeans == null) {
                    return@withContext
                }
                Logger.debug(logTag)

                try {
                    for (bean in this@VpnLocationPingManager.locBeans!!) {
                        // Auto and dedicated locations are never probed here, so their nodes keep
                        // earlier results and are not counted in mPingEndCount.
                        if ("Auto" == bean.name || bean.isDeticated()) {
                            continue
                        }
                        // Only the first node is considered. For a location without nodes this
                        // index throws, and the catch below logs it; no further locations are
                        // launched, but children already started keep running.
                        val detailBean = bean.vpnDotBeans[0]
                        //一个只测试一个
                        if (detailBean.hastest) {
                            continue
                        }
                        // Each location gets its own child coroutine on the IO dispatcher, so
                        // locations are probed in parallel. The counter is bumped after the probe
                        // whether or not it succeeded.
                        launch {
                            detailBean.hastest = true
                            if (useUdpTest) {
                                requestWgPing(bean)
                            } else {
                                requestPingPong(bean)
                            }
                            mPingEndCount.incrementAndGet()
                            Logger.debug(logTag)
                        }
                    }
                } catch (e: Exception) {
                    Logger.error(logTag, "failed to requestPingPong ", e)
                }
            }
            isRun = false

            Logger.info(logTag, "ping result callback = $cb")
            cb?.accept(null)
            EventBus.getDefault().post(TypedEvent(21))

            // Serializing the list only feeds a log line; a Gson error is swallowed, so it cannot
            // affect the callback that was already sent.
            try {
                val resultJson =
                    TopGoApplication.getGson().toJson(this@VpnLocationPingManager.locBeans)
                Logger.info(logTag, "ping result = $resultJson")
            } catch (e: Exception) {
            }
            Logger.debug(logTag)
        }
        return true
    }

    /**
     * Suspending form of execute: runs the same per-location probes and returns true only after
     * all of them finish, or false for a null or empty list or an overlapping run. Unlike execute,
     * it also probes dedicated locations, leaves mPingEndCount and mInternalIp untouched, and
     * sends no callback or event.
     */
    suspend fun excuteSuspend(locBeans: List<VpnLocationBean>?): Boolean {
        if (locBeans == null || locBeans.isEmpty()) {
            return false
        }
        Logger.info(logTag, "is run = $isRun")
        if (isRun) {
            return false
        }
        isRun = true

        this.locBeans = locBeans

        // As in execute, the probe mode is fixed before any probe starts.
        val useUdpTest:Boolean = MMKV.mmkvWithID("vpn_config").decodeBool("vpn_udp_test_enabled")
        for (bean in locBeans) {
            bean.vpnDotBeans.forEach { it.hastest = false }
        }
        try {
            // withContext returns only after every launched child is done, so the true below means
            // all probes have completed.
            withContext(Dispatchers.IO) {
                if (this@VpnLocationPingManager.locBeans == null) {
                    return@withContext
                }
                Logger.info(logTag, "pingpong start --- " + System.currentTimeMillis())
                try {
                    for (bean in this@VpnLocationPingManager.locBeans!!) {
                        if ("Auto" == bean.name) {
                            continue
                        }
                        val detailBean = bean.vpnDotBeans[0]
                        //一个只测试一个
                        if (detailBean.hastest) {
                            continue
                        }
                        launch {
                            detailBean.hastest = true
                            if (useUdpTest) {
                            requestWgPing(bean)
                        } else {
                            requestPingPong(bean)
                        }
                        }
                    }
                } catch (e: Exception) {
                    Logger.error(logTag, "failed to requestPingPong ", e)
                }
            }
        } finally {
            // Cleared in finally so that an exception or cancellation while waiting cannot leave
            // the manager marked as running.
            isRun = false
        }

        return true
    }

    /**
     * getCurrentUsePingResult returns null until a list is set again.
     */
    fun clearUsePingResult() {
        currentUsePingResult = null
    }


    fun getPingEndCount(): Int {
        return mPingEndCount.get()
    }

    fun isRunning(): Boolean {
        return isRun
    }

    /**
     * A null argument is ignored and keeps the previous result. Otherwise the list is copied while
     * its beans stay shared, so results later written onto those beans show through.
     */
    fun setVpnLocBeans(vpnLocBeans: List<VpnLocationBean>?) {
        if(vpnLocBeans == null) {
            return
        }
        //浅拷贝
        currentUsePingResult = ArrayList(vpnLocBeans)
    }


    /**
     * Returns the live counter, so a caller that increments it shifts the numbers used by later
     * packets.
     */
    fun getMWgPingSeq(): AtomicInteger {
        return mWgPingSeq
    }

    // 24字节: [0]类型0x81, [6]对象类型, [8..11]小端序号, [12..23]TAI64N时间戳
    fun generatePingProtocol0(): Pair<ByteArray, Int> {
        // Returns the packet and the sequence it carries, and the caller keeps the sequence to
        // check the reply. Bytes not set here stay 0.
        var pingBytes = ByteArray(24)
        pingBytes[0] = 0x81.toByte()
        pingBytes[6] = 13
        pingBytes[7] = 0

        // seq
        val pingSeq = mWgPingSeq.incrementAndGet()
        Logger.info(logTag, "generatePingProtocol0 seq = $pingSeq")
        // Little-endian, so seq 258 is written as 02 01 00 00 at offsets 8 to 11.
        val seqBuffer: ByteBuffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN)
        seqBuffer.putInt(pingSeq)
        var seqBytes = seqBuffer.array()
        System.arraycopy(seqBytes, 0, pingBytes, 8, seqBytes.size)


        // The timestamp arrives as a hex string and is turned into bytes two characters at a time,
        // so "0a1f" becomes 0x0A then 0x1F. These bytes fill the packet from offset 12.
        var bufferBytes = Wireguard.getTAI64NTimestamp()?.let {
            if (TextUtils.isEmpty(it)) {
                null
            } else {
                // 十六进制字符串转字节
                val hex = it.lowercase()
                val bytes = ByteArray(hex.length shr 1)
                var i = 0
                var j = 0
                while (i < hex.length && j <= hex.length - 1) {
                    bytes[i] = ((Character.digit(hex[j], 16) and 0xff).toByte().toInt() shl 4 or
                            (Character.digit(hex[j + 1], 16) and 0xff).toByte().toInt()).toByte()
                    j += 2
                    i++
                }
                bytes
            }
        }
        // A null or empty timestamp leaves bufferBytes null, so the !! throws here, and a decoded
        // timestamp longer than 12 bytes does not fit and throws too. getUdpPingDuration and
        // getTcpPingDuration catch both and report -1.
        System.arraycopy(bufferBytes, 0, pingBytes, 12, bufferBytes!!.size)

        return Pair(pingBytes, pingSeq)
    }


    /**
     * Builds a 12-byte ping without a timestamp, taking the next number from the same shared
     * sequence as the other builders.
     */
    fun generateIntranetPingProtocol0(): Pair<ByteArray, Int> {
        var pingBytes = ByteArray(12)
        pingBytes[0] = 0x81.toByte()
        pingBytes[6] = 8
        pingBytes[7] = 0

        // seq
        val pingSeq = mWgPingSeq.incrementAndGet()
        Logger.info(logTag, "generatePingProtocol0 seq = $pingSeq")
        val seqBuffer: ByteBuffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN)
        seqBuffer.putInt(pingSeq)
        var seqBytes = seqBuffer.array()
        // Copied byte by byte into the same little-endian layout that generatePingProtocol0 uses.
        pingBytes[8] = seqBytes[0]
        pingBytes[9] = seqBytes[1]
        pingBytes[10] = seqBytes[2]
        pingBytes[11] = seqBytes[3]


        return Pair(pingBytes, pingSeq)
    }

    fun generateMtuDetectProtocol0(tag:Int): Pair<ByteArray, Int> {
        // Packet length is 12 plus tag, so tag sets the padding: tag 1388 gives a 1400-byte packet
        // whose bytes after offset 11 are all zero.
        var mtuBytes = ByteArray(12 + tag)
        mtuBytes[0] = 0x81.toByte()
        mtuBytes[6] = 8
        mtuBytes[7] = 0

        // seq
        val pingSeq = mWgPingSeq.incrementAndGet()
        Logger.info(logTag, "generateMtuDetectProtocol0 seq = $pingSeq")
        val seqBuffer: ByteBuffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN)
        seqBuffer.putInt(pingSeq)
        var seqBytes = seqBuffer.array()
        System.arraycopy(seqBytes, 0, mtuBytes, 8, seqBytes.size)
        return Pair(mtuBytes, pingSeq)
    }


    // 响应: [0]类型0x81, [4..5]小端响应类型(0为正常), [8..11]小端序号
    fun parseWgPingRespDuration(sendTime:Long, seq:Int,  result:ByteArray):Long {
        //parse
        if (result.size < 8) {
            Logger.error(logTag, "WgPing resp invalid length", null)
            return -1
        }
        if (result[0] != 0x81.toByte()) {
            Logger.error(logTag, "WgPing resp invalid type", null)
            return -1
        }

        // Returns milliseconds since sendTime, or -1 for a short reply, a wrong type byte, a
        // non-zero response type or a different sequence. A non-zero type is rejected without a
        // log line; for example, bytes 4 and 5 of 01 00 read as 1 and give -1.
        val respType = ByteBuffer.wrap(result.copyOfRange(4, 6)).also { it.order(ByteOrder.LITTLE_ENDIAN) }.short
        if (respType != 0.toShort()) {
            return -1
        }

        // Reading offsets 8 to 11 needs at least 12 bytes; a reply of 8 to 11 bytes makes
        // copyOfRange throw, and the ping callers catch that as -1.
        val respSeq = ByteBuffer.wrap(result.copyOfRange(8, 12)).also { it.order(ByteOrder.LITTLE_ENDIAN) }.int
        if (respSeq != seq) {
            Logger.error(logTag, "WgPing resp invalid seq , need $seq, receive $respSeq", null)
            return -1
        }

        // Measured on the elapsedRealtime clock, so sendTime must come from the same clock. For
        // example, a packet sent at 10000 and parsed at 10042 gives 42.
        val rxTime = SystemClock.elapsedRealtime()
        val duration = rxTime - sendTime
        Logger.info(logTag, "WgPing duration = $duration")
        return duration
    }

    /**
     * Sends one padded UDP packet of 12 plus size bytes. Returns true only when a reply of at
     * least 12 bytes with the expected type byte and the same sequence comes back; any error,
     * timeout or mismatch gives false.
     */
    suspend fun reqMtuDetect(ip:String, port:Int, size:Int): Boolean {
        var ds: DatagramSocket? = null
        Logger.info(logTag, "WgMtuDetect ip=$ip port=$port mtu=$size")
        var result: Boolean? = null
        try {
            // A null from withTimeoutOrNull and an exception both end as false through the result
            // == true check.
            result = withTimeoutOrNull(2000L, block = {
                suspendCancellableCoroutine<Boolean> { cont ->
                    ds = DatagramSocket()
                    try {
                        // receive blocks at most 2 seconds and then throws, which the catch turns
                        // into false.
                        ds!!.soTimeout = 2000 //收包超时
                        ds!!.connect(InetAddress.getByName(ip), port)
                        val (udpData, seq) = generateMtuDetectProtocol0(size)
                        //发包
                        ds!!.send(DatagramPacket(udpData, udpData.size))
                        //收包
                        val result = ByteArray(2048)
                        val packet = DatagramPacket(result, result.size)
                        ds!!.receive(packet)
                        val reply = packet.data.copyOfRange(packet.offset, packet.offset + packet.length)
                        ds!!.disconnect()
                        //parse
                        if (reply.size < 12) {
                            Logger.error(logTag, "WgMtuDetect resp invalid length", null);
                            cont.resume(false)
                            return@suspendCancellableCoroutine
                        }
                        if (reply[0] != 0x81.toByte()) {
                            Logger.error(logTag, "WgMtuDetect resp invalid type", null);
                            cont.resume(false)
                            return@suspendCancellableCoroutine
                        }

                        val respSeq = ByteBuffer.wrap(reply.copyOfRange(8, 12)).also { it.order(ByteOrder.LITTLE_ENDIAN) }.int
                        if (respSeq != seq) {
                            Logger.error(logTag, "WgMtuDetect resp invalid seq , need $seq, receive $respSeq", null)
                            cont.resume(false)
                            return@suspendCancellableCoroutine
                        }

                        ArrayUtils.bytesToHex(reply)
                        Logger.debug(logTag)
                        cont.resume(true)
                    } catch (e: Exception) {
                        Logger.error(logTag, "WgMtuDetect error:", e);
                        cont.resume(false)
                    } finally {
                        // Closed here and again in the outer finally; closing a DatagramSocket a
                        // second time has no effect.
                        try {
                            ds?.close()
                        } catch (e: Exception) {
                            Logger.error(logTag, "WgMtuDetect close err:", e)
                        }
                    }
                }
            })
        } catch (e: Exception) {
            Logger.error(logTag, "WgMtuDetect err by ip:$ip,port$port:", e)
            result = null
        } finally {
            try {
                ds?.close()
            } catch (e: Exception) {
                Logger.error(logTag, "close mtudetect socket out err:", e)
            }
        }
        Logger.info(logTag, "WgMtuDetect ip=$ip port=$port result=$result")
        return result == true
    }

    /**
     * Opens one TCP connection, sends three framed pings over it and averages the successful ones;
     * for example, 40, -1 and 60 give 50. Returns -1 when the connect fails, all three pings fail,
     * or the timeout yields null.
     */
    suspend fun reqTcpPing(ip:String, port:Int): Long {
        Logger.info(logTag, "tcp ping start by ip:$ip,port$port")
        val fromSocket = Socket()
        var fromSource: BufferedSource? = null
        var fromSink: BufferedSink? = null
        var result: Long? = null
        try {
            result = withTimeoutOrNull(1500L, block = {
                suspendCancellableCoroutine<Long> { cont ->
                    try {
                        // The connect and each okio read or write are limited to 1500 ms.
                        fromSocket.connect(InetSocketAddress(ip, port), 1500)
                        fromSource = fromSocket.source().buffer()
                        fromSource?.timeout()?.timeout(1500, TimeUnit.MILLISECONDS)
                        fromSink = fromSocket.sink().buffer()
                        fromSink?.timeout()?.timeout(1500, TimeUnit.MILLISECONDS)
                        //进行3次tcp ping
                        val tcpPingDuration = getTcpPingDuration(fromSource!!, fromSink!!)
                        val tcpPingDuration1 = getTcpPingDuration(fromSource!!, fromSink!!)
                        val tcpPingDuration2 = getTcpPingDuration(fromSource!!, fromSink!!)
                        val durations = arrayListOf(
                            tcpPingDuration, tcpPingDuration1, tcpPingDuration2
                        )
                        // average() yields a Double that toLong truncates, so 41 and 44 give 42.
                        durations.removeAll { it == -1L } //去除无效的
                        if (durations.size <= 0) {
                            Logger.error(logTag, "Wg TCP ping failed, ip:$ip,port$port", null)
                            cont.resume(-1L)
                        } else {
                            //取平均值
                            val averageDuration = durations.average()
                            Logger.info(
                                logTag,
                                "Wg TCP Ping ip:$ip,port$port final averageDuration = $averageDuration"
                            )
                            cont.resume(averageDuration.toLong())
                        }
                    } catch (e: Exception) {
                        Logger.error(logTag, "reqTcpPing ip:$ip,port:$port err:", e)
                        cont.resume(-1L)
                    } finally {
                        // Closes the socket and both okio wrappers here and again in the outer
                        // finally.
                        try {
                            fromSocket.close()
                            fromSource?.close()
                            fromSink?.close()
                        } catch (e: Exception) {
                            Logger.error(logTag, "close tcp ping socket inner err:", e)
                        }
                    }
                }
            })
        } catch (e: Exception) {
            Logger.error(logTag, "tcp ping err by ip:$ip,port$port:", e)
            result = null
        } finally {
            try {
                fromSocket.close()
                fromSource?.close()
                fromSink?.close()
            } catch (e: Exception) {
                Logger.error(logTag, "close tcp ping socket out err:", e)
            }
        }
        Logger.info(logTag, "tcp ping result by ip:$ip,port$port :$result")
        // A null from the timeout or from an outer exception is reported as -1.
        return result ?: -1L
    }

    /**
     * 单次ping包，没任何花哨逻辑
     */
    fun reqTcpSinglePing(ip: String, port: Int): Long {
        // One connection and one framed ping with 2-second limits on connect, read and write.
        // Returns that single duration, or -1 on any failure, without averaging.
        val socket = Socket()
        var source: BufferedSource? = null
        var sink: BufferedSink? = null
        var result: Long = -1
        try {
            socket.connect(InetSocketAddress(ip, port), 2000)
            source = socket.source().buffer()
            sink = socket.sink().buffer()
            source.timeout().timeout(2000, TimeUnit.MILLISECONDS)
            sink.timeout().timeout(2000, TimeUnit.MILLISECONDS)
            result = getTcpPingDuration(source, sink)
        } catch (e: Exception) {
            Logger.error(logTag, "reqTcpPing err:", e)
        } finally {
            try {
                socket.close()
                source?.close()
                sink?.close()
            } catch (e: Exception) {
                Logger.error(logTag, "close tcp ping socket err:", e)
            }
        }
        return result

    }

    /**
     * Sends three pings over one connected UDP socket and averages the successful ones, returning
     * -1 when all fail or the socket throws. Each attempt waits up to 500 ms, so an address that
     * never answers costs about 1.5 seconds.
     */
    fun reqUdpPing(ip:String, port:Int): Long {
        val socket = DatagramSocket()
        var result: Long = -1;
        try {
            socket.soTimeout = 500 //收包超时
            socket.connect(InetAddress.getByName(ip), port)
            //进行3次udp ping
            val pingDuration = getUdpPingDuration(socket)
            val pingDuration1 = getUdpPingDuration(socket)
            val pingDuration2 = getUdpPingDuration(socket)
            socket.disconnect()
            val durations = arrayListOf(pingDuration, pingDuration1, pingDuration2)
            durations.removeAll { it == -1L } //去除无效的
            if (durations.size <= 0) {
                Logger.error(logTag, "Wg Udp ping failed", null)
                return -1
            }
            //取平均值
            val averageDuration = durations.average()
            Logger.info(logTag, "Wg Udp Ping final averageDuration = $averageDuration")
            result = averageDuration.toLong()
        } catch (e: Exception) {
            Logger.error(logTag, "reqUdpPing error:", e)
        } finally {
            try {
                socket.close()
            } catch (e: Exception) {
                Logger.error(logTag, "close udp ping socket err:", e)
            }
        }
        return result
    }

    /**
     * One request and reply on an already connected socket; a receive timeout, a send error or a
     * missing timestamp is logged and gives -1. Replies longer than the 64-byte buffer are cut,
     * and the parser reads only the first 12 bytes.
     */
    fun getUdpPingDuration(ds: DatagramSocket): Long {
        try {
            //send ping
            val (udpData, seq) = generatePingProtocol0()
            // Taken after the packet is built and just before send, so building time is not
            // counted.
            val sendTime = SystemClock.elapsedRealtime()
            ds.send(DatagramPacket(udpData, udpData.size))
            //receive udp
            val result = ByteArray(64)
            val packet = DatagramPacket(result, result.size)
            ds.receive(packet)
            val reply: ByteArray = packet.data.copyOfRange(packet.offset, packet.offset + packet.length)
            ArrayUtils.bytesToHex(reply)
            Logger.debug(logTag)
            return parseWgPingRespDuration(sendTime, seq, reply)
        } catch (e: Exception) {
            Logger.error(logTag, "WgPing socket failed", e)
        }
        return -1
    }

    /**
     * Writes one length-prefixed ping, reads one chunk back, skips the reply's 4-byte prefix and
     * parses the rest. For a 24-byte ping, the stream carries 28 bytes starting 18 00 00 00.
     */
    fun getTcpPingDuration(fromSource: BufferedSource, fromSink: BufferedSink):Long {
        try {
            //ping
            val (udpData, seq) = generatePingProtocol0()

            // 前4字节为小端序包长，其后为ping包
            var framedPing = ByteArray(udpData.size + 4)
            System.arraycopy(udpData, 0, framedPing, 4, udpData.size)

            val lengthByteBuffer = ByteBuffer.allocate(4).also { it.order(ByteOrder.LITTLE_ENDIAN) }
            lengthByteBuffer.putInt(udpData.size)
            var lengthBytes = lengthByteBuffer.array()
            System.arraycopy(lengthBytes, 0, framedPing, 0, lengthBytes.size)
            val sendTime = SystemClock.elapsedRealtime()
            fromSink.write(framedPing)
            fromSink.flush()
            //pong
            val pongBuffer = okio.Buffer()
            // Whatever a single read returns, up to 8192 bytes, is taken as the whole reply; fewer
            // than 4 bytes makes copyOfRange throw, which returns -1.
            fromSource.read(pongBuffer, 8192)
            Logger.debug(logTag)
            val pong = pongBuffer.readByteArray()
            ByteBuffer.wrap(pong.copyOfRange(0, 4)).order(ByteOrder.LITTLE_ENDIAN)
            return parseWgPingRespDuration(sendTime, seq, pong.copyOfRange(4, pong.size))
        } catch (e: Exception) {
            Logger.error(logTag, "Wg Tcp Ping failed", e)
            return -1
        }
    }

    fun getCurrentUsePingResult():List<VpnLocationBean>? {
        return currentUsePingResult;
    }

    fun setCurrentUsePingResult(beans:List<VpnLocationBean>?) {
        currentUsePingResult = beans;
    }

    // 除Auto外，没有任何已测试且延时不超过100ms的节点时返回true
    fun isAllNodePingSlow(beans: MutableList<VpnLocationBean>):Boolean {
        // For example, Auto plus A tested at 150 ms and B never tested gives true. A tested node
        // at exactly 100 ms gives false, because only delays above 100 count as slow.
        val max = 100;
        if (beans.isEmpty()) {
            return false
        }
        for (bean in beans) {
            if ("Auto" == bean.name) {
                continue
            }
            if (!bean.firstDot.hastest || bean.firstDot.delay > max) {
                continue
            } else {
                return false
            }
        }
        return true;
    }

    fun getPopUpFrequencyMillionSeconds():Long {
        // Converts hours to milliseconds; the default of 24 gives 86,400,000.
        return popUpFrequency * 3600 * 1000L
    }

    fun getNotifyEnable(): Boolean {
        return notifyEnable
    }

    fun setNotifyEnable(enable: Boolean) {
        notifyEnable = enable
    }

    fun getNotifyThresholdPercent():Int {
        return notifyThresholdPercent
    }

    fun setNotifyThresholdPercent(percent:Int) {
        this.notifyThresholdPercent = percent
    }

    fun getNotifyThreshold():Int {
        return notifyThreshold
    }

    fun setNotifyThreshold(threshold:Int) {
        this.notifyThreshold = threshold
    }

    fun getPopUpFrequency():Int {
        return popUpFrequency
    }

    fun setPopUpFrequency(freq:Int) {
        this.popUpFrequency = freq
    }

    fun setDelayStableEnable(enable:Boolean) {
        delayStableEnable = enable
    }

    fun getDelayStableEnable():Boolean {
        return delayStableEnable
    }

    fun setCacheEnable(enable:Boolean) {
        this.cacheEnable = enable
    }

    fun getCacheEnable():Boolean {
        return this.cacheEnable
    }

    fun setMWgPingSeq(seq:AtomicInteger) {
        // Replaces the counter shared by all packet builders, and later packets continue from the
        // new counter's value.
        mWgPingSeq = seq
    }

    fun getMInternalIp():String? {
        return mInternalIp
    }

    fun setMInternalIp(internalIp:String?) {
        mInternalIp = internalIp
    }





}
