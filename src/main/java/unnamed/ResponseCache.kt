package unnamed

import com.bytedance.topgo.TopGoApplication
import com.tencent.mmkv.MMKV
import java.lang.reflect.Type
import java.util.Locale

/**
 * The cache of server answers (Gson JSON in the MMKV store "response_cache"), under a key the
 * caller picks (the lowercased MD5 of the request path).
 */
class ResponseCache private constructor() {
    private val kv: MMKV = MMKV.mmkvWithID("response_cache", MMKV.MULTI_PROCESS_MODE)

    fun putObject(value: Any, key: String) {
        kv.encode(key, TopGoApplication.getGson().toJson(value))
    }

    /** The stored JSON text under the key, or null. */
    fun getString(key: String): String? = kv.decodeString(key)

    /** Null when nothing is cached under the key or it does not parse as the type. */
    fun getFromCache(key: String, type: Type): Any? {
        val json = kv.decodeString(key) ?: return null
        return try {
            TopGoApplication.getGson().fromJson<Any>(json, type)
        } catch (e: Exception) {
            null
        }
    }

    class Holder internal constructor(val instance: ResponseCache)

    object companion {
        private val holder = Holder(ResponseCache())

        @JvmStatic
        fun getHolder(): Holder = holder

        /** The key of a request path's answer: the lowercased MD5 of the path. */
        @JvmStatic
        fun keyOf(path: String): String = DnsResolver.getStringMd5(path).lowercase(Locale.ROOT)
    }
}
