/*
 * Asks the ping manager whether an endpoint passes an MTU probe sized from the selected MTU.
 */
package com.bytedance.topgo.base.vpn

/**
 * VPN Mtu检测
 */
internal suspend fun VpnManagerImpl.detectMtu(endpIp:String,endpPort:Int):Boolean{
       // The probe size is the selected MTU plus 32, so 1280 becomes 1312; vpnInfoBean must be
       // set.
       val mtu = vpnInfoBean!!.selectedMtu +32
       return  VpnLocationPingManager.reqMtuDetect(
           endpIp,endpPort, mtu
       );
    }
