/*
 * Keeps one notification channel, built on first use, inside one lazily created shared instance.
 */
package unnamed

import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import androidx.annotation.RequiresApi

// The notification channel of the VPN's notices (kick-out and the like).
class NotificationChannelHolder private constructor() {
    /**
     * NotificationChannel exists only from Android O, so callers must check the version first, as
     * NotificationHelper does.
     */
    @get:RequiresApi(Build.VERSION_CODES.O)
    val channel: NotificationChannel by lazy {
        NotificationChannel("vpn_notice", "VPN", NotificationManager.IMPORTANCE_DEFAULT)
    }

    companion object {
        @JvmStatic
        val instance: NotificationChannelHolder by lazy { NotificationChannelHolder() }
    }
}
