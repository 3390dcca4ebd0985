/*
 * Changes the password the way the drawer reaches it. The test goes through account security and
 * its nav host to the password form, then submits twice. A wrong old password shows the server's
 * message, re-enables the button and stays on the form. The right one, "secret1", shows the
 * success text, returns to the account home and updates the server's LDAP record.
 */
package com.bytedance.topgo.activity

import android.widget.EditText
import androidx.navigation.fragment.NavHostFragment
import com.bytedance.topgo.fragment.AccountPasswordChangeFragment
import com.bytedance.topgo.network.SignedInServer
import com.bytedance.topgo.view.LoadingButton
import com.sanqihuyu.corplink.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The password change of account security, as the drawer opens it. */
@RunWith(RobolectricTestRunner::class)
class AccountPasswordTest {
    @get:Rule
    val signedIn = SignedInServer()
    private val server get() = signedIn.server

    @After
    fun tearDown() {
        closeOpened()
    }

    @Test
    fun aWrongOldPasswordShowsTheMessageAndTheRightOneChangesIt() {
        val main = launchHome().first
        openDrawerItem(main, main.getString(R.string.home_drawer_menu_item_account))
        val screen = open(AccountSecurityActivity::class.java, awaitStarted(main, AccountSecurityActivity::class.java))
        val host = screen.supportFragmentManager.findFragmentById(R.id.account_security_nav_host) as NavHostFragment
        screen.findViewById<android.view.View>(R.id.tv_account_change_password).performClick()
        // A condition that never holds makes this a plain one-second wait, so the navigation to
        // the form can finish before primaryNavigationFragment is read.
        waitFor(1) { false }
        val form = host.childFragmentManager.primaryNavigationFragment as AccountPasswordChangeFragment
        val button = form.pwdBinding.actionButton as LoadingButton
        // The new and confirm fields get the same value, so only the old password decides the
        // outcome.
        fun submit(old: String, new: String) {
            form.requireView().findViewById<EditText>(R.id.et_old_password).setText(old)
            form.requireView().findViewById<EditText>(R.id.et_new_password).setText(new)
            form.requireView().findViewById<EditText>(R.id.et_confirm_password).setText(new)
            button.binding.root.performClick()
        }

        submit("not-the-password", "secret22")
        assertTrue(waitFor(15) { ShadowToast.getTextOfLatestToast() == "The old password is wrong" })
        // The button must be clickable again after a failure, or the second submit would be
        // ignored.
        assertTrue(button.binding.root.isClickable)
        assertEquals(R.id.pwdChangeFragment, host.navController.currentDestination!!.id)

        submit("secret1", "secret22")
        assertTrue(waitFor(15) { ShadowToast.getTextOfLatestToast() == screen.getString(R.string.account_modify_success) })
        assertEquals(R.id.accountHomeFragment, host.navController.currentDestination!!.id)
        // ldapUsers is keyed by the signed-in user's id, so this reads that user's stored
        // password.
        assertEquals("secret22", server.ldapUsers[server.userId])
    }
}
