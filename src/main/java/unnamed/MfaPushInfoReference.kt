package unnamed

import com.bytedance.topgo.base.BaseActivity
import com.bytedance.topgo.bean.MfaPushInfoBean
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * A reference of arity 1 to BaseActivity.performMfaPushInfo, bound to the given receiver.
 */
class MfaPushInfoReference(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    BaseActivity::class.java,
    "performMfaPushInfo",
    "performMfaPushInfo(Ljava/util/List;)V",
    0
), (Any?) -> Any? {

    /**
     * The cast checks only that value is a List. Element types are not checked here.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?): Any? {
        invoke(value as List<MfaPushInfoBean>)
        return Unit
    }

    fun invoke(list: List<MfaPushInfoBean>) {
        (receiver as BaseActivity).performMfaPushInfo(list)
    }
}
