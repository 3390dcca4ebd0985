/*
 * Checks the application that Robolectric builds from the manifest. Its static accessors must all
 * return that same instance, and the user agent must begin with the package name and a slash. MMKV
 * values must survive a new initialisation, and the app's Gson must read an empty string as zero
 * for a number field.
 */
package com.bytedance.topgo

import com.bytedance.topgo.bean.AgreementItemBean
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun applicationFromManifestSetsStaticsAndStores() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is TopGoApplication)
        assertSame(app, TopGoApplication.getInstance())
        assertSame(app, TopGoApplication.appContext)
        assertTrue(TopGoApplication.userAgent.startsWith(app.packageName + "/"))
        assertTrue((app as TopGoApplication).isMainProcess())

        MMKV.mmkvWithID("vpn_selected").encode("vpn_domain", "vpn.example.test")
        // Initialising MMKV again with the same application acts like a restart, so the value
        // written before must still be read back.
        MMKV.initialize(app) // a new start reads what the last one wrote
        assertEquals("vpn.example.test", MMKV.mmkvWithID("vpn_selected").decodeString("vpn_domain", null))
    }

    @Test
    fun appGsonReadsEmptyNumbersAsZero() {
        // The empty "id" string becomes 0 instead of failing the parse, while the other fields
        // still load.
        val item = TopGoApplication.getGson().fromJson("""{"id":"","copy":"Terms"}""", AgreementItemBean::class.java)
        assertEquals(0, item.id)
        assertEquals("Terms", item.copy)
    }
}
