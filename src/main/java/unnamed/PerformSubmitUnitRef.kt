/*
 * When given a non-null unit, saves it as JSON under "selected_unit", sets "need_select_unit" to
 * false, navigates on from the activity and then finishes it. A null unit does nothing.
 */
package unnamed

import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.bean.UnitDetailBean
import com.bytedance.topgo.loginv2.activity.LoginChooseUnitActivity

class PerformSubmitUnitRef(private val receiver: LoginChooseUnitActivity) : (UnitDetailBean?) -> Unit {
    override fun invoke(unit: UnitDetailBean?) {
        if (unit != null) {
            val components = AppComponents.getInstance()
            val unitJson = TopGoApplication.getGson().toJson(unit)
            components.putString("selected_unit", unitJson)
            AppComponents.getInstance()
            PreferenceStore.get(4, "Global").putBoolean("need_select_unit", false)
            PageNavigator.navigate(receiver, 2, false)
            receiver.finish()
        }
    }
}
