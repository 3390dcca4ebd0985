/*
 * Handles either dialog dismissal or flashlight toggling, and the untyped target is read as a
 * different type for each. Only action 3 dismisses; every other value casts target to
 * FlashlightHolder and fails on click if it is not one.
 */
package unnamed

import com.google.android.material.bottomsheet.BottomSheetDialog
import android.text.method.PasswordTransformationMethod
import android.view.Gravity
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Toast
import com.google.android.material.internal.NavigationMenuItemView
import com.google.android.material.navigation.NavigationBarItemView
import com.google.android.material.navigation.NavigationBarMenuView
import com.sanqihuyu.corplink.R
import kotlin.jvm.internal.Ref

/**
 * 按 action 分派的点击事件：
 *   action 3 - 关闭对话框
 *   其他 - 切换闪光灯
 */
class MultiActionClickListener(
    private val target: Any,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (action) {
            3 -> {
                val dialog = (target as Ref.ObjectRef<BottomSheetDialog?>).element
                dialog?.dismiss()
                return
            }
            else -> {
                val flashLightView = target as FlashlightHolder
                try {
                    // Requests the opposite of the recorded state; for example, isOn false asks
                    // for the torch to turn on.
                    val isSuccess = CameraManager.instance.setTorch(!flashLightView.isOn)
                    // On failure a centered short toast is shown, and isOn and the icon stay
                    // unchanged.
                    if (!isSuccess) {
                        val toast = Toast.makeText(
                            flashLightView.context, "暂时无法开启闪光灯", Toast.LENGTH_SHORT
                        )
                        toast.setGravity(Gravity.CENTER, 0, 0)
                        toast.show()
                        return
                    }
                    // State and icon are flipped only after a successful switch, which keeps isOn
                    // in line with the torch.
                    if (flashLightView.isOn) {
                        flashLightView.imageView.setImageResource(R.drawable.flash_off)
                        flashLightView.isOn = false
                    } else {
                        flashLightView.imageView.setImageResource(R.drawable.flash_on)
                        flashLightView.isOn = true
                    }
                } catch (e: Exception) {
                    // Exceptions thrown during the switch are printed and swallowed, leaving isOn
                    // as it was.
                    e.printStackTrace()
                }
                return
            }
        }
    }
}
