package com.bytedance.topgo.activity;

import com.bytedance.topgo.base.PlaceholderActivity;

public class SpaKnockActivity extends PlaceholderActivity {
}
