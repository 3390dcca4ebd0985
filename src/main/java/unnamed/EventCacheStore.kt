/*
 * Buffers events in a bounded in-memory queue, appends them to a per-process log file on one
 * background thread, and uploads ready files as JSON batches. offerEvent feeds the queue and
 * writeCache drains it for as long as the process runs; each write increments a shared counter,
 * and reaching the count threshold launches LogCleanupCoroutine. Ready files are named ".up",
 * become ".uping" while being sent, and are renamed back to ".up" if the send fails. The scan
 * takes both suffixes, so a file left as ".uping" by an interrupted run is picked up again.
 * lastUploadTime and eventCount are shared between the writer thread and the upload coroutine, and
 * shouldUpload reads both.
 */
package unnamed

import android.text.TextUtils
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.network.BaseResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.EOFException
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object EventCacheStore {
    /**
     * Built on first use, so no upload client exists until uploadPendingFiles sends a batch.
     */
    private val uploadService by lazy {
        UploadServiceFactory()
    }

    /**
     * Seconds. scheduleUpload and shouldUpload both multiply it by 1000, so 300 gives 300000 ms.
     */
    private var uploadIntervalSec = 300
    private var uploadCountThreshold = 50
    /**
     * Epoch millis of the last file read for upload. It is 0 until then, so the time rule in
     * shouldUpload holds for the first non-empty file.
     */
    private var lastUploadTime: Long = 0
    /**
     * Holds at most 1000 pending events. offerEvent drops any event beyond that until writeCache
     * takes some.
     */
    private val eventQueue = ArrayBlockingQueue<Any>(1000)
    /**
     * A single thread, so events are drained and appended in order and never concurrently.
     */
    private val uploadExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Counts events written since the last file was read for upload; uploadPendingFiles resets it
     * to 0.
     */
    private val eventCount = AtomicInteger(0)

    /** Upload interval in seconds, from the APM availability config. */
    var reportInterval: Int
        get() = uploadIntervalSec
        set(value) {
            uploadIntervalSec = value
        }

    /** Event count that triggers an upload, from the APM availability config. */
    var maxReport: Int
        get() = uploadCountThreshold
        set(value) {
            uploadCountThreshold = value
        }

    /** The store's own thread: writeCache runs on it. */
    val executor: ExecutorService
        get() = uploadExecutor

    /**
     * Writes each queued event as one line of JSON to this process's log file ("logs" or
     * "logs_vpn" in the log directory), in the two-byte chars readEventsAsJson reads, and counts
     * it. Blocks on the queue, so it runs on executor for the life of the process.
     */
    fun writeCache() {
        // The main and secondary processes write to different file names, inside directories that
        // getLogDir also separates by process.
        val name = if (TopGoApplication.getInstance().isMainProcess) "logs" else "logs_vpn"
        while (true) {
            val event = try {
                // take blocks until an event arrives. An interrupt is the only way out of the
                // loop.
                eventQueue.take()
            } catch (e: InterruptedException) {
                return
            }
            try {
                // The file is reopened for each event and closed by use, so after markUploaded
                // renames it, the next write starts a new file.
                RandomAccessFile(File(getLogDir(), name), "rw").use { raf ->
                    raf.seek(raf.length())
                    // writeChars stores every char as two bytes, which is why readEventsAsJson
                    // reads with readChar.
                    raf.writeChars(event.toString() + "\n")
                }
                // Reaching the count limit starts a round at once, before the interval's next one.
                if (eventCount.incrementAndGet() == uploadCountThreshold) {
                    // Launched in AppScope rather than run inline, so the writer loop keeps
                    // draining the queue.
                    AppScope.launch(Dispatchers.IO) { LogCleanupCoroutine().run() }
                }
            } catch (e: IOException) {
                Logger.error("ApmEventCacheStore", "write event error", e)
            }
        }
    }

    /** Hands an event to writeCache (dropped when the queue is full). */
    fun offerEvent(event: Any) {
        // offer never blocks, so callers are not held up when the queue is full.
        eventQueue.offer(event)
    }

    /** Starts the upload rounds (each round schedules the next). */
    fun startReport() {
        scheduleUpload()
    }

    /**
     * 日志缓存目录
     */
    fun getLogDir(): File {
        val isMainProcess = TopGoApplication.getInstance().isMainProcess
        val resultDir = File(
            TopGoApplication.getInstance().getFilesDir(),
            if (isMainProcess) "log_need_upload" else "log_need_upload_vpn"
        )
        if (!resultDir.exists()) {
            // The result of mkdirs is not checked; callers get the File either way.
            resultDir.mkdirs()
        }
        return resultDir
    }

    /**
     * 通过重命名标记文件为需要上传状态
     */
    fun markUploaded(file: File) {
        // The new name is the current millis plus ".up" in the same directory, which is what
        // uploadPendingFiles scans for. The rename result is ignored.
        val targetFile = File(file.parentFile, System.currentTimeMillis().toString() + ".up")
        file.renameTo(targetFile)
    }

    /**
     * 上传策略：如果距离上次上传时间超过上传间隔，或者事件数量达到阈值，或者文件大小超过10KB时，触发上传
     */
    fun shouldUpload(file: File): Boolean {
        // The time rule also needs a non-empty file: an empty file never passes it, however long
        // ago the last upload was.
        val timeCondition = System.currentTimeMillis() - lastUploadTime >= uploadIntervalSec * 1000L && file.length() > 0

        // 检查事件数量是否达到阈值
        val countCondition = eventCount.get() >= uploadCountThreshold

        // 大小检查（10KB）
        val sizeCondition = file.length() > 10 * 1024

        // Any one condition is enough. The size check counts bytes, and each char is two bytes, so
        // 10240 bytes is about 5120 chars.
        return timeCondition || sizeCondition || countCondition
    }

    @Throws(IOException::class, JSONException::class)
    fun readEventsAsJson(file: File): String {
        val raf = RandomAccessFile(file, "r")
        raf.seek(0)
        var buffer = ""
        val stringBuilder = StringBuilder(buffer)
        try {
            while (true) {
                // Reads until EOFException, which is the normal end of input here. The finally
                // block closes the file either way.
                stringBuilder.append(raf.readChar())
            }
        } catch (e: EOFException) {
            buffer = stringBuilder.toString()
        } finally {
            raf.close()
        }
        // Each non-empty line is one JSON object; a malformed (cut off) line is left out.
        val split = buffer.split("\n").toTypedArray()
        val eventArray = JSONArray()
        for (i in split.indices) {
            if (!TextUtils.isEmpty(split[i])) {
                try {
                    val jo = JSONObject(split[i])
                    eventArray.put(jo)
                } catch (e: JSONException) {
                    Logger.error("ApmEventCacheStore", "malformed event line", e)
                }
            }
        }
        // Re-serialised into a single JSON array text: two good lines give "[{...},{...}]", and an
        // empty file gives "[]".
        buffer = eventArray.toString()
        return buffer
    }

    /**
     * 事件上传调度
     */
    fun scheduleUpload() {
        // One round starts at once, before the delayed task is posted.
        AppScope.launch(Dispatchers.IO) { LogCleanupCoroutine().run() }
        // With an interval of 0 or less nothing is posted, so only the immediate round runs.
        if (uploadIntervalSec > 0) {
            ThreadUtils.postDelayed(SpaDetectTask(1), uploadIntervalSec * 1000L)
        }
    }

    /**
     * 扫描当前存储的log文件并尝试上传
     */
    suspend fun uploadPendingFiles() {
        val pendingFiles = getLogDir().listFiles()
        val uploadList = ArrayList<File>()
        if (pendingFiles != null) {
            for (file in pendingFiles) {
                val path = file.absolutePath
                if (path.endsWith(".up") || path.endsWith(".uping")) {
                    uploadList.add(file)
                }
            }
        }
        for (file in uploadList) {
            var uploadingFile = file
            if (!uploadingFile.absolutePath.endsWith(".uping")) {
                // Appending "ing" turns "x.up" into "x.uping", which marks the file as in flight.
                val targetFile = File(uploadingFile.absolutePath + "ing")
                uploadingFile.renameTo(targetFile)
                uploadingFile = targetFile
            }
            try {
                val readEventsAsJson = readEventsAsJson(uploadingFile)
                // Set once the file is read, before the request is sent.
                lastUploadTime = System.currentTimeMillis()

                // 重置累积事件计数
                eventCount.set(0)

                // 构建请求体
                val requestBody = JSONObject()
                // 将事件数据转换为JSONArray添加到events字段
                requestBody.put("events", JSONArray(readEventsAsJson))

                Logger.debug("ApmEventCacheStore", "report event = $requestBody")
                val body = requestBody.toString().toRequestBody(
                    "application/json; charset=utf-8".toMediaTypeOrNull()
                )
                val uploadResponse: BaseResponse<*> = uploadService.upload(body)
                // A non-zero code becomes an exception, so it takes the same rename-back path as
                // network errors.
                if (uploadResponse.code != 0) throw IOException("upload refused, code=${uploadResponse.code}")
                // Only a file whose upload returned code 0 is deleted.
                uploadingFile.delete()
            } catch (e: Exception) {
                // 上传失败，等待下次
                Logger.error("ApmEventCacheStore", "report event error", e)
                val path = uploadingFile.absolutePath
                // Dropping the last three chars undoes the "ing" suffix, so "x.uping" becomes
                // "x.up" for the next scan.
                val targetFile = File(path.substring(0, path.length - 3))
                uploadingFile.renameTo(targetFile)
            }
        }
    }
}
