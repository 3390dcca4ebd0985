package unnamed

import android.content.Context
import com.bumptech.glide.Glide

/** Kind 0: frees Glide's memory cache after an image thread ran out of memory. */
class OutOfMemoryTask(private val context: Context, private val kind: Int) : Runnable {
    override fun run() {
        Glide.get(context).clearMemory()
    }
}
