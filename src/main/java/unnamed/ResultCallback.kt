package unnamed

/** Gets the result of an asynchronous step. */
interface ResultCallback {
    fun handleResult(result: Any?)
}
