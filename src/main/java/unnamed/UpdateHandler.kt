package unnamed

import androidx.lifecycle.Observer

/**
 * A live data observer that hands values on to a callback. Kind 1 hands on only non-null values
 * (a consumed result is cleared to null and must not be handled again).
 */
class UpdateHandler(val kind: Int, val callback: (Any?) -> Unit) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        if (kind == 1 && value == null) return
        callback(value)
    }
}
