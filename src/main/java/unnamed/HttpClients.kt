package unnamed

import com.bytedance.topgo.utils.http.HttpsClientUtil
import okhttp3.OkHttpClient

/** Shared clients of the app's own probes. */
object HttpClients {
    /** 5 s connect, read and write timeouts; trusts the certificate activation stored. */
    val mTemplateTimout5Client: OkHttpClient by lazy { HttpsClientUtil.getHttpsClient(true, 5) }
}
