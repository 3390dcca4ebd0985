/*
 * Models the reply of the V2 login step as a Gson-decoded result and a next object. The next
 * object, a LoginV2NextBean, tells the client what to do after the login call: an action, the auth
 * methods offered, whether the step can be skipped, contact details, a link, a passkey id and a
 * password rule. The ACTION_ constants name values for action and the LINK_ constants name values
 * for link. excludeNotSupportAuth trims authList in place to the five methods listed in
 * isAuthNotSupport, so callers that read getAuthList afterwards see only those methods.
 */
package com.bytedance.topgo.bean;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;
import com.google.gson.annotations.SerializedName;

public final class LoginV2Result {

    public static final String ACTION_CHANGE_INIT_PASSWORD = "ChangeInitPassword";
    public static final String ACTION_2FA = "2FA";
    public static final String ACTION_GOTO_LINK = "GoToLink";
    public static final String ACTION_FORGET_PASSWORD = "ForgetPassword";
    public static final String ACTION_COMPLETE_USER_INFO = "CompleteUserInfo";
    public static final String ACTION_RADIUS_CHALLENGE = "RadiusChallenge";
    public static final String ACTION_ALREADY_ACTIVATION = "AlreadyActivation";
    public static final String ACTION_OPEN_WEBVIEW = "OpenWebview";
    public static final String LINK_LOGIN_PAGE = "LoginPage";
    public static final String LINK_HOME = "/";
    public static final Companion Companion = new Companion();

    @SerializedName(value = "next")
    private LoginV2NextBean next;

    @SerializedName(value = "result")
    private String result;

    public final LoginV2NextBean getNext() {
        return this.next;
    }

    public final String getResult() {
        return this.result;
    }

    public final void setNext(LoginV2NextBean next) {
        this.next = next;
    }

    public final void setResult(String result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "LoginV2Result(result=" + this.result + ", next=" + this.next + ")";
    }

    /**
     * canSkip is a primitive boolean, so it reads false when the can_skip key is absent; the other
     * fields stay null in that case.
     */
    public static final class LoginV2NextBean {
        @SerializedName("action")
        private String action;
        @SerializedName("auth_list")
        private ArrayList<String> authList;
        @SerializedName("can_skip")
        private boolean canSkip;
        @SerializedName("email")
        private String email;
        @SerializedName("link")
        private String link;
        @SerializedName("mobile")
        private String mobile;
        @SerializedName("passkey_uid")
        private String passkeyUid;
        @SerializedName("password_rule")
        private PasswordRuleBean passwordRule;

        /**
         * Returns true for any value other than email, mobile, password, otp and passkey; areEqual
         * is null-safe, so a null entry counts as not supported and is removed as well.
         */
        private final boolean isAuthNotSupport(String auth) {
            return !Intrinsics.areEqual(auth, "email") && !Intrinsics.areEqual(auth, "mobile") && !Intrinsics.areEqual(auth, "password") && !Intrinsics.areEqual(auth, "otp") && !Intrinsics.areEqual(auth, "passkey");
        }

        // Removes every auth method this client cannot handle
        public final void excludeNotSupportAuth() {
            ArrayList<String> authList = this.authList;
            if (authList != null) {
                // Removing through the iterator is required here, since calling authList.remove
                // inside a for-each loop would throw ConcurrentModificationException. The list is
                // changed in place, so every holder of the reference from getAuthList sees the
                // shorter list: for example [email, sms, otp] becomes [email, otp], and a null
                // list is left untouched.
                Iterator<String> iterator = authList.iterator();
                while (iterator.hasNext()) {
                    String auth = iterator.next();
                    if (isAuthNotSupport(auth)) {
                        iterator.remove();
                    }
                }
            }
        }

        public final String getAction() {
            return this.action;
        }

        public final ArrayList<String> getAuthList() {
            return this.authList;
        }

        public final boolean getCanSkip() {
            return this.canSkip;
        }

        public final String getEmail() {
            return this.email;
        }

        public final String getLink() {
            return this.link;
        }

        public final String getMobile() {
            return this.mobile;
        }

        public final String getPasskeyUid() {
            return this.passkeyUid;
        }

        public final PasswordRuleBean getPasswordRule() {
            return this.passwordRule;
        }

        public final void setAction(String action) {
            this.action = action;
        }

        public final void setAuthList(ArrayList<String> authList) {
            this.authList = authList;
        }

        public final void setCanSkip(boolean canSkip) {
            this.canSkip = canSkip;
        }

        public final void setEmail(String email) {
            this.email = email;
        }

        public final void setLink(String link) {
            this.link = link;
        }

        public final void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public final void setPasskeyUid(String passkeyUid) {
            this.passkeyUid = passkeyUid;
        }

        public final void setPasswordRule(PasswordRuleBean passwordRule) {
            this.passwordRule = passwordRule;
        }

        @Override
        public String toString() {
            return "LoginV2NextBean(action=" + this.action + ", canSkip=" + this.canSkip + ", authList=" + this.authList + ", mobile=" + this.mobile + ", email=" + this.email + ", passwordRule=" + this.passwordRule + ", link=" + this.link + ", passkeyUid=" + this.passkeyUid + ')';
        }
    }

    /**
     * Has a private constructor and no members; the static Companion field is its only instance.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
