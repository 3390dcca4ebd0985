/*
 * Uploads the zip whose path the reference holds and turns the outcome into an
 * UploadLogResultBean, with code 0 on success and 1 otherwise. Thrown errors are logged and
 * reported with their text.
 */
package unnamed

import com.bytedance.topgo.bean.UploadLogResultBean
import kotlin.jvm.internal.Ref
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Response

internal suspend fun UploadLogCoroutine(
    tmpZipLogFile: Ref.ObjectRef<String?>,
    taskId: String,
    url: String
): UploadLogResultBean {
    return try {
        val filePath = tmpZipLogFile.element
        val response: Response? = if (filePath != null) {
            val mediaType = "multipart/form-data".toMediaTypeOrNull()
            UploadClient.upload(mediaType, url, filePath)
        } else {
            // With no path the response is null, which falls to the failure branch; body?.string()
            // is then null, and toString() yields the text "null".
            null
        }
        response.use {
            if (response != null && response.isSuccessful) {
                UploadLogResultBean(0, "", taskId)
            } else {
                val body = response?.body
                UploadLogResultBean(1, body?.string().toString(), taskId)
            }
        }
    } catch (e: Throwable) {
        Logger.error("LogCollectManager", "uploadLog failed", e)
        UploadLogResultBean(1, e.toString(), taskId)
    }
}
