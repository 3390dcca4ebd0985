package unnamed

/** Hands a web view's container to RunnableDispatcher kind 2, which loads a URL in it. */
class WebViewHolder(val container: Any)
