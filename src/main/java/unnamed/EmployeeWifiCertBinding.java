package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.topgo.view.LoadingButton;
import com.sanqihuyu.corplink.R;

/**
 * Binding of fragment_employee_wifi_cert: the certificate network's name, the certificate tip and
 * the button of the page's next step (apply, connect, disconnect).
 */
public final class EmployeeWifiCertBinding {
    public final View root;
    public final TextView tvSsid;
    public final TextView tips;
    public final LoadingButton actionButton;

    private EmployeeWifiCertBinding(View root) {
        this.root = root;
        this.tvSsid = root.findViewById(R.id.tv_ssid);
        this.tips = root.findViewById(R.id.tv_tips);
        this.actionButton = root.findViewById(R.id.btn_action);
    }

    public static EmployeeWifiCertBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        return new EmployeeWifiCertBinding(inflater.inflate(R.layout.fragment_employee_wifi_cert, parent, false));
    }
}
