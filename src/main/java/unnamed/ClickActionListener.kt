/*
 * Packs four unrelated click behaviours into one listener, and each action reads the three untyped
 * slots as different types. The casts happen only at click time, so a slot of the wrong type
 * throws ClassCastException on the click rather than at construction. Two of the branches finish
 * by dismissing a dialog after passing a value on.
 */
package unnamed

import com.google.android.material.bottomsheet.BottomSheetDialog
import android.app.Dialog
import android.view.View
import android.widget.CheckBox
import androidx.appcompat.widget.AppCompatTextView
import com.bytedance.topgo.activity.adapter.HomeAppGroupAdapter
import com.bytedance.topgo.activity.adapter.HomeFeatAdapter
import com.bytedance.topgo.activity.adapter.VpnExportAdapter
import com.bytedance.topgo.bean.AppGroupBean
import com.bytedance.topgo.bean.GuestWifiRecordBean
import com.bytedance.topgo.fragment.HomeFragment
import com.bytedance.topgo.fragment.VpnSettingFragment
import com.sanqihuyu.corplink.R
import kotlin.jvm.internal.Ref

/**
 * 按 action 分派的点击事件：
 *
 * action 0 - 应用分组项点击：
 *   first = AppGroupBean, second = HomeAppGroupViewHolder, third = HomeFeatAdapter
 *
 * action 1 - 复制访客 WiFi 账号密码：
 *   first = GuestWifiCardHolder, second = HomeFragment, third = GuestWifiRecordBean
 *
 * action 2 - 将复选框状态交给回调并关闭对话框：
 *   first = ValueConsumer, second = CheckBoxHolder, third = Dialog
 *
 * 其他 - 应用所选出口并关闭对话框：
 *   first = VpnSettingFragment, second = VpnExportAdapter, third = Ref.ObjectRef
 */
class ClickActionListener(
    private val action: Int,
    private val first: Any,
    private val second: Any,
    private val third: Any
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                HomeAppGroupAdapter.HomeAppGroupViewHolder.onGroupClick(
                    first as AppGroupBean,
                    second as HomeAppGroupAdapter.HomeAppGroupViewHolder,
                    third as HomeFeatAdapter,
                    view
                )
                return
            }
            1 -> {
                // The Wi-Fi name is taken from the text currently shown in the card, while account
                // and password come from the record.
                val accountText = (first as LayoutGuestCardBinding).tvWifiName.text
                val guestWifiRecord = third as GuestWifiRecordBean
                val fragment = second as HomeFragment
                // The three values are formatted into one resource string and copied together,
                // then a toast confirms the copy.
                ClipboardUtils.copy(
                    fragment.getString(
                        R.string.guest_wifi_account_pwd_text,
                        accountText,
                        guestWifiRecord.account,
                        guestWifiRecord.password
                    )
                )
                ToastUtils.showToast(0, fragment.getString(R.string.guest_wifi_account_pwd_copy_success))
                return
            }
            2 -> {
                // The checkbox state is read and handed to the consumer before the dialog is
                // dismissed, so the consumer sees the value at click time.
                val isChecked = ((second as CheckBoxHolder).checkBox as CheckBox).isChecked
                (first as ValueConsumer<Boolean>).accept(isChecked)
                (third as Dialog).dismiss()
                return
            }
            else -> {
                val currentExport = (second as VpnExportAdapter).currentExport
                val fragment = first as VpnSettingFragment
                // The export is stored on the fragment first; both node adapters are then
                // refreshed with it, and each one is skipped when that adapter is null.
                fragment.selectedExport = currentExport
                var nodeAdapter = fragment.splitNodeAdapter
                if (nodeAdapter != null) {
                    nodeAdapter.updateVpnExport(currentExport, shouldRefresh = true)
                }
                nodeAdapter = fragment.fullNodeAdapter
                if (nodeAdapter != null) {
                    nodeAdapter.updateVpnExport(fragment.selectedExport, shouldRefresh = true)
                }
                // The dialog is read from the shared reference at click time, so a dialog stored
                // there after this listener was made is still dismissed; an empty reference is
                // skipped.
                val dialog = (third as Ref.ObjectRef<BottomSheetDialog?>).element
                dialog?.dismiss()
                return
            }
        }
    }
}
