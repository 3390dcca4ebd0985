package com.bytedance.topgo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.lifecycle.ViewModelProvider;

import com.bytedance.topgo.base.BaseActivity;
import com.bytedance.topgo.viewmodel.DiagnoseViewModel;
import com.sanqihuyu.corplink.R;

import unnamed.TitleBarBinding;

/**
 * The network diagnosis' first page (from the VPN settings page and the home page's VPN failure
 * dialog): it loads the diagnose config from the server, then offers the diagnosis and the
 * advanced self-checks.
 */
public class DiagnoseEntryActivity extends BaseActivity {
    private DiagnoseViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnose_entry);
        TitleBarBinding titleBar = TitleBarBinding.bind(findViewById(R.id.title_bar));
        titleBar.tvTitle.setText(R.string.diagnose_entry_title);
        titleBar.tvBack.setOnClickListener(v -> finish());
        Button start = findViewById(R.id.btn_diagnose_start);
        Button advanced = findViewById(R.id.btn_diagnose_advanced);
        start.setOnClickListener(v -> startActivity(new Intent(this, DiagnoseProcessActivity.class)));
        advanced.setOnClickListener(v -> startActivity(new Intent(this, DiagnoseAdvancedActivity.class)));
        viewModel = new ViewModelProvider(this).get(DiagnoseViewModel.class);
        // the checks read the config the request stores, so they start once it has ended
        viewModel.getDiagnoseConfig().observe(this, config -> {
            start.setEnabled(true);
            advanced.setEnabled(true);
        });
        viewModel.loadDiagnoseConfig();
    }
}
