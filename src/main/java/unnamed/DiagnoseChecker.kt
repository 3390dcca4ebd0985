package unnamed

import android.content.Context
import com.bytedance.topgo.base.diagnose.DiagnoseCheckType
import com.bytedance.topgo.base.diagnose.DiagnoseItemResult
import com.bytedance.topgo.base.vpn.VpnManager
import com.bytedance.topgo.bean.VpnInfoBean

/**
 * One check of a diagnosis: its type, and the check itself, which blocks (DiagnoseExecutor runs it
 * on a worker thread) and gives the result its row shows and the report writes.
 */
interface DiagnoseChecker {
    fun checkType(): DiagnoseCheckType

    fun diagnose(ctx: Context, param: DiagnoseParam?, currentVpnInfo: VpnInfoBean?, vpnManager: VpnManager?): DiagnoseItemResult
}
