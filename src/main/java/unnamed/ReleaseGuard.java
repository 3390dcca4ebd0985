/*
 * Guard that makes calls fail with IllegalStateException once released is set.
 */
package unnamed;

public final class ReleaseGuard {
    /**
     * volatile lets a release flagged on one thread be seen by checks on another.
     */
    public volatile boolean released;

    public final void checkNotReleased() {
        if (this.released) {
            throw new IllegalStateException("Already released");
        }
    }
}
