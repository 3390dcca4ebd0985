package com.bytedance.topgo.activity;

import com.bytedance.topgo.base.PlaceholderActivity;

/** The network diagnosis screen, opened from the VPN settings page. */
public class DiagnoseEntryActivity extends PlaceholderActivity {
}
