/*
 * Walks the OTP list in its current order and records the indices of the default and the
 * needs-verification account in the layout's key-value store. It also writes each account's
 * position into the odr column of the accounts table.
 */
package unnamed

import android.content.ContentValues
import com.bytedance.topgo.bean.OTPBean
import com.bytedance.topgo.widget.HomeOtpLayout
import java.util.Objects
import kotlinx.coroutines.CoroutineScope

// Persists the current order of the OTP accounts.
class OtpOrderSaver(private val layout: HomeOtpLayout) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val size = layout.otpList.size
        for (i in 0 until size) {
            val bean = layout.otpList[i] as OTPBean
            // If several beans carry a flag, the last one's index wins, since each match
            // overwrites the same key.
            if (bean.isDefault) {
                val otpSp = layout.mOtpSp
                otpSp.kv.encode(otpSp.defaultIndexKey, i)
            }
            if (bean.isNeedVerify) {
                val otpSp = layout.mOtpSp
                otpSp.kv.encode(otpSp.verifyIndexKey, i)
            }
            val database = AppState.getOtpDb()
            val id = bean.id
            val values = ContentValues()
            values.put("_id", id)
            values.put("odr", i)
            val where = StringUtils.concat(id, "_id = ")
            database.db.update("accounts", values, where, null)
        }
        val tag = layout.TAG
        Objects.toString(layout.otpList)
        Logger.debug(tag)
    }
}
