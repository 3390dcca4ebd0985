package unnamed

import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.utils.http.HttpsClientUtil
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** Retrofit for the VPN nodes: every call names its full node URL, so the base URL is a placeholder. */
class VpnNodeClient private constructor() {
    val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl("https://vpn-node.invalid/")
        .client(HttpsClientUtil.getVpnHttpClient(12, 12, 12))
        .addConverterFactory(GsonConverterFactory.create(TopGoApplication.getGson()))
        .build()

    companion object {
        @JvmStatic
        val instance: VpnNodeClient by lazy { VpnNodeClient() }
    }
}
