package unnamed;

/** The companion of CheckProxyItem.DiagnoseResultProxy; it holds nothing. */
public final class ProxyCompanion {
}
