package unnamed

/**
 * Always reports itself active. job must be assigned before parent, dispose or toString is used.
 */
abstract class ph0 : ql0(), pu, pe0, (Throwable?) -> Unit {
    final override fun isActive(): Boolean = true

    final override fun b(): b01? = null

    lateinit var job: uh0

    open val parent: mh0
        get() = job

    // unlinks this node from the job's list, or resets the job's state when this node is the state itself
    final override fun dispose() {
        val jobState = job
        while (true) {
            val state = jobState.C()
            if (state !is ph0) {
                // With a list state, the next pointer is swapped for a d81 marker. The loop stops
                // if it is already marked or points to itself.
                if (state is pe0 && state.b() != null) {
                    while (true) {
                        val next = e()
                        if (next is d81) return
                        if (next === this) return
                        val node = next as ql0
                        var removed = ql0.c.get(node) as d81?
                        if (removed == null) {
                            removed = d81(node)
                            // The marker is cached on the node so retries reuse it.
                            ql0.c.lazySet(node, removed)
                        }
                        do {
                            if (ql0.a_4.compareAndSet(this, next, removed)) {
                                node.c()
                                return
                            }
                        } while (ql0.a_4.get(this) === next)
                    }
                }
                return
            }

            // A different single-node state means this node is no longer installed.
            if (state !== this@ph0) return
            do {
                // Resets to zk1.j only while the state is still this node. If the state changed,
                // it is re-read.
                if (uh0.a_4.compareAndSet(jobState, state, zk1.j)) return
            } while (uh0.a_4.get(jobState) === state)
        }

    }

    abstract fun i(cause: Throwable)

    final override fun toString(): String = "${this::class.java.simpleName}@${nq.u(this)}[job@${
        nq.u(
            job
        )
    }]"
}
