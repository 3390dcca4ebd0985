package unnamed

import com.bytedance.topgo.activity.CastActivateActivity
import com.bytedance.topgo.viewmodel.SecurityConfigViewModel
import java.util.Comparator
import kotlin.jvm.internal.Ref

/**
 * type selects the comparison and arg must match it: a CompareCallback for 0, 1 and others, a
 * key selector.
 */
class IndexedComparator(val arg: Any?, val type: Int): Comparator<Any?> {

    override fun compare(o1: Any?, o2: Any?): Int {
        when (type) {
            0 -> {
                return CastActivateActivity.comparePrimary(arg as CompareCallback, o1, o2)
            }
            1 -> {
                return CastActivateActivity.compareSecondary(arg as CompareCallback, o1, o2)
            }
            else -> {
                return SecurityConfigViewModel.compareItems(arg as CompareCallback, o1, o2)
            }
        }
    }
}
