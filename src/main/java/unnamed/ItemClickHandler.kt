package unnamed

import com.bytedance.topgo.bean.CastBuildingBean

/**
 * Item clicks of the cast room picker's lists, by kind. 0: a building (its position in the shown
 * list): its rooms are shown. 1: a room (the room adapter marks it; OK takes it).
 */
class ItemClickHandler(val dialog: CastChooseRoomDialog, val kind: Int) : Callback {
    override fun onResult(result: Any?) {
        when (kind) {
            0 -> {
                val building = dialog.buildings[result as Int] as CastBuildingBean
                dialog.roomAdapter?.updateData(building.children)
            }
            else -> Logger.info(dialog.tag, "room chosen: $result")
        }
    }
}
