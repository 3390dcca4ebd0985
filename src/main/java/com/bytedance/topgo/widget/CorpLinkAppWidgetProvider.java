/*
 * Keeps the widget's OTP label in step with a stored flag. A broadcast carrying the key_is_otp_on
 * extra stores the flag and redraws every widget of this provider itself. Other broadcasts go to
 * the platform's usual widget handling, which calls onUpdate. onUpdate reads only the stored flag,
 * so any redraw shows the last value stored.
 */
package com.bytedance.topgo.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.sanqihuyu.corplink.R;

import unnamed.PreferenceStore;

/**
 * The home-screen widget: whether codes (OTP) are on, and a tap opens the app. MainActivity tells
 * it whether OTP is on (extra key_is_otp_on), which it keeps and shows on every widget.
 */
public class CorpLinkAppWidgetProvider extends AppWidgetProvider {
    static final String KEY_IS_OTP_ON = "key_is_otp_on";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Handled here and returned early, so the base class never sees this broadcast as a widget
        // action.
        if (intent.hasExtra(KEY_IS_OTP_ON)) {
            PreferenceStore.getInstance().putBoolean("widget_is_otp_on", intent.getBooleanExtra(KEY_IS_OTP_ON, false));
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // The broadcast carries no widget ids, so the manager supplies all of this provider's.
            // With none placed, the array is empty and onUpdate draws nothing.
            onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, CorpLinkAppWidgetProvider.class)));
            return;
        }
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        boolean otpOn = PreferenceStore.getInstance().getBoolean("widget_is_otp_on");
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // One PendingIntent serves every widget. FLAG_UPDATE_CURRENT refreshes it on each update,
        // and FLAG_IMMUTABLE states the mutability that Android 12 and later demand.
        PendingIntent open = PendingIntent.getActivity(context, 0, launch,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        for (int id : appWidgetIds) {
            // Each id gets fresh RemoteViews, because updateAppWidget replaces the widget's whole
            // view set.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_corplink);
            views.setTextViewText(R.id.tv_widget_otp, context.getString(otpOn ? R.string.widget_otp_on : R.string.widget_otp_off));
            views.setOnClickPendingIntent(R.id.widget_root, open);
            manager.updateAppWidget(id, views);
        }
    }
}
