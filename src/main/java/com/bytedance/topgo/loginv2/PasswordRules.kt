package com.bytedance.topgo.loginv2

import android.content.Context
import com.bytedance.topgo.bean.TenantConfigBean
import com.sanqihuyu.corplink.R

/** The server's password rule: the shortest length and the kinds of characters a new password needs. */
object PasswordRules {
    /** What password lacks under the rule, as a message to show; null when it meets the rule. */
    @JvmStatic
    fun check(context: Context, password: String, length: Int, rule: TenantConfigBean.PasswordRule?): String? {
        val missing = ArrayList<String>()
        if (password.length < length) {
            missing.add(context.getString(R.string.pwd_rule_length, length))
        }
        if (rule != null) {
            if (rule.case && (password.none { it.isUpperCase() } || password.none { it.isLowerCase() })) {
                missing.add(context.getString(R.string.pwd_rule_case))
            }
            if (rule.upper && password.none { it.isUpperCase() }) missing.add(context.getString(R.string.pwd_rule_upper))
            if (rule.lower && password.none { it.isLowerCase() }) missing.add(context.getString(R.string.pwd_rule_lower))
            if (rule.digits && password.none { it.isDigit() }) missing.add(context.getString(R.string.pwd_rule_digits))
            if (rule.specials && password.all { it.isLetterOrDigit() }) missing.add(context.getString(R.string.pwd_rule_specials))
        }
        return if (missing.isEmpty()) null else context.getString(R.string.pwd_rule_message, missing.joinToString(", "))
    }
}
