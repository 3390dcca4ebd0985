package unnamed

/**
 * Coroutine continuation that stores the result as ResultBox.
 */
class ResultWrapperContinuation(
    private val source: ResultSource,
) {
    /**
     * Every fetched result is returned inside a ResultBox, never bare.
     */
    suspend fun run(): Any = ResultBox(source.fetch())
}
