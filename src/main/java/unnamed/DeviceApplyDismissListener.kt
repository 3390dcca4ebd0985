package unnamed

import android.content.DialogInterface
import com.bytedance.topgo.bean.DeviceTicketSettingBean
import com.bytedance.topgo.fragment.HomeFragment

/** When the device registration dialog closes, the request stays on the page as a notice. */
class DeviceApplyDismissListener(val fragment: HomeFragment, val data: DeviceTicketSettingBean) :
    DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        fragment.addDeviceApplyNotify(data)
    }
}
