package unnamed

import android.view.View
import android.widget.CompoundButton
import com.bytedance.topgo.activity.MainActivity
import com.bytedance.topgo.fragment.HomeFragment

/**
 * The home VPN switch: on connects, off disconnects; a progress bar shows until the VPN answers
 * (HomeFragment.resetVpnSwitch hides it).
 */
class SwitchListener(val fragment: HomeFragment) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val activity = fragment.activity as? MainActivity ?: return
        val binding = fragment.mVpnCardBinding
        (if (isChecked) binding.pbRight else binding.pbLeft).visibility = View.VISIBLE
        if (isChecked) activity.connectVpn() else activity.disConnectVpn()
    }
}
