package unnamed

import com.bytedance.topgo.base.diagnose.SelfCheckAccessItem.DiagnoseResultSelfAccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun SelfAccessChecker.checkAccess(
    result: DiagnoseResultSelfAccess,
) {
    withContext(Dispatchers.IO) {
        probeAccess(result)
    }
}
