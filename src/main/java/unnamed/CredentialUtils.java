/*
 * Static wrappers around the Android credentials API: three build ClearCredentialStateException,
 * CreateCredentialException or GetCredentialException from a type string and message, returning
 * them without throwing them, and setOrigin sets the origin on a create-request builder;
 * doNothing, skip and ignore have empty bodies.
 */
package unnamed;

import android.credentials.ClearCredentialStateException;
import android.credentials.CreateCredentialException;
import android.credentials.CreateCredentialRequest;
import android.credentials.GetCredentialException;

public abstract class CredentialUtils {
    public static void doNothing() {
    }

    public static void skip() {
    }

    public static ClearCredentialStateException clearCredentialError(String type, String message) {
        return new ClearCredentialStateException(type, message);
    }

    public static CreateCredentialException createCredentialError(String type, String message) {
        return new CreateCredentialException(type, message);
    }

    public static GetCredentialException getCredentialError(String type, String message) {
        return new GetCredentialException(type, message);
    }

    public static void ignore() {
    }

    /**
     * Changes the given builder in place and returns nothing.
     */
    public static void setOrigin(CreateCredentialRequest.Builder builder, String origin) {
        builder.setOrigin(origin);
    }
}
