/*
 * Touch listener whose behaviour is picked by kind: 0 controls parent interception for a list, any
 * other value forwards touches to a gesture detector.
 */
package unnamed

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.Checkable
import androidx.recyclerview.widget.RecyclerView

class TouchInterceptListener(@JvmField val target: Any, @JvmField val kind: Int) :
    View.OnTouchListener {
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean = when (kind) {
        0 -> {
            val it = target as RecyclerListBinding
            val recyclerView = it.recyclerView as RecyclerView
            // Parents may intercept touches only while the list is scrolled to the top
            if (!recyclerView.canScrollVertically(-1)) {
                recyclerView.requestDisallowInterceptTouchEvent(false)
            } else {
                recyclerView.requestDisallowInterceptTouchEvent(true)
            }
            // Returning false leaves the event unconsumed, so the list still scrolls normally.
            false
        }

        else -> {
            // The touched view must be Checkable; while it is unchecked the event is not consumed
            // and the detector sees nothing.
            if ((view as Checkable).isChecked) {
                (target as GestureDetector).onTouchEvent(motionEvent)
            } else {
                false
            }
        }
    }
}
