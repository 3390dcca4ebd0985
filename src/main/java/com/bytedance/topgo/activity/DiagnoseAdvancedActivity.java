/*
 * Builds the two self-check rows, hands the same checker list to a DiagnoseExecutor, and shows
 * each finished check in the list. One list drives both the placeholder rows (one per checkType,
 * in list order) and the executor, so rows and checks stay aligned. Each result reaches the views
 * through runOnUiThread, and the view model's report response is observed to set the report line.
 * The executor is interrupted when the screen is destroyed.
 */
package com.bytedance.topgo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.topgo.activity.adapter.NetworkDiagnoseAdvanceAdapter;
import com.bytedance.topgo.base.BaseActivity;
import com.bytedance.topgo.base.diagnose.DiagnoseItemResult;
import com.bytedance.topgo.base.diagnose.SelfCheckAccessItem;
import com.bytedance.topgo.base.diagnose.SelfCheckDnsItem;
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
 * The advanced diagnosis: the self-checks of the config's self-check URL (DNS, then access), a
 * row each; when both have ended their "advance" report goes to the server.
 */
public class DiagnoseAdvancedActivity extends BaseActivity {
    /** The results of the checks, in the order they finished. */
    public final List<DiagnoseItemResult> results = new ArrayList<>();
    /** The server's answer to the report; null until it came, or when none came. */
    public BaseResponse<?> reportResponse;
    /**
     * Created with the field, before onCreate, so the static applyResult can always reach it; the
     * rows are given later through submitList.
     */
    private final NetworkDiagnoseAdvanceAdapter adapter = new NetworkDiagnoseAdvanceAdapter();
    private DiagnoseExecutor executor;
    private TextView reportView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnose_process);
        TitleBarBinding titleBar = TitleBarBinding.bind(findViewById(R.id.title_bar));
        titleBar.tvTitle.setText(R.string.title_diagnose_advanced);
        titleBar.tvBack.setOnClickListener(v -> finish());
        reportView = findViewById(R.id.tv_diagnose_report);
        // The shared layout's stop button has no role here, so this screen cannot be stopped by
        // the user; only onDestroy interrupts the run.
        findViewById(R.id.btn_diagnose_stop).setVisibility(View.GONE);

        // The default passed is null, so config can be null here; it goes to DiagnoseParam.of
        // unchanged.
        DiagnoseConfigBean config = (DiagnoseConfigBean) AppComponents.getInstance().getObject("diagnose_config", null);
        List<DiagnoseChecker> checkers = new ArrayList<>();
        checkers.add(new SelfCheckDnsItem());
        checkers.add(new SelfCheckAccessItem());
        // One placeholder row per checker, in the same order, so the adapter has a row for each
        // check before any result arrives; with two checkers there are two rows.
        List<DiagnoseItemResult> rows = new ArrayList<>();
        for (DiagnoseChecker checker : checkers) {
            rows.add(new DiagnoseItemResult(checker.checkType()));
        }
        adapter.submitList(rows);
        ((RecyclerView) findViewById(R.id.rv_diagnose)).setAdapter(adapter);

        DiagnoseViewModel viewModel = new ViewModelProvider(this).get(DiagnoseViewModel.class);
        viewModel.getReportResponse().observe(this, new ViewActionHandler(this, 4)::invoke);
        // The last argument is null here, where the process screen passes its VpnCommunicate, so
        // this screen binds no VPN service and has nothing to unbind.
        executor = new DiagnoseExecutor(getApplicationContext(), checkers, DiagnoseParam.of(config), null);
        // Results are re-posted with runOnUiThread because the adapter and the results list are
        // only changed on the UI thread; viewModel::report is handed over as the reporting step.
        executor.start(true, result -> runOnUiThread(new RunnableDispatcher(4, result, this)), viewModel::report);
    }

    @Override
    protected void onDestroy() {
        // Interrupting before super.onDestroy keeps later checks from running on for a screen that
        // is going away.
        executor.interrupt();
        super.onDestroy();
    }

    /** A self-check has ended: its row shows the result. */
    public static void applyResult(DiagnoseItemResult result, DiagnoseAdvancedActivity activity) {
        // results grows in finish order, not row order; the whole list is redrawn because no row
        // position is worked out here.
        activity.results.add(result);
        activity.adapter.setItem(result);
        activity.adapter.notifyDataSetChanged();
    }

    /** The server's answer to the diagnose report. */
    public static Object onDiagnoseResponse(DiagnoseAdvancedActivity activity, BaseResponse<?> response) {
        activity.reportResponse = response;
        // Only a non-null response with code 0 counts as sent; a null response or any other code
        // shows the failure text.
        boolean sent = response != null && response.getCode() == 0;
        activity.reportView.setText(sent ? R.string.diagnose_report_sent : R.string.diagnose_report_failed);
        return Unit.INSTANCE;
    }
}
