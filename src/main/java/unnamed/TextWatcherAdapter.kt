package unnamed

import android.text.Editable
import android.text.TextWatcher
import com.bytedance.topgo.bean.CastBuildingBean
import com.bytedance.topgo.bean.CastRoomBean
import com.bytedance.topgo.fragment.OTPVerifyDialogFragment

/**
 * Text changes of an input field, by kind. 0: the cast room picker's search: the buildings whose
 * name holds the text (with all their rooms), else those of their rooms whose full name holds it
 * (case ignored); an empty text shows them all. 7: the OTP verify dialog's code field: its
 * confirm button is enabled while the field holds a code (submitCode disables it while a check
 * runs).
 */
class TextWatcherAdapter(val target: Any, val kind: Int) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (kind == 0) {
            val dialog = target as CastChooseRoomDialog
            val text = s?.toString()?.trim().orEmpty()
            val shown = ArrayList<CastBuildingBean>()
            for (item in dialog.buildingList) {
                val building = item as CastBuildingBean
                if (building.buildingStr.contains(text, true)) {
                    shown.add(building)
                    continue
                }
                val rooms = building.children.filterTo(ArrayList<CastRoomBean>()) { it.fullNameStr.contains(text, true) }
                if (rooms.isNotEmpty()) {
                    shown.add(CastBuildingBean().apply { buildingStr = building.buildingStr; children = rooms })
                }
            }
            dialog.setBuildings(shown)
        } else if (kind == 7) {
            (target as OTPVerifyDialogFragment).binding.btnPositive.isEnabled = !s.isNullOrEmpty()
        }
    }
}
