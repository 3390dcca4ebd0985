package unnamed;

import kotlinx.coroutines.flow.FlowCollector;

/**
 * Declares no members of its own. Subclasses implement FlowCollector directly.
 */
public abstract class BaseCacheKey implements FlowCollector {
}
