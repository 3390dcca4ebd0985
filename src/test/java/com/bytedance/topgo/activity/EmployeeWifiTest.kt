package com.bytedance.topgo.activity

import android.app.Activity
import android.net.wifi.WifiEnterpriseConfig
import android.net.wifi.WifiManager
import android.os.Looper
import android.security.KeyChain
import android.util.Base64
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.bytedance.topgo.fragment.EmployeeWifiCertFragment
import com.bytedance.topgo.fragment.EmployeeWifiPwdFragment
import com.bytedance.topgo.network.SignedInServer
import com.sanqihuyu.corplink.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.WifiPaths
import unnamed.CertRequestSp
import unnamed.Navigator
import unnamed.WifiConnectHelper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class EmployeeWifiTest {
    @get:Rule
    val signedIn = SignedInServer()
    private val server get() = signedIn.server
    private val wifiManager get() = RuntimeEnvironment.getApplication().getSystemService(WifiManager::class.java)

    @Before
    fun setUp() {
        allowWifi()
    }

    /** corplink://employee_wifi from the main screen. */
    private fun openEmployeeWifi(): EmployeeWifiHomeActivity {
        val main = launchHome().second.requireActivity()
        Navigator.navigateTo(main, "corplink://employee_wifi", "")
        return follow(main, EmployeeWifiHomeActivity::class.java)
    }

    private fun page(activity: EmployeeWifiHomeActivity) = activity.supportFragmentManager.findFragmentById(R.id.employee_wifi_container)!!

    private fun label(button: com.bytedance.topgo.view.LoadingButton) = button.binding.labelView.text.toString()

    @Test
    fun peapJoinsTheNetworkWithTheDecryptedPasswordAndLeavesIt() {
        server.wifi.employeeAuthType = "peap"
        server.wifi.employeeHidePassword = true
        val removeCaStore = installSystemCaStore(WifiPaths.certificateAuthority().certificate)
        try {
            val activity = openEmployeeWifi()
            val page = page(activity) as EmployeeWifiPwdFragment
            assertEquals(activity.getString(R.string.employee_wifi_password_hidden), page.mBinding.etPassword.text.toString())

            page.mBinding.connectButton.binding.root.performClick(); settle()
            val network = wifiManager.configuredNetworks.single()
            assertEquals("\"Example-Staff\"", network.SSID)
            assertEquals(WifiEnterpriseConfig.Eap.PEAP, network.enterpriseConfig.eapMethod)
            assertEquals("user1", network.enterpriseConfig.identity)
            assertEquals("staff-secret", network.enterpriseConfig.password)
            assertTrue(shadowOf(wifiManager).isNetworkEnabled(network.networkId))

            joinWifi("Example-Staff")
            assertEquals(activity.getString(R.string.employee_wifi_disconnect), label(page.mBinding.connectButton))

            page.mBinding.connectButton.binding.root.performClick(); settle()
            assertFalse(shadowOf(wifiManager).isNetworkEnabled(network.networkId))
            assertEquals(activity.getString(R.string.employee_wifi_connect), label(page.mBinding.connectButton))
        } finally {
            removeCaStore()
        }
    }

    @Test
    fun aJoinThatNobodyListensToEndsConnected() {
        server.wifi.employeeAuthType = "peap"
        val removeCaStore = installSystemCaStore(WifiPaths.certificateAuthority().certificate)
        try {
            val activity = openEmployeeWifi()
            val helper = WifiConnectHelper(activity, activity.lifecycleScope)
            helper.doConnect("Example-Staff", "user1", "staff-secret", "", "", false, null, null, null, false, null); settle()
            joinWifi("Example-Staff")
            assertTrue(helper.connectionState!!.isConnected)
        } finally {
            removeCaStore()
        }
    }

    @Test
    fun refusedJoinIsCheckedAgainThreeSecondsLater() {
        server.wifi.employeeAuthType = "peap"
        val removeCaStore = installSystemCaStore(WifiPaths.certificateAuthority().certificate)
        try {
            val activity = openEmployeeWifi()
            val button = (page(activity) as EmployeeWifiPwdFragment).mBinding.connectButton

            button.binding.root.performClick(); settle()
            refuseWifi()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            assertEquals(activity.getString(R.string.connectedFail), ShadowToast.getTextOfLatestToast())
            assertEquals(activity.getString(R.string.employee_wifi_connect), label(button))

            // Refused, yet the device is on the network when checked again.
            button.binding.root.performClick(); settle()
            refuseWifi()
            onWifi("Example-Staff")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            assertEquals(activity.getString(R.string.employee_wifi_disconnect), label(button))
        } finally {
            removeCaStore()
        }
    }

    @Test
    fun eapTlsCertificateIsAppliedStoredAndUsedToJoin() {
        // The main screen applies for the certificate; the home card offers its install, whose OK
        // leads to the employee Wi-Fi page.
        val (main, home) = launchHome()
        val card = home.mBinding.wifiCard
        assertTrue(waitFor(15) { card.isShown && card.tvInstallCert.isShown })
        card.tvInstallCert.performClick()
        val installer = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(KeyChain.createInstallIntent().action, installer.action)
        assertArrayEquals(Base64.decode(CertRequestSp().loadWifiCertPk12(), Base64.DEFAULT), installer.getByteArrayExtra("PKCS12"))
        shadowOf(main).receiveResult(installer, Activity.RESULT_OK, null)
        assertFalse(card.tvInstallCert.isShown)
        val activity = follow(main, EmployeeWifiHomeActivity::class.java)
        val page = page(activity) as EmployeeWifiCertFragment
        assertEquals(activity.getString(R.string.wifi_cert_ready_tips), page.mBinding.tips.text.toString())

        page.mBinding.actionButton.binding.root.performClick(); settle()
        val config = wifiManager.configuredNetworks.single().enterpriseConfig
        assertEquals(WifiEnterpriseConfig.Eap.TLS, config.eapMethod)
        assertTrue(config.clientCertificate.subjectX500Principal.name.contains("CN=" + server.userEmail))
        assertEquals(WifiPaths.certificateAuthority().certificate, config.caCertificate)

        joinWifi("Example-Staff")
        assertEquals(activity.getString(R.string.employee_wifi_disconnect), label(page.mBinding.actionButton))
        assertTrue(CertRequestSp().hasWifiCert())
    }

    @Test
    fun expiredCertificateShowsTheExpiryTipAndIsAppliedForAgain() {
        server.wifi.certLifetimeMs = -1000
        val activity = openEmployeeWifi()
        val page = page(activity) as EmployeeWifiCertFragment
        assertEquals(activity.getString(R.string.wifi_cert_expired_tips), page.mBinding.tips.text.toString())
        assertEquals(activity.getString(R.string.wifi_cert_apply), label(page.mBinding.actionButton))

        server.wifi.certLifetimeMs = 3_600_000
        page.mBinding.actionButton.binding.root.performClick(); settle()
        assertEquals(2, server.wifi.issuedCerts.size)
        assertEquals(activity.getString(R.string.wifi_cert_ready_tips), page.mBinding.tips.text.toString())
        assertEquals(activity.getString(R.string.employee_wifi_connect), label(page.mBinding.actionButton))
    }

    @Test
    fun wiredScreenCopiesTheAccount() {
        server.wifi.wiredAccount = "wired-user1"
        val activity = openEmployeeWifi()
        activity.findViewById<TextView>(R.id.tv_wired).performClick()
        val wired = follow(activity, WiredLanActivity::class.java)
        assertEquals("wired-user1", wired.findViewById<TextView>(R.id.tv_wired_account).text.toString())

        wired.findViewById<android.view.View>(R.id.layout_wired_account).performClick()
        assertEquals("wired-user1", clipboardText())
    }
}
