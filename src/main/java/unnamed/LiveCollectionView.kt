package unnamed

class LiveCollectionView(
    val source: LiveList,
    val action: SuspendFunction2
) : AbstractCollectionBase(0) {

    override fun iterator(): Iterator<Any> {
        // The state is looked up on each iterator call, not captured at construction.
        val state = LiveList.states.get(source) as LiveListState
        return LiveListIterator(state, action)
    }

    override fun add(element: Any): Boolean {
        throw UnsupportedOperationException("not implemented")
    }

    override val size: Int
        get() = source.size
}
