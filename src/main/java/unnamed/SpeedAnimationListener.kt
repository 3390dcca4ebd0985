package unnamed

import android.view.animation.Animation
import com.bytedance.topgo.fragment.HomeFragment

/** Each one-second slide of the speed chart starts the next while the VPN is connected. */
class SpeedAnimationListener(val fragment: HomeFragment) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {
        fragment.isSpeedAnimating = true
    }

    override fun onAnimationEnd(animation: Animation) {
        fragment.isSpeedAnimating = false
        if (fragment.isVpnConnected && fragment.isAdded) {
            fragment.updateSpeedChart()
        }
    }

    override fun onAnimationRepeat(animation: Animation) {
    }
}
