/*
 * Handles two buttons on the unit-choice screen: actionType 0 goes back, and any other value
 * submits the unit. In select mode the submission needs a chosen unit's unitUnionId; in code mode
 * it needs the typed unit code. A unitSelectType that matches neither mode, or is null, does
 * nothing.
 */
package unnamed

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import com.bytedance.topgo.bean.UnitGroupBean
import com.bytedance.topgo.loginv2.activity.LoginChooseUnitActivity
import com.sanqihuyu.corplink.R

class UnitSelectClickListener(
    val activity: LoginChooseUnitActivity,
    val actionType: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (actionType) {
            0 -> {
                activity.onBackPressed()
            }

            else -> {
                if (UnitGroupBean.UNIT_SELECT_TYPE_SELECT == activity.unitGroup?.unitSelectType) {
                    // isNullOrEmpty covers both the case where no unit is selected and the case
                    // where the selected unit has a null or empty id.
                    if(activity.selectedUnit?.unitUnionId.isNullOrEmpty()){
                        ToastUtils.showToast(R.string.login_v2_select_unit_desc)
                        return
                    }

                    // let supplies submitUnit with a non-null id, because the check above does not
                    // smart-cast through the nullable chain.
                    activity.selectedUnit?.unitUnionId?.let {
                        activity.getViewModel().submitUnit(
                            UnitGroupBean.UNIT_SELECT_TYPE_SELECT,
                            it
                        )
                    }
                } else if (UnitGroupBean.UNIT_SELECT_TYPE_CODE == activity.unitGroup?.unitSelectType) {
                    val unitCode = (activity.binding.editUnitCode as EditText).text.toString()
                    // TextUtils.isEmpty rejects only null or zero-length text, so a code made only
                    // of spaces is still submitted.
                    if (TextUtils.isEmpty(unitCode)) {
                        ToastUtils.showToast(R.string.login_v2_input_unit_code_desc)
                        return
                    }
                    activity.getViewModel().submitUnit(UnitGroupBean.UNIT_SELECT_TYPE_CODE, unitCode)
                }
            }
        }
    }
}
