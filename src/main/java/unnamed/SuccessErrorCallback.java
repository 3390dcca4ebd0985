/*
 * Two-outcome callback: onError receives a failure exception, and onSuccess receives an untyped
 * result.
 */
package unnamed;

public interface SuccessErrorCallback {
    void onError(Exception exc);

    void onSuccess(Object obj);
}
