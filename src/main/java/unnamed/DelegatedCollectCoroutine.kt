package unnamed

/**
 * Suspends until upstream completes. The view model must be a SpaRepository.
 */
suspend fun DelegatedCollectCoroutine(viewModel: SpaViewModel2, delegate: IFabDelegate) {
    (viewModel as SpaRepository).upstream.collect(delegate)
}
