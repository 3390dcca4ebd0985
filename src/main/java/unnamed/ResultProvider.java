/*
 * Declares one method that hands out a ReleaseGuard whenever called.
 */
package unnamed;

public interface ResultProvider {
    ReleaseGuard provide();
}
