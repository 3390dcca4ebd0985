/*
 * One instance, built when the companion object is initialised, reads TopGoApplication.appContext
 * on each getContext call.
 */
package unnamed

import android.content.Context
import com.bytedance.topgo.TopGoApplication

// Hands out the application context.
class AppContextProvider private constructor() {
    fun getContext(): Context = TopGoApplication.appContext

    companion object {
        private val instance = AppContextProvider()

        @JvmStatic
        fun getInstance(): AppContextProvider = instance
    }
}
