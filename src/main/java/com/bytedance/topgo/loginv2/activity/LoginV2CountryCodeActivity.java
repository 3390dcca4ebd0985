/*
 * On creation the screen asks the shared sign-in view model for the calling codes and passes
 * showCountryCodes to receive the list. showCountryCodes fills the list view with one "name +code"
 * row per entry. A tap returns the chosen code as the result and closes the screen. A missing list
 * hides the list and shows the error text instead.
 */
package com.bytedance.topgo.loginv2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bytedance.topgo.bean.CountryInfoItemBean;
import com.bytedance.topgo.bean.CountryInfoListBean;
import com.sanqihuyu.corplink.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ViewActionHandler;

/**
 * Picks a country calling code from the server's list; the answer ("+" and the code) goes back
 * under EXTRA_COUNTRY_CODE. A list that cannot be had shows the error (ViewActionHandler 11).
 */
public class LoginV2CountryCodeActivity extends LoginV2BaseActivity {
    public static final String EXTRA_COUNTRY_CODE = "country_code";
    public static int staticState;

    private ListView listView;
    private TextView errorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_v2_country_code);
        listView = findViewById(R.id.lv_country_code);
        errorView = findViewById(R.id.tv_country_code_error);
        loginViewModel().getCountryCodes(this::showCountryCodes, new ViewActionHandler(this, 11));
    }

    /**
     * Always returns null. Rows keep the order of items, so a row's position indexes the same
     * entry. For example, an entry named France with code 33 shows as "France +33", and a tap on
     * it returns "+33".
     */
    private Object showCountryCodes(CountryInfoListBean bean) {
        List<CountryInfoItemBean> items = bean == null ? null : bean.getCountryInfoList();
        // A null bean or null list shows the error; an empty list only leaves the list view empty.
        if (items == null) {
            showErrorLayout();
            return null;
        }
        List<String> names = new ArrayList<>();
        for (CountryInfoItemBean item : items) {
            names.add(item.getName() + " +" + item.getIntlCallingCode());
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_COUNTRY_CODE, "+" + items.get(position).getIntlCallingCode()));
            finish();
        });
        return null;
    }

    /** The country code list could not be loaded. */
    public void showErrorLayout() {
        listView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }
}
