package unnamed

object ForceFirstMerger : (ElementState?, ContextElement) -> ElementState? {
    override fun invoke(forward: ElementState?, receiver: ContextElement): ElementState? {
        return forward
    }
}
