/*
 * Truncates milliseconds to whole seconds and splits them; 3725000 ms gives "01:02:05".
 */
package unnamed

// Durations as "HH:MM:SS".
object TimeFormatUtils {
    @JvmStatic
    fun formatDuration(millis: Long): String {
        val seconds = millis / 1000
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
    }
}
