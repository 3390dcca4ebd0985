package unnamed

import android.content.Context
import android.widget.ImageView

/** The scanner's flash button and its state, toggled by MultiActionClickListener's flash kind. */
interface FlashlightHolder {
    var isOn: Boolean
    val context: Context
    val imageView: ImageView
}
