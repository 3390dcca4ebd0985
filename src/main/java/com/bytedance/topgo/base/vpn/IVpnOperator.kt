package com.bytedance.topgo.base.vpn

import android.app.Activity
import android.content.Intent
import unnamed.Callback

/**
 * What the screens ask of the VPN: bind the service, connect and disconnect, change mode and
 * node, follow the status, and hand back the permission dialog's result.
 */
interface IVpnOperator {
    fun startStatusQuery()
    fun stopStatusQuery()
    fun bindService(activity: Activity)
    fun connectVpn(activity: Activity, callback: VpnOperatorImplKt.OnPermissionCallback)
    fun disconnectVpn()
    fun changeVpnMode()
    fun changeVpnNode(callback: Callback)
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    fun requestVpnLocation()
    fun requestVpnPermission(activity: Activity, callback: VpnOperatorImplKt.OnPermissionCallback)
    fun isConnected(): Boolean
    fun destroy()
}
