package com.bytedance.topgo.widget;

import android.appwidget.AppWidgetProvider;

/** The home-screen widget; MainActivity tells it whether OTP is on (extra key_is_otp_on). */
public class CorpLinkAppWidgetProvider extends AppWidgetProvider {
}
