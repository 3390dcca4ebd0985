package unnamed;

/** The companion of CheckVpnItem.DiagnoseResultVpn; it holds nothing. */
public final class VpnCompanion {
}
