package unnamed

object TrackedElementMerger : (TrackedElement?, ContextElement) -> TrackedElement? {
    override fun invoke(forward: TrackedElement?, receiver: ContextElement): TrackedElement? {
        return forward ?: receiver as? TrackedElement
    }
}
