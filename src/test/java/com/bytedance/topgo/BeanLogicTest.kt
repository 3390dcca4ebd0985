/*
 * Parses JSON with the application's Gson into beans, then checks the logic those beans derive
 * from it. This covers the modes, protocols and addresses of VPN nodes, the choice of a location's
 * dot, agreement keys and links, the feedback flag, the filtering of auth methods and equality in
 * hash sets.
 */
package com.bytedance.topgo

import com.bytedance.topgo.bean.AgreementBean
import com.bytedance.topgo.bean.FlagResultBean
import com.bytedance.topgo.bean.LabInfoBean
import com.bytedance.topgo.bean.LoginV2Result
import com.bytedance.topgo.bean.VpnLocationBean
import com.bytedance.topgo.bean.WsNotifyMsgBean
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BeanLogicTest {
    /**
     * The reified T lets each test name only the bean type. Parsing goes through the application's
     * Gson, so the same adapters apply as in the app.
     */
    private inline fun <reified T> parse(json: String): T = TopGoApplication.getGson().fromJson(json, T::class.java)

    @Test
    fun vpnNodeCapabilitiesAndAddresses() {
        // With mode 1 and protocol_mode 0 the node supports only split mode and only UDP, and it
        // has no dual stack.
        val split = parse<VpnLocationBean.VpnDotBean>("""{"ip":"10.0.0.1","api_port":443,"mode":1,"protocol_mode":0,"type":"cloud"}""")
        assertTrue(split.supportSplit()); assertFalse(split.supportFull())
        assertTrue(split.supportUdp()); assertFalse(split.supportTcp()); assertFalse(split.supportDualStack())
        // Mode 0 with protocol_mode 2 supports both modes and both protocols, and dedicated true
        // makes needExclude true.
        val all = parse<VpnLocationBean.VpnDotBean>("""{"mode":0,"protocol_mode":2,"dedicated":true}""")
        assertTrue(all.supportSplit() && all.supportFull() && all.supportTcp() && all.supportUdp())
        assertTrue(all.needExclude())

        // apiIp gives the value set here only until fastIp is set; after that, fastIp wins and
        // apiIp returns 10.0.0.3.
        split.setApiIp("10.0.0.2")
        assertEquals("10.0.0.2", split.apiIp)
        split.fastIp = "10.0.0.3"
        assertEquals("10.0.0.3", split.apiIp)
        // An IPv6 ip4Domain becomes the VPN ip and is bracketed in apiIpAdjustV6. getApiUrl
        // brackets IPv6 hosts but leaves IPv4 hosts bare.
        split.ip4Domain = "fd00::5"
        assertEquals("fd00::5", split.getVpnIp())
        assertEquals("[fd00::5]", split.apiIpAdjustV6)
        assertEquals("https://[fd00::5]:443", VpnLocationBean.getApiUrl("fd00::5", 443))
        assertEquals("https://10.0.0.1:443", VpnLocationBean.getApiUrl("10.0.0.1", 443))

        // With a finished and successful test, a delay of 1999 passes, while 2000 counts as a ping
        // failure.
        split.hastest = true; split.testOk = true; split.delay = 1999
        assertFalse(split.isPingFailed)
        split.delay = 2000
        assertTrue(split.isPingFailed)
    }

    @Test
    fun vpnLocationPicksItsDot() {
        // currentDot falls back to the first dot until currentDotBean is set. isCloudNode is true
        // here because that first dot has type "cloud".
        val first = parse<VpnLocationBean.VpnDotBean>("""{"type":"cloud","dedicated":true}""")
        val second = parse<VpnLocationBean.VpnDotBean>("""{"type":"normal"}""")
        val location = VpnLocationBean().apply { vpnDotBeans = listOf(first, second) }
        assertSame(first, location.currentDot)
        assertTrue(location.isCloudNode)
        // False with two dots even though the first one is dedicated; with a single dedicated dot
        // it becomes true.
        assertFalse(location.isDeticated) // two dots
        location.currentDotBean = second
        assertSame(second, location.currentDot)
        assertSame(first, location.firstDot)
        // Auto selection makes isCloudNode false even though firstDot is still a cloud dot.
        location.isAuto = true
        assertFalse(location.isCloudNode)
        location.vpnDotBeans = listOf(first)
        assertTrue(location.isDeticated)
        // A location with no dots has a null currentDot.
        assertNull(VpnLocationBean().currentDot)
    }

    @Test
    fun agreementKeysAndLinks() {
        val bean = parse<AgreementBean>(
            """{"agreement_list":[{"id":1,"link":"https://a","is_required":true},{"id":2,"link":"https://b"},{"id":3}]}"""
        )
        // After item 2 is marked agreed, allAgreedProtocolKeys holds 1 and 3, and allProtocolKeys
        // holds all three ids. Links are joined with "、" from the items that have one.
        // safeGetAgreementItem returns null for id 3, and an empty list gives null keys rather
        // than an empty array.
        bean.safeGetAgreementItem(2)!!.isAgreed = true
        assertArrayEquals(intArrayOf(1, 3), bean.allAgreedProtocolKeys)
        assertArrayEquals(intArrayOf(1, 2, 3), bean.allProtocolKeys)
        assertEquals("https://a、https://b", bean.allProtocolLink)
        assertNull(bean.safeGetAgreementItem(3))
        assertNull(parse<AgreementBean>("""{"agreement_list":[]}""").allProtocolKeys)
    }

    @Test
    fun feedbackFlag() {
        val key = "common.config.client_feedback_hidden"
        val hidden = parse<FlagResultBean>("""{"flag_key":"$key","enabled":true,"option":{"key":"hidden_feedback_entry"}}""")
        // The pair is (is the feedback flag, is hidden). Hidden needs both enabled and the
        // matching option key, and any other flag key gives (false, false).
        assertEquals(Pair(true, true), hidden.isFeedbackFlagAndHidden())
        val disabled = parse<FlagResultBean>("""{"flag_key":"$key","enabled":false,"option":{"key":"hidden_feedback_entry"}}""")
        assertEquals(Pair(true, false), disabled.isFeedbackFlagAndHidden())
        assertEquals(Pair(false, false), parse<FlagResultBean>("""{"flag_key":"other","enabled":true}""").isFeedbackFlagAndHidden())
    }

    @Test
    fun unsupportedAuthMethodsAreDropped() {
        val next = parse<LoginV2Result.LoginV2NextBean>("""{"action":"2FA","auth_list":["sms","email","otp","face","passkey"]}""")
        // Drops "sms" and "face" and keeps the other methods in their order.
        next.excludeNotSupportAuth()
        assertEquals(listOf("email", "otp", "passkey"), next.authList)
    }

    @Test
    fun equalLabsAndNoticesCountOnceInAHashSet() {
        // Both pairs differ only in title and the set keeps one of each, so equality ignores the
        // title.
        assertEquals(1, hashSetOf(parse<LabInfoBean>("""{"id":"7","name":"Wiki","title":"a"}"""), parse<LabInfoBean>("""{"id":"7","name":"Wiki","title":"b"}""")).size)
        assertEquals(1, hashSetOf(parse<WsNotifyMsgBean>("""{"id":"n1","title":"a"}"""), parse<WsNotifyMsgBean>("""{"id":"n1","title":"b"}""")).size)
    }
}
