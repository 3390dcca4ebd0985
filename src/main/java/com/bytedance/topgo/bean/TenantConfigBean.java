/*
 * Models a tenant's settings as read from JSON through Gson. Each field takes the value under the
 * key in its @SerializedName, and keys missing from the JSON leave booleans false, ints 0 and
 * object fields null. The top level carries flat flags plus three nested groups: a PasswordRule of
 * character-class flags, a SelfHelp holding three SelfHelpItem entries, and a SigningConfig
 * holding a list of SigningConfigRuler entries beside a string-keyed rulesMap. Apart from the
 * toString methods and the null check in setRulesMap, each method only reads or writes one field,
 * so callers must handle any nested object being null.
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;
import unnamed.LayoutInflaterUtil;
import com.google.gson.annotations.SerializedName;

/**
 *
 * @property passwordLength 密码长度要求
 */
public final class TenantConfigBean implements Serializable {

    /**
     * No serialVersionUID is declared here or in the nested classes, so Java serialization derives
     * one from each class's shape; adding, removing or retyping a field changes it, and stored
     * instances of the old shape then fail to deserialize.
     */
    @SerializedName("admin_domain")
    private String adminDomain;
    @SerializedName("mfa_editable")
    private boolean mfaEditable;
    @SerializedName("mobile_disable")
    private boolean mobileDisable;
    @SerializedName("password_disable")
    private boolean passwordDisable;
    /**
     * A plain int with no bounds check; a missing password_length key yields 0, which cannot be
     * told apart here from an explicit 0.
     */
    @SerializedName("password_length")
    private int passwordLength;

    /**
     * Null when the JSON omits password_rule; getPasswordRule passes that null straight through.
     */
    @SerializedName("password_rule")
    private PasswordRule passwordRule;
    /**
     * Null when self_help is absent; inside it, each of the three items may in turn be null.
     */
    @SerializedName("self_help")
    private SelfHelp selfHelp;
    /**
     * Null when signing_config is absent, in which case no SigningConfig exists at all, including
     * its initially empty rulesMap.
     */
    @SerializedName("signing_config")
    private SigningConfig signingConfig;

    public final String getAdminDomain() {
        return this.adminDomain;
    }

    public final boolean getMfaEditable() {
        return this.mfaEditable;
    }

    public final boolean getMobileDisable() {
        return this.mobileDisable;
    }

    public final boolean getPasswordDisable() {
        return this.passwordDisable;
    }

    public final int getPasswordLength() {
        return this.passwordLength;
    }

    public final PasswordRule getPasswordRule() {
        return this.passwordRule;
    }

    public final SelfHelp getSelfHelp() {
        return this.selfHelp;
    }

    public final SigningConfig getSigningConfig() {
        return this.signingConfig;
    }

    public final void setAdminDomain(String adminDomain) {
        this.adminDomain = adminDomain;
    }

    public final void setMfaEditable(boolean mfaEditable) {
        this.mfaEditable = mfaEditable;
    }

    public final void setMobileDisable(boolean mobileDisable) {
        this.mobileDisable = mobileDisable;
    }

    public final void setPasswordDisable(boolean passwordDisable) {
        this.passwordDisable = passwordDisable;
    }

    public final void setPasswordLength(int passwordLength) {
        this.passwordLength = passwordLength;
    }

    public final void setPasswordRule(PasswordRule passwordRule) {
        this.passwordRule = passwordRule;
    }

    public final void setSelfHelp(SelfHelp selfHelp) {
        this.selfHelp = selfHelp;
    }

    public final void setSigningConfig(SigningConfig signingConfig) {
        this.signingConfig = signingConfig;
    }

    /**
     * Five independent flags from the password_rule object; nothing here enforces a relation
     * between case, lower and upper, so any combination can arrive.
     */
    public static final class PasswordRule implements Serializable {
        @SerializedName("case")
        private boolean case_;
        @SerializedName("digits")
        private boolean digits;
        @SerializedName("lower")
        private boolean lower;
        @SerializedName("specials")
        private boolean specials;
        @SerializedName("upper")
        private boolean upper;

        public final boolean getCase() {
            return this.case_;
        }

        public final boolean getDigits() {
            return this.digits;
        }

        public final boolean getLower() {
            return this.lower;
        }

        public final boolean getSpecials() {
            return this.specials;
        }

        public final boolean getUpper() {
            return this.upper;
        }

        public final void setCase(boolean case_) {
            this.case_ = case_;
        }

        public final void setDigits(boolean digits) {
            this.digits = digits;
        }

        public final void setLower(boolean lower) {
            this.lower = lower;
        }

        public final void setSpecials(boolean specials) {
            this.specials = specials;
        }

        public final void setUpper(boolean upper) {
            this.upper = upper;
        }

        @Override
        public String toString() {
            // Prints the flags in the order case, digits, lower, upper, specials, which differs
            // from the field order; output starts like PasswordRule{case=true, digits=false, ...
            StringBuilder builder = new StringBuilder("PasswordRule{case=");
            builder.append(this.case_);
            builder.append(", digits=");
            builder.append(this.digits);
            builder.append(", lower=");
            builder.append(this.lower);
            builder.append(", upper=");
            builder.append(this.upper);
            builder.append(", specials=");
            // The specials value and the closing brace go through
            // LayoutInflaterUtil.appendBooleanAndClose, whose String result is returned as is.
            return LayoutInflaterUtil.appendBooleanAndClose(builder, this.specials, '}');
        }
    }

    /**
     * Groups one SelfHelpItem each for the mobile, passkey and password keys; any of them is null
     * when its key is missing.
     */
    public static final class SelfHelp implements Serializable {
        @SerializedName("mobile")
        private SelfHelpItem mobile;
        @SerializedName("passkey")
        private SelfHelpItem passkey;
        @SerializedName("password")
        private SelfHelpItem password;

        public final SelfHelpItem getMobile() {
            return this.mobile;
        }

        public final SelfHelpItem getPasskey() {
            return this.passkey;
        }

        public final SelfHelpItem getPassword() {
            return this.password;
        }

        public final void setMobile(SelfHelpItem mobile) {
            this.mobile = mobile;
        }

        public final void setPasskey(SelfHelpItem passkey) {
            this.passkey = passkey;
        }

        public final void setPassword(SelfHelpItem password) {
            this.password = password;
        }
    }

    /**
     * Settings for one self-help entry; enable and skipMfa default to false, and both MFA fields
     * to null, when their keys are absent.
     */
    public static final class SelfHelpItem implements Serializable {
        @SerializedName("enable")
        private boolean enable;
        /**
         * mfaType holds one string and mfaTypes a list from a separate key; they are read
         * independently and nothing here keeps them consistent.
         */
        @SerializedName("mfa_type")
        private String mfaType;
        /**
         * getMfaTypes returns this same ArrayList, so changes a caller makes to it show up in this
         * item.
         */
        @SerializedName("mfa_types")
        private ArrayList<String> mfaTypes;
        @SerializedName("skip_mfa")
        private boolean skipMfa;

        public final boolean getEnable() {
            return this.enable;
        }

        public final String getMfaType() {
            return this.mfaType;
        }

        public final ArrayList<String> getMfaTypes() {
            return this.mfaTypes;
        }

        public final boolean getSkipMfa() {
            return this.skipMfa;
        }

        public final void setEnable(boolean enable) {
            this.enable = enable;
        }

        public final void setMfaType(String mfaType) {
            this.mfaType = mfaType;
        }

        public final void setMfaTypes(ArrayList<String> mfaTypes) {
            this.mfaTypes = mfaTypes;
        }

        public final void setSkipMfa(boolean skipMfa) {
            this.skipMfa = skipMfa;
        }
    }

    /**
     * Holds signing settings: the enable flag, an algorithms list and a rules list from JSON, plus
     * a rulesMap that starts empty.
     */
    public static final class SigningConfig implements Serializable {
        @SerializedName("algorithms")
        private ArrayList<String> algorithms;
        @SerializedName("enable")
        private boolean enable;
        @SerializedName("rules")
        private ArrayList<SigningConfigRuler> rules;

        private HashMap<String, SigningConfigRuler> rulesMap = new HashMap<>();

        public final ArrayList<String> getAlgorithms() {
            return this.algorithms;
        }

        public final boolean getEnable() {
            return this.enable;
        }

        public final ArrayList<SigningConfigRuler> getRules() {
            return this.rules;
        }

        public final HashMap<String, SigningConfigRuler> getRulesMap() {
            return this.rulesMap;
        }

        public final void setAlgorithms(ArrayList<String> algorithms) {
            this.algorithms = algorithms;
        }

        public final void setEnable(boolean enable) {
            this.enable = enable;
        }

        public final void setRules(ArrayList<SigningConfigRuler> rules) {
            this.rules = rules;
        }

        public final void setRulesMap(HashMap<String, SigningConfigRuler> rulesMap) {
            // checkNotNullParameter throws when given null, so rulesMap cannot be set to null
            // through this setter; the string argument is only used in that exception's message.
            Intrinsics.checkNotNullParameter(rulesMap, "<set-?>");
            this.rulesMap = rulesMap;
        }

        @Override
        public String toString() {
            // Unlike PasswordRule, this builds the whole string inline with parentheses, listing
            // enable, algorithms, rules and rulesMap, so list and map contents print through their
            // own toString.
            StringBuilder builder = new StringBuilder("SigningConfig(enable=");
            builder.append(this.enable);
            builder.append(", algorithms=");
            builder.append(this.algorithms);
            builder.append(", rules=");
            builder.append(this.rules);
            builder.append(", rulesMap=");
            builder.append(this.rulesMap);
            builder.append(')');
            return builder.toString();
        }
    }

    /**
     * One signing rule: a URL list, an on/off flag and two int settings; the ints default to 0 and
     * urls to null when their keys are absent.
     */
    public static final class SigningConfigRuler implements Serializable {
        @SerializedName("enable_signing")
        private boolean enableSigning;
        /**
         * maxTimeDesync and signingInputParams are raw ints with no range checks here; a missing
         * key gives 0.
         */
        @SerializedName("max_time_desync")
        private int maxTimeDesync;
        @SerializedName("signing_input_params")
        private int signingInputParams;
        @SerializedName("urls")
        private ArrayList<String> urls;

        public final boolean getEnableSigning() {
            return this.enableSigning;
        }

        public final int getMaxTimeDesync() {
            return this.maxTimeDesync;
        }

        public final int getSigningInputParams() {
            return this.signingInputParams;
        }

        public final ArrayList<String> getUrls() {
            return this.urls;
        }

        public final void setEnableSigning(boolean enableSigning) {
            this.enableSigning = enableSigning;
        }

        public final void setMaxTimeDesync(int maxTimeDesync) {
            this.maxTimeDesync = maxTimeDesync;
        }

        public final void setSigningInputParams(int signingInputParams) {
            this.signingInputParams = signingInputParams;
        }

        public final void setUrls(ArrayList<String> urls) {
            this.urls = urls;
        }

        @Override
        public String toString() {
            // Lists urls first, then enableSigning, signingInputParams and maxTimeDesync; the last
            // int and the closing parenthesis go through LayoutInflaterUtil.appendIntAndBuild.
            StringBuilder builder = new StringBuilder("SigningConfigRuler(urls=");
            builder.append(this.urls);
            builder.append(", enableSigning=");
            builder.append(this.enableSigning);
            builder.append(", signingInputParams=");
            builder.append(this.signingInputParams);
            builder.append(", maxTimeDesync=");
            return LayoutInflaterUtil.appendIntAndBuild(builder, this.maxTimeDesync, ')');
        }
    }
}
