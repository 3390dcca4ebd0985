package unnamed

import com.bytedance.topgo.TopGoApplication
import com.google.gson.Gson
import java.lang.reflect.Type
import java.util.concurrent.atomic.AtomicReference

/** Reads JSON into the app's types with the app's Gson. */
class JsonConverter(private val gson: Gson) {
    fun fromJson(json: String?, type: Type): Any? = gson.fromJson(json, type)

    companion object {
        /** The one converter, made on first use. */
        @JvmField
        val holder = AtomicReference(lazy { JsonConverter(TopGoApplication.getGson()) })
    }
}
