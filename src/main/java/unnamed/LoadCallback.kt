package unnamed

import android.os.Handler
import android.os.Looper
import com.bytedance.topgo.network.BaseResponse
import com.bytedance.topgo.network.error.ActionError
import retrofit2.Call
import retrofit2.Response

/**
 * A view model's handling of one request: loadSuccess hears a code-0 answer, loadFail the error
 * (a non-zero code as an ActionError), both on the main thread.
 */
abstract class LoadCallback(val owner: BaseViewModel) {
    abstract fun loadSuccess(body: Any?)

    abstract fun loadFail(e: Throwable)

    /** Sends call; with envelope loadSuccess hears the whole answer, otherwise its data. */
    fun <T> send(call: Call<BaseResponse<T>>, envelope: Boolean) {
        val main = Handler(Looper.getMainLooper())
        call.enqueue(object : retrofit2.Callback<BaseResponse<T>> {
            override fun onResponse(call: Call<BaseResponse<T>>, response: Response<BaseResponse<T>>) {
                val body = response.body()
                when {
                    body == null -> onFailure(call, ActionError(response.code(), response.message(), null))
                    body.code == 0 -> main.post { loadSuccess(if (envelope) body else body.data) }
                    else -> onFailure(call, ActionError(body.code, body.message, body.action, body.logoutReason))
                }
            }

            override fun onFailure(call: Call<BaseResponse<T>>, t: Throwable) {
                main.post { loadFail(t) }
            }
        })
    }
}
