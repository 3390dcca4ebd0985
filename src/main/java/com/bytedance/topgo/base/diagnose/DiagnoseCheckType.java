/*
 * Maps each diagnostic check constant to its localized display name, looking up a string resource
 * through the supplied Android context for every one of the seven checks.
 */
package com.bytedance.topgo.base.diagnose;

import android.content.Context;

import com.sanqihuyu.corplink.R;

import java.io.Serializable;

public enum DiagnoseCheckType implements Serializable {
    NET_CHECK,
    PROXY_CHECK,
    VPN_CHECK,
    PUBLIC_NETWORK_CHECK,
    PRIVATE_NETWORK_CHECK,
    DNS_SELFCHECK,
    ACCESS_SELFCHECK;

    /**
     * Requires a non-null context; each constant has its own case, so the lookup always receives
     * one of the seven resource ids listed here and the default branch is never taken.
     */
    public String getTypeName(Context ctx) {
        int name = -1;
        // Indexing values() by this constant's ordinal yields the constant itself, so the switch
        // branches on this.
        switch(DiagnoseCheckType.values()[this.ordinal()]) {
            case NET_CHECK: {
                name = R.string.diagnose_check_net_name;
                break;
            }
            case VPN_CHECK: {
                name = R.string.diagnose_check_vpn_name;
                break;
            }
            case DNS_SELFCHECK: {
                name = R.string.diagnose_selfcheck_dns_name;
                break;
            }
            case ACCESS_SELFCHECK: {
                name = R.string.diagnose_selfcheck_access_name;
                break;
            }
            case PROXY_CHECK: {
                name = R.string.diagnose_proxy_title;
                break;
            }
            case PUBLIC_NETWORK_CHECK: {
                name = R.string.diagnose_public_network_title;
                break;
            }
            case PRIVATE_NETWORK_CHECK: {
                name = R.string.diagnose_private_network_title;
                break;
            }
            default: {
                name = -1;
                break;
            }
        }

        return ctx.getString(name);
    }
}
