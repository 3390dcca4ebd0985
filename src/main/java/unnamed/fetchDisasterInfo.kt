/*
 * Asks DisasterToleranceManager's service to check the given url and returns its response.
 */
package unnamed

import com.bytedance.topgo.bean.DisasterInfoBean
import com.bytedance.topgo.network.BaseResponse

suspend fun fetchDisasterInfo(url: String): BaseResponse<DisasterInfoBean> {
    return DisasterToleranceManager.lazyService.value.checkDisaster(url)
}
