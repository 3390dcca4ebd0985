/*
 * Runs the ordered network checks through a DiagnoseExecutor, one row per checker, and lets the
 * user stop the run part way. The checker list is built once and gives both the rows and the
 * executor's work. The test results.size() == rows.size() is how stop and applyResult tell that
 * the run has finished. A VpnCommunicate is bound before the executor starts and unbound in
 * onDestroy after the executor is interrupted. Results and the report response are applied on the
 * UI thread.
 */
package com.bytedance.topgo.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.topgo.activity.adapter.NetworkDiagnoseAdapter;
import com.bytedance.topgo.base.BaseActivity;
import com.bytedance.topgo.base.diagnose.CheckNetStatusItem;
import com.bytedance.topgo.base.diagnose.CheckPrivateNetworkItem;
import com.bytedance.topgo.base.diagnose.CheckProxyItem;
import com.bytedance.topgo.base.diagnose.CheckPublicNetworkItem;
import com.bytedance.topgo.base.diagnose.CheckVpnItem;
import com.bytedance.topgo.base.diagnose.DiagnoseItemResult;
import com.bytedance.topgo.base.vpn.VpnCommunicate;
import com.bytedance.topgo.bean.DiagnoseConfigBean;
import com.bytedance.topgo.network.BaseResponse;
import com.bytedance.topgo.viewmodel.DiagnoseViewModel;
import com.sanqihuyu.corplink.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import unnamed.AppComponents;
import unnamed.DiagnoseChecker;
import unnamed.DiagnoseExecutor;
import unnamed.DiagnoseParam;
import unnamed.RunnableDispatcher;
import unnamed.TitleBarBinding;
import unnamed.ViewActionHandler;

/**
 * The diagnosis: network, proxy, VPN, public network and (when the config enables it) private
 * network checked in order, a row each (running, passed, failed with the failed sites, skipped,
 * or stopped). When the last has ended the report goes to the server.
 */
public class DiagnoseProcessActivity extends BaseActivity {
    /** The results of the checks, in the order they finished. */
    public final List<DiagnoseItemResult> results = new ArrayList<>();
    /** The server's answer to the report; null until it came, or when none came. */
    public BaseResponse<?> reportResponse;
    /**
     * One entry per checker, fixed after onCreate; its size is the total that the result count is
     * compared to.
     */
    private final List<DiagnoseItemResult> rows = new ArrayList<>();
    private NetworkDiagnoseAdapter adapter;
    private DiagnoseExecutor executor;
    private VpnCommunicate vpnCommunicate;
    private TextView reportView;
    private Button stopButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnose_process);
        TitleBarBinding titleBar = TitleBarBinding.bind(findViewById(R.id.title_bar));
        titleBar.tvTitle.setText(R.string.title_diagnose_process);
        titleBar.tvBack.setOnClickListener(v -> finish());
        reportView = findViewById(R.id.tv_diagnose_report);
        stopButton = findViewById(R.id.btn_diagnose_stop);
        stopButton.setOnClickListener(v -> stop());

        DiagnoseConfigBean config = (DiagnoseConfigBean) AppComponents.getInstance().getObject("diagnose_config", null);
        List<DiagnoseChecker> checkers = new ArrayList<>();
        checkers.add(new CheckNetStatusItem());
        checkers.add(new CheckProxyItem());
        checkers.add(new CheckVpnItem());
        checkers.add(new CheckPublicNetworkItem());
        // The private network check is added only with a non-null config that enables it, so there
        // are four rows or five.
        if (config != null && config.getPrivateNetworkEnable()) {
            checkers.add(new CheckPrivateNetworkItem());
        }
        for (DiagnoseChecker checker : checkers) {
            rows.add(new DiagnoseItemResult(checker.checkType()));
        }
        adapter = new NetworkDiagnoseAdapter(this, rows);
        ((RecyclerView) findViewById(R.id.rv_diagnose)).setAdapter(adapter);

        DiagnoseViewModel viewModel = new ViewModelProvider(this).get(DiagnoseViewModel.class);
        viewModel.getReportResponse().observe(this, new ViewActionHandler(this, 5)::invoke);
        // The bind callback does nothing; the connection object itself is what the executor
        // receives below.
        vpnCommunicate = new VpnCommunicate(getApplicationContext(), vpnManager -> { });
        vpnCommunicate.bindVpnService();
        executor = new DiagnoseExecutor(getApplicationContext(), checkers, DiagnoseParam.of(config), vpnCommunicate);
        // Each result is re-posted with runOnUiThread because the adapter, results and stopButton
        // are only touched on the UI thread; viewModel::report is handed over as the reporting
        // step.
        executor.start(false, result -> runOnUiThread(new RunnableDispatcher(5, result, this)), viewModel::report);
    }

    /** Stops the run before its next check: the rows still pending show it was stopped. */
    private void stop() {
        // A press after an interrupt, or after every result is in, closes the screen. For example,
        // with 5 rows and 5 results, stop means leave. Otherwise the press interrupts the run.
        if (executor.isInterrupted() || results.size() == rows.size()) {
            finish();
            return;
        }
        executor.interrupt();
        // The adapter redraws the rows still pending with its interrupted flag set. The label
        // changes so the next press, now seeing isInterrupted, takes the finish branch.
        adapter.setInterrupted(true);
        adapter.notifyDataSetChanged();
        stopButton.setText(R.string.diagnose_done);
    }

    @Override
    protected void onDestroy() {
        // Interrupts the run, then unbinds the service bound in onCreate, so each bind has its
        // unbind.
        executor.interrupt();
        vpnCommunicate.unbindVpnService();
        super.onDestroy();
    }

    /** A check has ended: its row shows the result. */
    public static void applyResult(DiagnoseItemResult result, DiagnoseProcessActivity activity) {
        activity.results.add(result);
        activity.adapter.setItem(result);
        activity.adapter.notifyDataSetChanged();
        // When the last result arrives, for example the fifth of five, the button shows done; a
        // later press then finishes the screen through stop().
        if (activity.results.size() == activity.rows.size()) {
            activity.stopButton.setText(R.string.diagnose_done);
        }
    }

    /** The server's answer to the diagnose report. */
    public static Object onDiagnoseResponse(DiagnoseProcessActivity activity, BaseResponse<?> response) {
        activity.reportResponse = response;
        // A null response or a non-zero code both show the failure text.
        boolean sent = response != null && response.getCode() == 0;
        activity.reportView.setText(sent ? R.string.diagnose_report_sent : R.string.diagnose_report_failed);
        return Unit.INSTANCE;
    }
}
