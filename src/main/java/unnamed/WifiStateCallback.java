package unnamed;

/** The answer to a runtime permission request made through {@link PermissionUtils}. */
public interface WifiStateCallback {
    void onPermissionAllowed();

    void onPermissionDenied();
}
