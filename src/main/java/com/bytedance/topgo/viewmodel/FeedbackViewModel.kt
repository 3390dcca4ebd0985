/*
 * sendFeedback runs on viewModelScope and builds and sends the request on the IO dispatcher with a
 * blocking execute(). It then publishes one BaseResponse per call on the main thread.
 */
package com.bytedance.topgo.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bytedance.topgo.network.BaseResponse
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.BaseViewModel
import unnamed.Logger
import unnamed.PrepareLogFileCoroutine
import unnamed.SettingsApi
import java.io.File

/** Sends the user's feedback, with the app's logs zipped (PrepareLogFileCoroutine) when asked. */
class FeedbackViewModel(application: Application) : BaseViewModel(application) {
    /** The server's answer to the last feedback, whatever its code; code -1 when none came. */
    val feedbackResponse = MutableLiveData<BaseResponse<*>>()

    fun sendFeedback(content: String, withLogs: Boolean) {
        viewModelScope.launch {
            feedbackResponse.value = withContext(Dispatchers.IO) {
                val zip = Ref.ObjectRef<String?>()
                // The file part is attached only when withLogs is true and zipping succeeded;
                // otherwise part stays null and the text is sent alone.
                val file = if (withLogs && PrepareLogFileCoroutine(zip)) File(zip.element!!) else null
                val part = file?.let { MultipartBody.Part.createFormData("file", it.name, it.asRequestBody("application/zip".toMediaType())) }
                try {
                    val response = SettingsApi.get().feedback(content.toRequestBody("text/plain".toMediaType()), part).execute()
                    // When there is no parsed body, for example on an HTTP 500, the status code
                    // and message become the response, so observers still get a result.
                    response.body() ?: BaseResponse<Any>(response.code(), response.message())
                } catch (e: Exception) {
                    Logger.error("FeedbackViewModel", "feedback failed", e)
                    BaseResponse<Any>(-1, e.message)
                } finally {
                    // Runs after success or exception, so the zip is deleted after the send either
                    // way.
                    file?.delete()
                }
            }
        }
    }
}
