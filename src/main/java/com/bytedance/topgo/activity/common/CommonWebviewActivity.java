package com.bytedance.topgo.activity.common;

import com.bytedance.topgo.base.PlaceholderActivity;

public class CommonWebviewActivity extends PlaceholderActivity {
}
