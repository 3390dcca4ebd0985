package unnamed

import android.view.View
import com.sanqihuyu.corplink.R

/**
 * The cast room picker's buttons, by kind. 0: OK hands the marked room to selectListener and
 * closes (without a marked room it asks for one). 1: close.
 */
class ClickHandler(val dialog: CastChooseRoomDialog, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (kind == 0) {
            val room = dialog.roomAdapter?.selectedRoom
            if (room == null) {
                ToastUtils.showToast(R.string.cast_choose_room_first)
                return
            }
            dialog.selectListener?.onResult(room)
        }
        dialog.dismiss()
    }
}
