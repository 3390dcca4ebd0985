/*
 * Builds and posts a notification with the app's icon, the app name as title and the given text as
 * body. On Android O and later, the holder's channel is registered on every call before the post
 * and set on the builder. A post the system refuses with a SecurityException is logged instead of
 * thrown.
 */
package unnamed

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.bytedance.topgo.TopGoApplication
import com.sanqihuyu.corplink.R

/** Posts the app's notifications on its one channel. */
object NotificationHelper {
    @JvmStatic
    fun notify(id: Int, content: NotificationContent) {
        val context = TopGoApplication.appContext
        val channel = NotificationChannelHolder.instance
        val builder = NotificationCompat.Builder(context)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .createNotificationChannel(channel.channel)
            builder.setChannelId(channel.channel.id)
        }
        builder.setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(content.text)
            .setAutoCancel(true)
        try {
            // Posting again with the same id replaces the notification already shown.
            NotificationManagerCompat.from(context).notify(id, builder.build())
        } catch (e: SecurityException) {
            Logger.error("NotificationHelper", "notification not allowed", e)
        }
    }
}
