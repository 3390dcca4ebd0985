// Stand-in of the account steps of the company server's sign-in (not the real service), for
// StandInServer: the step a sign-in leads to after its factors (a new password in place of the
// initial one, the organisation unit, a web page), the refusal of an account without permission
// (code 3036), the reset of a forgotten password by an email, SMS or OTP code, the password rule
// the new passwords must meet, and the units to choose among. Every answer is computed from the
// request and the state below.
package standin;

import static standin.StandInServer.error;
import static standin.StandInServer.ok;
import static standin.StandInServer.quote;
import static standin.StandInServer.stringField;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public final class AccountStepPaths {
    private final StandInServer server;

    /** Accounts whose password is still the initial one: their sign-in leads to "ChangeInitPassword". */
    public final Set<String> initialPasswordUsers = ConcurrentHashMap.newKeySet();
    /** Accounts without permission to use the app: their sign-in is refused with code 3036. */
    public final Set<String> noPermissionUsers = ConcurrentHashMap.newKeySet();
    /** Accounts that must choose their organisation unit: their sign-in leads to "CompleteUserInfo". */
    public final Set<String> unitUsers = ConcurrentHashMap.newKeySet();
    /** Accounts whose sign-in goes on on a web page: "OpenWebview" with the page's link. */
    public final Set<String> webUsers = ConcurrentHashMap.newKeySet();
    /** The password rule: the shortest length and the kinds of characters a new password needs. */
    public volatile int passwordLength = 8;
    public volatile boolean ruleUpper = true;
    public volatile boolean ruleLower = false;
    public volatile boolean ruleDigits = true;
    public volatile boolean ruleSpecials = false;
    public volatile boolean ruleCase = false;
    /** Whether a new password may be skipped. */
    public volatile boolean canSkip = false;
    /** The login setting's forgotten password: "reset" (by a code of forgetMethods), "tips" or "link". */
    public volatile boolean forgetEnable = true;
    public volatile String forgetType = "reset";
    public final List<String> forgetMethods = new CopyOnWriteArrayList<>(Arrays.asList("email", "mobile", "otp"));
    /** Units are picked from the list ("select") or found by a typed code ("code"). */
    public volatile String unitSelectType = "select";
    /** The units: union id -> name; unit codes -> union id. */
    public final Map<String, String> units = Collections.synchronizedMap(new LinkedHashMap<>());
    public final Map<String, String> unitCodes = Collections.synchronizedMap(new LinkedHashMap<>(Collections.singletonMap("RND-42", "unit-2")));
    /** The unit each account chose. */
    public final Map<String, String> chosenUnits = Collections.synchronizedMap(new LinkedHashMap<>());

    /** Accounts allowed to set a new password (or skip it): account -> scene ("forget_password" or "feilian"). */
    public final Map<String, String> pendingPassword = new ConcurrentHashMap<>();
    private final Set<String> pendingUnit = ConcurrentHashMap.newKeySet();
    /** Web sign-in pages: ticket -> account. */
    private final Map<String, String> webTickets = new ConcurrentHashMap<>();

    AccountStepPaths(StandInServer server) {
        this.server = server;
        units.put("unit-1", "Headquarters");
        units.put("unit-2", "Research");
    }

    /** The answer of an account step's path, or null. */
    MockResponse answer(String path, RecordedRequest request, String body) {
        switch (path) {
            case "/api/v2/password/forget/verify":
                return verifyForgetCode(stringField(body, "type"), stringField(body, "account"), stringField(body, "code"));
            case "/api/v2/password/reset":
                return reset(stringField(body, "account"), stringField(body, "scene"), stringField(body, "password"));
            case "/api/v2/login/skip": {
                String account = stringField(body, "account");
                String scene = "ForgetPassword".equals(stringField(body, "action")) ? "forget_password" : "feilian";
                if (!canSkip || account == null || !scene.equals(pendingPassword.get(account))) {
                    return error(10009, "this step cannot be skipped");
                }
                pendingPassword.remove(account);
                return server.signIn.finished("{\"result\":\"success\"}");
            }
            case "/api/v2/login/unit/list": {
                String account = request.getRequestUrl().queryParameter("account");
                if (account == null || !pendingUnit.contains(account)) {
                    return error(10006, "sign in first");
                }
                List<String> items = new ArrayList<>();
                for (String id : units.keySet()) {
                    items.add(unitJson(id));
                }
                return ok("{\"unit_select_type\":" + quote(unitSelectType) + ",\"unit_detail_list\":[" + String.join(",", items) + "]}");
            }
            case "/api/v2/login/unit/submit":
                return submitUnit(stringField(body, "account"), stringField(body, "type"), stringField(body, "value"));
            case "/login/web": {
                String account = webTickets.remove(String.valueOf(request.getRequestUrl().queryParameter("ticket")));
                if (account == null) {
                    return error(10404, "this sign-in page has expired").setResponseCode(404);
                }
                return server.signIn.finished("{}").setResponseCode(302).setHeader("Location", "https://" + server.hostPort() + "/");
            }
            default:
                return null;
        }
    }

    /** The refusal of an account's first factor, or null when the account may sign in. */
    MockResponse refusal(String account) {
        return noPermissionUsers.contains(account) ? error(3036, "This account has no permission to use the app") : null;
    }

    /** The step that follows account's factors, or null when its sign-in ends. */
    MockResponse step(String account) {
        if (initialPasswordUsers.contains(account)) {
            pendingPassword.put(account, "feilian");
            return ok("{\"result\":\"change_password\",\"next\":{\"action\":\"ChangeInitPassword\",\"password_rule\":" + rule()
                    + ",\"can_skip\":" + canSkip + "}}");
        }
        if (unitUsers.contains(account) && !chosenUnits.containsKey(account)) {
            pendingUnit.add(account);
            return ok("{\"result\":\"complete_user_info\",\"next\":{\"action\":\"CompleteUserInfo\"}}");
        }
        if (webUsers.contains(account)) {
            String ticket = UUID.randomUUID().toString();
            webTickets.put(ticket, account);
            return ok("{\"result\":\"open_webview\",\"next\":{\"action\":\"OpenWebview\",\"link\":"
                    + quote("https://" + server.hostPort() + "/login/web?ticket=" + ticket) + "}}");
        }
        return null;
    }

    /** The login setting's "forget_password" member (with its leading comma). */
    String forgetPasswordSetting() {
        List<String> methods = new ArrayList<>();
        for (String m : forgetMethods) {
            methods.add(quote(m));
        }
        return ",\"forget_password\":{\"enable\":" + forgetEnable + ",\"type\":" + quote(forgetType) + ",\"mfa_types\":["
                + String.join(",", methods) + "],\"hint\":\"Ask your administrator to reset it\",\"link\":"
                + quote("https://" + server.hostPort() + "/forget") + "}";
    }

    /** The tenant config's password members (with their leading comma). */
    String tenantPasswordRule() {
        return ",\"password_length\":" + passwordLength + ",\"password_rule\":" + flags();
    }

    /** A right code makes the account's owner allowed to reset the password. */
    private MockResponse verifyForgetCode(String type, String account, String code) {
        if (type == null || account == null || code == null) {
            return error(400, "type, account and code are needed");
        }
        String owner;
        boolean right;
        if ("otp".equals(type)) {
            owner = server.ldapUsers.containsKey(account) ? account : null;
            long step = System.currentTimeMillis() / 30_000L;
            right = code.equals(server.signIn.totp(step)) || code.equals(server.signIn.totp(step - 1));
        } else {
            owner = account.equals(server.userEmail) || account.equals(server.signIn.userMobile) ? server.userId : null;
            right = code.equals(server.sentCodes.get(account));
        }
        if (owner == null) {
            return error(10003, "unknown account");
        }
        if (!right) {
            return error(10002, "wrong code");
        }
        server.sentCodes.remove(account);
        pendingPassword.put(owner, "forget_password");
        return ok("{\"result\":\"reset_password\",\"next\":{\"action\":\"ForgetPassword\",\"password_rule\":" + rule()
                + ",\"can_skip\":" + canSkip + "}}");
    }

    /** A new password that meets the rule replaces the old one; an initial one's change ends the sign-in. */
    private MockResponse reset(String account, String scene, String password) {
        if (account == null || scene == null || password == null || !scene.equals(pendingPassword.get(account))) {
            return error(10006, "verify the account first");
        }
        String broken = broken(password);
        if (broken != null) {
            return error(10007, broken);
        }
        pendingPassword.remove(account);
        server.ldapUsers.put(account, password);
        initialPasswordUsers.remove(account);
        return "feilian".equals(scene) ? server.signIn.finished("{\"result\":\"success\"}") : ok("{\"result\":\"success\"}");
    }

    private MockResponse submitUnit(String account, String type, String value) {
        if (account == null || !pendingUnit.contains(account)) {
            return error(10006, "sign in first");
        }
        String id = "code".equals(type) ? unitCodes.get(value) : "select".equals(type) && units.containsKey(value) ? value : null;
        if (id == null) {
            return error(10008, "code".equals(type) ? "unknown unit code" : "unknown unit");
        }
        pendingUnit.remove(account);
        chosenUnits.put(account, id);
        return server.signIn.finished(unitJson(id));
    }

    /** What password lacks under the rule, or null. */
    private String broken(String password) {
        List<String> missing = new ArrayList<>();
        if (password.length() < passwordLength) {
            missing.add("at least " + passwordLength + " characters");
        }
        if (ruleUpper && password.equals(password.toLowerCase())) {
            missing.add("an upper-case letter");
        }
        if (ruleLower && password.equals(password.toUpperCase())) {
            missing.add("a lower-case letter");
        }
        if (ruleDigits && !password.matches(".*\\d.*")) {
            missing.add("a digit");
        }
        if (ruleSpecials && password.matches("[\\p{L}\\p{N}]*")) {
            missing.add("a special character");
        }
        if (ruleCase && (password.equals(password.toLowerCase()) || password.equals(password.toUpperCase()))) {
            missing.add("upper- and lower-case letters");
        }
        return missing.isEmpty() ? null : "The password needs " + String.join(", ", missing);
    }

    private String rule() {
        return "{\"length\":" + passwordLength + ",\"rule\":" + flags() + "}";
    }

    private String flags() {
        return "{\"upper\":" + ruleUpper + ",\"lower\":" + ruleLower + ",\"digits\":" + ruleDigits + ",\"specials\":" + ruleSpecials
                + ",\"case\":" + ruleCase + "}";
    }

    private String unitJson(String id) {
        return "{\"unit_union_id\":" + quote(id) + ",\"unit_name\":" + quote(units.getOrDefault(id, id)) + ",\"unit_type\":"
                + (id.equals(units.keySet().iterator().next()) ? 0 : 1) + ",\"open_id\":" + quote("open-" + id) + "}";
    }

}
