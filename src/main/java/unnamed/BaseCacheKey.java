package unnamed;

/**
 * Declares no members of its own. Subclasses implement FloatingActionButtonDelegate directly.
 */
public abstract class BaseCacheKey implements FloatingActionButtonDelegate {
}
