package com.bytedance.topgo.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.bytedance.topgo.bean.ApplicationListBean;
import com.bytedance.topgo.viewmodel.HomeViewModel;
import com.sanqihuyu.corplink.R;

import unnamed.ActivityViewModelFactory;

/**
 * The app list ("show all" on the home page, extra app_list: the home page's apps, shown until
 * the server's come): HomeAppListFragment, and HomeAppSearchFragment for the search.
 */
public class AppListActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HomeViewModel viewModel = new ViewModelProvider(this, new ActivityViewModelFactory(this)).get(HomeViewModel.class);
        ApplicationListBean apps = (ApplicationListBean) getIntent().getSerializableExtra("app_list");
        if (apps != null && viewModel.getAppList().getValue() == null) {
            viewModel.getAppList().setValue(apps);
        }
        setContentView(R.layout.activity_app_list);
    }
}
