package unnamed

import com.bytedance.topgo.bean.AppGroupBean
import com.bytedance.topgo.bean.ApplicationListBean
import com.bytedance.topgo.network.BaseResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/** The app list's requests: the groups of the user's apps and the search by name (all apps: MainApi.getApps). */
interface AppListApi {
    @GET("/api/app/groups")
    fun getAppGroups(): Call<BaseResponse<List<AppGroupBean>>>

    /** The apps whose name contains name (any case). */
    @GET("/api/app/search")
    fun searchApps(@Query("name") name: String): Call<BaseResponse<ApplicationListBean>>

    companion object {
        @JvmStatic
        fun get(): AppListApi = ApiClient.instance.retrofit.create(AppListApi::class.java)
    }
}
