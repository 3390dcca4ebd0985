/*
 * Holds three flags; isReady requires enabled plus either pending or loading.
 */
package unnamed;

public final class ValidationState {
    public boolean enabled;
    public boolean loading;
    public boolean pending;

    public final boolean isReady() {
        return (this.pending || this.loading) && this.enabled;
    }
}
