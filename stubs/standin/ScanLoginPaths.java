// Stand-in of the company server's sign-in by scan (not the real service), for StandInServer: the
// tokens another device shows to be scanned (a test issues them, for the company's web page "web"
// or a partner "mi"), each pending until the signed-in user confirms or refuses it on the app, or
// until it expires; an unknown token, one of another kind, or one already answered is refused.
package standin;

import static standin.StandInServer.error;
import static standin.StandInServer.ok;
import static standin.StandInServer.quote;
import static standin.StandInServer.stringField;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.MockResponse;

public final class ScanLoginPaths {
    /** How long an issued token waits for its answer. */
    public volatile long lifetimeMillis = 120_000;

    /** Issued tokens: token -> {kind, issue time, state ("pending", "confirmed" or "refused")}. */
    private final Map<String, Object[]> tokens = new ConcurrentHashMap<>();

    /** A new pending token of kind ("web" or "mi"), as another device would show it. */
    public String issue(String kind) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, new Object[] {kind, System.currentTimeMillis(), "pending"});
        return token;
    }

    /** "pending", "confirmed", "refused" or "expired"; null for a token never issued. */
    public String state(String token) {
        Object[] entry = tokens.get(token);
        if (entry == null) {
            return null;
        }
        boolean late = System.currentTimeMillis() - (Long) entry[1] > lifetimeMillis;
        return "pending".equals(entry[2]) && late ? "expired" : (String) entry[2];
    }

    /** The answer of a scan sign-in path, or null. */
    MockResponse answer(String path, String body) {
        if (!"/api/v2/login/scan/confirm".equals(path)) {
            return null;
        }
        String token = stringField(body, "token");
        String action = stringField(body, "action");
        Object[] entry = token == null ? null : tokens.get(token);
        if (entry == null || !entry[0].equals(stringField(body, "type"))) {
            return error(10010, "unknown sign-in code");
        }
        String state = state(token);
        if ("expired".equals(state)) {
            return error(10011, "this sign-in code has expired");
        }
        if (!"pending".equals(state)) {
            return error(10012, "this sign-in code was already answered");
        }
        if (!"confirm".equals(action) && !"refuse".equals(action)) {
            return error(400, "action must be confirm or refuse");
        }
        entry[2] = "confirm".equals(action) ? "confirmed" : "refused";
        return ok("{\"result\":" + quote((String) entry[2]) + "}");
    }
}
