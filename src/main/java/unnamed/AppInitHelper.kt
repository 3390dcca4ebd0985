package unnamed

import android.net.Uri
import android.text.TextUtils

/**
 * Process-wide init state of the optional SDKs (APM, system push) and the reading of the account
 * and issuer out of an otpauth:// URL ("otpauth://totp/Issuer:user?secret=...&issuer=Issuer").
 */
object AppInitHelper {
    /** APM was set up in this process (the config is then not fetched again). */
    @JvmStatic
    var apmInited = false

    @JvmStatic
    val pushInitState = PushInitState()

    class PushInitState {
        var inited = false
    }

    /** The account of the label (the part after "Issuer:"), or null when the URL has none. */
    @JvmStatic
    fun getOtpUser(url: String?): String? {
        val label = getLabel(url) ?: return null
        val user = if (label.contains(":")) label.substringAfter(":") else label
        return if (TextUtils.isEmpty(user.trim())) null else user.trim()
    }

    /** The issuer parameter, else the label's prefix before ":", else null. */
    @JvmStatic
    fun getOtpIssuer(url: String?): String? {
        if (url == null || !url.startsWith("otpauth://")) return null
        return try {
            val issuer = Uri.parse(Uri.decode(url)).getQueryParameter("issuer")
            if (!TextUtils.isEmpty(issuer)) {
                issuer
            } else {
                val label = getLabel(url)
                if (label != null && label.contains(":")) label.substringBefore(":").trim() else null
            }
        } catch (e: Exception) {
            Logger.error("AppInitHelper", "failed to parse otp issuer", e)
            null
        }
    }

    private fun getLabel(url: String?): String? {
        if (url == null || !url.startsWith("otpauth://")) return null
        return try {
            Uri.parse(Uri.decode(url)).lastPathSegment
        } catch (e: Exception) {
            Logger.error("AppInitHelper", "failed to parse otp label", e)
            null
        }
    }
}
