package unnamed

// A VPN tip to show (Gson-stored): what happened ("fixing", "fixedByChangeTunnel", ...), when, and
// the nodes it went from and to.
class VpnTipEvent {
    var action: String = ""
    var timestamp: Long = 0
    var from: String? = null
    var to: String? = null

    override fun toString(): String = "VpnTipEvent(action=$action, timestamp=$timestamp, from=$from, to=$to)"
}
