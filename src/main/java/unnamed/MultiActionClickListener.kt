package unnamed

import com.google.android.material.bottomsheet.BottomSheetDialog
import android.text.method.PasswordTransformationMethod
import android.view.Gravity
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Toast
import com.google.android.material.datepicker.m
import com.google.android.material.internal.NavigationMenuItemView
import com.google.android.material.navigation.NavigationBarItemView
import com.google.android.material.navigation.NavigationBarMenuView
import com.sanqihuyu.corplink.R
import kotlin.jvm.internal.Ref

/**
 * 按 action 分派的点击事件：
 *   action 0 - 点击外部时按 windowCloseOnTouchOutside 取消对话框
 *   action 1 - 清空输入框
 *   action 2 - 展开/收起下拉框
 *   action 3 - 关闭对话框
 *   action 4 - 在年份与日期视图之间切换
 *   action 5 - 底部导航项点击
 *   action 6 - 导航菜单项点击
 *   action 7 - 切换密码可见性
 *   其他 - 切换闪光灯
 */
class MultiActionClickListener(
    private val target: Any,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (action) {
            0 -> {
                val dialog = target as BottomSheetDialog
                // Nothing happens unless dialog.e is set and the dialog is showing.
                if (dialog.e && dialog.isShowing) {
                    // The theme attribute is read once and cached in dialog.f, and dialog.g marks
                    // it as read.
                    if (!dialog.g) {
                        val a = dialog.context.obtainStyledAttributes(
                            intArrayOf(android.R.attr.windowCloseOnTouchOutside)
                        )
                        // Defaults to true when the theme does not define the attribute.
                        dialog.f = a.getBoolean(0, true)
                        // The TypedArray must be recycled once it has been read.
                        a.recycle()
                        dialog.g = true
                    }
                    if (dialog.f) {
                        dialog.cancel()
                    }
                }
                return
            }
            1 -> {
                val textInputLayout = target as ClearableInput
                // Throws if the layout has no edit text.
                textInputLayout.layout.editText!!.text?.clear()
                textInputLayout.layout.k(
                    textInputLayout.layout.j0,
                    textInputLayout.layout.l0
                )
                return
            }
            2 -> {
                val cascadeHolder = target as AutoCompleteHolder
                AutoCompleteHolder.toggleDropDown(
                    cascadeHolder,
                    cascadeHolder.layout.editText as AutoCompleteTextView?
                )
                return
            }
            3 -> {
                val dialog = (target as Ref.ObjectRef<BottomSheetDialog?>).element
                dialog?.dismiss()
                return
            }
            4 -> {
                val datePickerGridView = target as m
                // Any mode other than YEAR or DAY leaves the view unchanged.
                if (datePickerGridView.f == gu0.YEAR) {
                    datePickerGridView.c(gu0.DAY)
                } else if (datePickerGridView.f == gu0.DAY) {
                    datePickerGridView.c(gu0.YEAR)
                }
                return
            }
            5 -> {
                val itemView = view as NavigationBarItemView
                val itemData = itemView.getItemData()
                val appCompatTextView = target as NavigationBarMenuView
                if (!appCompatTextView.s.performItemAction(
                        itemData, appCompatTextView.r, 0
                    )
                ) {
                    // The item is checked directly only when the menu did not handle the action.
                    itemData!!.setChecked(true)
                }
                return
            }
            6 -> {
                val menuViewHolder = view as NavigationMenuItemView
                val presenter = target as MenuListPresenter
                if (presenter.adapter != null) {
                    // Adapter updates are suspended around performItemAction and restored
                    // afterwards.
                    presenter.adapter.updateSuspended = true
                }
                val itemData = menuViewHolder.getItemData()
                val performItemAction = presenter.menu.performItemAction(
                    itemData, presenter, 0
                )
                var itemChecked = true
                // Only a checkable item whose action succeeded becomes checked and triggers
                // updateMenuView.
                if (itemData != null && itemData.isCheckable && performItemAction) {
                    presenter.adapter.setCheckedItem(itemData)
                } else {
                    itemChecked = false
                }
                if (presenter.adapter != null) {
                    presenter.adapter.updateSuspended = false
                }
                if (itemChecked) {
                    presenter.updateMenuView(false)
                }
                return
            }
            7 -> {
                val ibswGridView = target as PasswordToggleHolder
                val editText = ibswGridView.layout.editText ?: return
                // The cursor position is saved because changing the transformation method can
                // reset the selection.
                val selectionEnd = editText.selectionEnd
                if (PasswordToggleHolder.isVisible(ibswGridView)) {
                    editText.transformationMethod = null
                } else {
                    editText.transformationMethod = PasswordTransformationMethod.getInstance()
                }
                // A negative end means there is no selection, so nothing is restored.
                if (selectionEnd >= 0) {
                    editText.setSelection(selectionEnd)
                }
                ibswGridView.layout.k(
                    ibswGridView.layout.j0,
                    ibswGridView.layout.l0
                )
                return
            }
            else -> {
                val flashLightView = target as FlashlightHolder
                try {
                    // The torch is set to the opposite of isOn; isOn and the icon change only
                    // after the controller reports success.
                    val isSuccess = FlashController.instance.setTorch(!flashLightView.isOn)
                    // On failure the state and icon stay as they were, and a centered toast is
                    // shown.
                    if (!isSuccess) {
                        val toast = Toast.makeText(
                            flashLightView.context, "暂时无法开启闪光灯", Toast.LENGTH_SHORT
                        )
                        toast.setGravity(Gravity.CENTER, 0, 0)
                        toast.show()
                        return
                    }
                    if (flashLightView.isOn) {
                        flashLightView.imageView.setImageResource(R.drawable.flash_off)
                        flashLightView.isOn = false
                    } else {
                        flashLightView.imageView.setImageResource(R.drawable.flash_on)
                        flashLightView.isOn = true
                    }
                } catch (e: Exception) {
                    // A failure from the controller is printed, and the state and icon stay
                    // unchanged.
                    e.printStackTrace()
                }
                return
            }
        }
    }
}
