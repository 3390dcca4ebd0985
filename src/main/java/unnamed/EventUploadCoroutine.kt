package unnamed

class EventUploadCoroutine(private val myEventUploadScope: EventUploadScope) : suspend (ChannelProducerScope) -> Unit {

    /**
     * The whole producer body is handed to collectTo on the given scope.
     */
    override suspend fun invoke(scope: ChannelProducerScope) {
        myEventUploadScope.collectTo(scope)
    }
}
