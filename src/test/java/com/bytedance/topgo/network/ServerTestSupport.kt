package com.bytedance.topgo.network

import com.tencent.mmkv.MMKV
import org.greenrobot.eventbus.EventBus
import org.junit.rules.ExternalResource
import standin.StandInServer
import unnamed.ApiClient

/**
 * Stores what activation stores for the given stand-in (host, certificate, SPA port and switch),
 * points the activation service setting at it, and rebuilds the client. The app starts on a new
 * event bus, as a new process does: screens of earlier tests in this JVM stay on the old one.
 */
fun activateWith(main: StandInServer, backup: StandInServer? = null) {
    EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    val global = MMKV.mmkvWithID("Global", MMKV.MULTI_PROCESS_MODE)
    global.encode("activate_server", "https://" + main.hostPort())
    global.encode("activate_spa_port", main.server.port)
    global.encode("activate_spa_enable", main.spaEnable)
    global.encode("activate_code", "acme")
    global.encode("activate_host", main.hostPort())
    global.encode("activate_backup_domain", backup?.hostPort() ?: "")
    global.encode("use_backup_domain", false)
    global.encode("self_signed_cert", main.certificatePem())
    ApiClient.instance = ApiClient()
}

/** Stores the signed-in user the way sign-in leaves it (the name and email the home page shows). */
fun signInAs(server: StandInServer) {
    val store = unnamed.PreferenceStore.getInstance()
    store.putString("ur_full", server.userName)
    store.putString("ur_email", server.userEmail)
    store.putString("ur_id", server.userId)
}

/**
 * A test's stand-in server: started, the app activated against it and a user signed in before the
 * test (before the class's own @Before); shut down after it (after the class's own @After).
 */
class SignedInServer : ExternalResource() {
    lateinit var server: StandInServer
        private set

    override fun before() {
        server = StandInServer.start()
        activateWith(server)
        signInAs(server)
    }

    override fun after() = server.shutdown()
}
