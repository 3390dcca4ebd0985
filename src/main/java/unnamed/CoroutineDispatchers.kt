package unnamed

import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

/** Where background work of the screens runs. */
object CoroutineDispatchers {
    @JvmField
    val background: CoroutineContext = Dispatchers.IO
}
