package unnamed

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bytedance.topgo.network.BaseResponse
import com.bytedance.topgo.network.error.ActionError
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Response

/**
 * Base of the app's view models: string lookup and the common handling of a failed request.
 */
open class BaseViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * A forced sign-out the server answered, as (scene, reason): the screen that built this view
     * model (ActivityViewModelFactory) shows its logout dialog through ActivityCallbackHandler.
     */
    val logoutTips = MutableLiveData<Pair<String, String>>()
    /** The screen's loading dialog: true shows it, false hides it (ActivityCallbackHandler). */
    val loadingState = MutableLiveData<Boolean>()

    fun getResourceString(id: Int): String = getApplication<Application>().getString(id)

    /**
     * Logs the failure; an answer with a logout reason goes to logoutTips instead of a toast; with showToast the given message (or the error's own) is shown as a toast.
     */
    open fun handleNetworkError(e: Throwable, message: String? = null, showToast: Boolean = true) {
        Logger.error("BaseViewModel", "request failed", e)
        val logoutReason = (e as? ActionError)?.logoutReason
        if (logoutReason != null) {
            val tips = Pair(logoutReason.scene ?: "", logoutReason.reason ?: e.message ?: "")
            Handler(Looper.getMainLooper()).post { logoutTips.value = tips }
            return
        }
        if (!showToast) return
        val text = message ?: e.message ?: return
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(getApplication(), text, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Sends a request of the app's client. Code 0 hands the data to onData on the main thread; a
     * non-zero code becomes an ActionError, which goes with any failure to handleNetworkError
     * (toast only with showToast) and then to onError on the main thread.
     */
    @JvmOverloads
    fun <T> request(
        call: Call<BaseResponse<T>>,
        onData: ValueConsumer<T?>,
        onError: ValueConsumer<Throwable>? = null,
        showToast: Boolean = false
    ) {
        val main = Handler(Looper.getMainLooper())
        call.enqueue(object : retrofit2.Callback<BaseResponse<T>> {
            override fun onResponse(call: Call<BaseResponse<T>>, response: Response<BaseResponse<T>>) {
                val body = response.body()
                if (body != null && body.code == 0) {
                    main.post { onData.accept(body.data) }
                    return
                }
                val error = if (body != null) {
                    ActionError(body.code, body.message, body.action, body.logoutReason)
                } else {
                    ActionError(response.code(), response.message(), null)
                }
                onFailure(call, error)
            }

            override fun onFailure(call: Call<BaseResponse<T>>, t: Throwable) {
                handleNetworkError(t, null, showToast)
                if (onError != null) main.post { onError.accept(t) }
            }
        })
    }

    /**
     * Runs the request in the view model's scope: data of a code-0 answer goes to the live data;
     * another code (as an ActionError) or a thrown error goes to onError and handleNetworkError.
     */
    fun <T> launch(request: suspend () -> BaseResponse<T>, liveData: MutableLiveData<T>, onError: ((Throwable) -> Unit)?) {
        viewModelScope.launch {
            try {
                val response = request()
                if (response.code == 0) {
                    liveData.value = response.data
                } else {
                    val error = ActionError(response.code, response.message, response.action)
                    onError?.invoke(error)
                    handleNetworkError(error, null, false)
                }
            } catch (e: Exception) {
                onError?.invoke(e)
                handleNetworkError(e, null, false)
            }
        }
    }
}
