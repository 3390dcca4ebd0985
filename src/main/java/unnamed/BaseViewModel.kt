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

/**
 * Base of the app's view models: string lookup and the common handling of a failed request.
 */
open class BaseViewModel(application: Application) : AndroidViewModel(application) {

    fun getResourceString(id: Int): String = getApplication<Application>().getString(id)

    /**
     * Logs the failure; with showToast the given message (or the error's own) is shown as a toast.
     */
    fun handleNetworkError(e: Throwable, message: String? = null, showToast: Boolean = true) {
        Logger.error("BaseViewModel", "request failed", e)
        if (!showToast) return
        val text = message ?: e.message ?: return
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(getApplication(), text, Toast.LENGTH_SHORT).show()
        }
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
