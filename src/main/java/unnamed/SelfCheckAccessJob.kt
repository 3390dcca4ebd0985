/*
 * Moves the blocking access probe onto the IO dispatcher, suspending the caller until it has
 * filled in the result.
 */
package unnamed

import com.bytedance.topgo.base.diagnose.SelfCheckAccessItem
import com.bytedance.topgo.base.diagnose.SelfCheckAccessItem.DiagnoseResultSelfAccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun SelfCheckAccessItem.checkAccess(
    result: DiagnoseResultSelfAccess,
) {
    withContext(Dispatchers.IO) {
        probeAccess(result)
    }
}
