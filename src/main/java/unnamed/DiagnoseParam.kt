package unnamed

import com.bytedance.topgo.bean.DiagnoseConfigBean
import com.bytedance.topgo.bean.DiagnoseNetworkItem
import java.net.MalformedURLException
import java.net.URL

/**
 * What a diagnosis checks, from the server's diagnose config: the sites of the public and the
 * private network checks, each with the host of its URL, and the URL of the self-checks.
 */
class DiagnoseParam(
    val publicNetworkList: List<DiagnoseNetworkItem>,
    val privateNetworkList: List<DiagnoseNetworkItem>,
    val selfCheckUrl: String?
) {
    companion object {
        @JvmStatic
        fun of(config: DiagnoseConfigBean?): DiagnoseParam =
            DiagnoseParam(withHosts(config?.publicNetworkList), withHosts(config?.privateNetworkList), config?.selfCheckUrl)

        private fun withHosts(items: List<DiagnoseNetworkItem>?): List<DiagnoseNetworkItem> =
            items.orEmpty().onEach { item ->
                item.host = try {
                    URL(item.url).host
                } catch (e: MalformedURLException) {
                    null
                }
            }
    }
}
