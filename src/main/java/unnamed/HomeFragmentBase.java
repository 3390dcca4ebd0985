package unnamed;

import android.app.ProgressDialog;

/**
 * Base of the home page: a spinner dialog shown while a VPN mode or node switch runs, and the
 * state MainActivity keeps on the page (OTP card expanded or folded, page active).
 */
public class HomeFragmentBase extends BaseFragment {
    private ProgressDialog progressDialog;
    /** -1 never chosen, 1 folded, 0 expanded. */
    public int otpExpandState = -1;
    public boolean otpExpandedDefault = true;
    /** Cleared when MainActivity stops. */
    public boolean isActive = true;
    /** The employee Wi-Fi certificate store, opened on first use. */
    public final kotlin.Lazy<CertRequestSp> pendingNotifyStore = kotlin.LazyKt.lazy(CertRequestSp::new);

    public void setOtpExpanded(boolean expanded) {
        otpExpandState = expanded ? 0 : 1;
    }

    public void showProgressDialog(boolean cancelable) {
        if (getActivity() == null) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
