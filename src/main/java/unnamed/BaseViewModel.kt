package unnamed

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel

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
}
