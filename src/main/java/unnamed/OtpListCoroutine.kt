/*
 * Returns a fresh ArrayList holding the items of the current AppState.
 */
package unnamed

import com.bytedance.topgo.bean.OTPBean

internal fun loadOtpList(): ArrayList<OTPBean> {
    val state = AppState.current()
    val list = ArrayList<OTPBean>()
    list.addAll(state.items)
    return list
}
