/*
 * Gives typed access to the views of the employee Wi-Fi password page. inflate builds the layout,
 * adds it to the parent itself when asked, and hands the view to bind. bind looks up the four
 * children under that root and passes them to the private constructor. getRoot returns the same
 * LinearLayout, so the binding works anywhere a ViewBinding is expected.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.bytedance.topgo.view.LoadingButton;
import com.sanqihuyu.corplink.R;

/**
 * Binding of fragment_employee_wifi_pwd: account and password of the employee (PEAP) Wi-Fi and the
 * connect button.
 */
public final class EmployeeWifiPwdBinding implements ViewBinding {
    public final LinearLayout rootView;
    public final EditText accountInput;
    public final EditText etPassword;
    public final LoadingButton connectButton;
    public final TextView tvSsid;

    private EmployeeWifiPwdBinding(LinearLayout rootView, EditText accountInput, EditText etPassword, LoadingButton connectButton,
            TextView tvSsid) {
        this.rootView = rootView;
        this.accountInput = accountInput;
        this.etPassword = etPassword;
        this.connectButton = connectButton;
        this.tvSsid = tvSsid;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static EmployeeWifiPwdBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToParent false returns the layout's own root rather than the
        // parent, which the LinearLayout cast in bind needs. parent must be non-null when
        // attachToParent is true.
        View view = inflater.inflate(R.layout.fragment_employee_wifi_pwd, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static EmployeeWifiPwdBinding bind(View view) {
        // findViewById results are passed on unchecked, so an id missing from the layout leaves
        // that field null instead of failing here.
        return new EmployeeWifiPwdBinding((LinearLayout) view,
                view.findViewById(R.id.et_account),
                view.findViewById(R.id.et_password),
                view.findViewById(R.id.btn_connect),
                view.findViewById(R.id.tv_ssid));
    }
}
