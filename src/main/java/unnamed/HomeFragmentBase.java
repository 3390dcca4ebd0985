package unnamed;

import android.app.ProgressDialog;

/**
 * Base of the home page: a spinner dialog shown while a VPN mode or node switch runs.
 */
public class HomeFragmentBase extends BaseFragment {
    private ProgressDialog progressDialog;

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
