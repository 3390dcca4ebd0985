/*
 * View holders for the sign-in layouts. Each class takes the inflated root and looks up every view
 * it exposes by id in its constructor, so it must be built after inflation and each id must exist
 * in that layout. The fields are JvmField, so Java callers read them directly.
 * FragmentLoginErrorBinding differs: its views are passed in already found.
 */
package unnamed

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.bytedance.topgo.view.ClearIconEditText
import com.bytedance.topgo.view.CodeInputLayout
import com.bytedance.topgo.view.LoadingButton
import com.bytedance.topgo.view.PasswordEditText
import com.bytedance.topgo.view.PhoneInputLayout
import com.sanqihuyu.corplink.R

/** Binding of fragment_login_v2_mobile (LoginV2FeilianMobileFragment). */
class FeilianMobileBinding(@JvmField val root: View) {
    /**
     * tv_login_title is an id shared by several of these layouts; each lookup searches only the
     * subtree of its own root, so the title found belongs to this screen.
     */
    @JvmField val title: TextView = root.findViewById(R.id.tv_login_title)
    @JvmField val phoneInput: PhoneInputLayout = root.findViewById(R.id.phone_input)
    @JvmField val codeInput: CodeInputLayout = root.findViewById(R.id.code_input)
    @JvmField val loginButton: LoadingButton = root.findViewById(R.id.login_button)
}

/** Binding of fragment_login_v2_email (LoginV2FeilianEmailFragment). */
class FeilianEmailBinding(@JvmField val root: View) {
    @JvmField val title: TextView = root.findViewById(R.id.tv_login_title)
    @JvmField val emailInput: ClearIconEditText = root.findViewById(R.id.email_input)
    @JvmField val codeInput: CodeInputLayout = root.findViewById(R.id.code_input)
    @JvmField val loginButton: LoadingButton = root.findViewById(R.id.login_button)
}

/** Binding of fragment_login_v2_radius (LoginV2RadiusFragment). */
class LoginV2RadiusBinding(@JvmField val root: View) {
    @JvmField val title: TextView = root.findViewById(R.id.tv_login_title)
    @JvmField val accountInput: ClearIconEditText = root.findViewById(R.id.et_radius_account)
    @JvmField val passwordInput: PasswordEditText = root.findViewById(R.id.password_input_radius)
    /**
     * The radius layout uses its own ids (et_radius_account, password_input_radius,
     * login_btn_radius) rather than the names the other screens share, so renaming them in the
     * layout means changing them here as well.
     */
    @JvmField val loginButton: LoadingButton = root.findViewById(R.id.login_btn_radius)
}

/** Binding of activity_login_v2_radius_challenge (LoginV2RadiusChallengeActivity). */
class RadiusChallengeBinding(@JvmField val root: View) {
    @JvmField val backButton: TextView = root.findViewById(R.id.tv_challenge_back)
    @JvmField val challengeInput: EditText = root.findViewById(R.id.et_challenge)
    @JvmField val submitButton: LoadingButton = root.findViewById(R.id.btn_challenge_submit)
}

/** Binding of fragment_login_error (LoginErrorTipsFragment); the last argument is not used. */
class FragmentLoginErrorBinding(
    @JvmField val root: androidx.constraintlayout.widget.ConstraintLayout,
    @JvmField val toolbarBackBtn: androidx.appcompat.widget.AppCompatImageView,
    @JvmField val tvTipsDesc: TextView,
    @JvmField val tvTipsTitle: TextView,
    unused: Int
)

/** Binding of fragment_login_init_pwd (LoginInitPwdFragment). */
class LoginInitPwdBinding(@JvmField val root: View) {
    /**
     * Every view of the init-password screen is resolved when the binding is constructed,
     * including the help text and both option texts, so each of these ids must stay in
     * fragment_login_init_pwd.
     */
    @JvmField val backView: TextView = root.findViewById(R.id.tv_init_pwd_back)
    @JvmField val title: TextView = root.findViewById(R.id.tv_login_title)
    @JvmField val passwordEdit: PasswordEditText = root.findViewById(R.id.et_init_password)
    @JvmField val loginButton: LoadingButton = root.findViewById(R.id.btn_init_pwd_login)
    @JvmField val helpView: TextView = root.findViewById(R.id.tv_init_pwd_help)
    @JvmField val primaryOptionView: TextView = root.findViewById(R.id.tv_option_primary)
    @JvmField val secondaryOptionView: TextView = root.findViewById(R.id.tv_option_secondary)
}
