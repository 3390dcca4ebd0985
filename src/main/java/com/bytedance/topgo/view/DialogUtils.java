/*
 * Fills a CommonDialog's title, message and two button views, found by id, or builds an
 * AlertDialog for agreements, then shows it and returns it. Each shortcut method funnels into
 * showDialog with fixed alignment, colours or buttons, so a change to showDialog reaches all of
 * them. Null or empty text hides the matching view through setTextOrHide.
 */
package com.bytedance.topgo.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sanqihuyu.corplink.R;

import unnamed.CommonDialog;

/**
 * Builds and shows the app's dialogs. Every method returns null and shows nothing when the
 * activity is null or finishing.
 */
public final class DialogUtils {
    private DialogUtils() {
    }

    private static boolean unusable(Activity activity) {
        // Checked before any view is built, so nothing is created for a missing or finishing
        // activity.
        return activity == null || activity.isFinishing();
    }

    /**
     * The message dialog. messageAlignment is a View.TEXT_ALIGNMENT_* value (2 start, 4 center);
     * a null title, message or negative text hides that part; a colour of 0 keeps the default.
     * Each button calls its listener and then dismisses the dialog.
     */
    public static CommonDialog showDialog(Activity activity, String message, int messageAlignment, String title,
                                          String positiveText, String negativeText, boolean cancelable,
                                          boolean canceledOnTouchOutside, int positiveColor, int negativeColor,
                                          DialogInterface.OnClickListener positiveListener,
                                          DialogInterface.OnClickListener negativeListener) {
        if (unusable(activity)) {
            return null;
        }
        CommonDialog dialog = new CommonDialog(activity);
        // The four views are looked up by id in the dialog's content; none is null-checked before
        // use below.
        TextView titleView = dialog.findViewById(R.id.tv_title);
        TextView messageView = dialog.findViewById(R.id.tv_message);
        TextView positiveView = dialog.findViewById(R.id.btn_positive);
        TextView negativeView = dialog.findViewById(R.id.btn_negative);
        // setTextOrHide uses TextUtils.isEmpty, so an empty string hides a view just as null does;
        // a null negativeText, for example, leaves a single positive button.
        setTextOrHide(titleView, title);
        setTextOrHide(messageView, message);
        messageView.setTextAlignment(messageAlignment);
        setTextOrHide(positiveView, positiveText);
        setTextOrHide(negativeView, negativeText);
        // 0 stands for the default colour, so fully transparent black (0x00000000) cannot be
        // chosen.
        if (positiveColor != 0) {
            positiveView.setTextColor(positiveColor);
        }
        if (negativeColor != 0) {
            negativeView.setTextColor(negativeColor);
        }
        // The listener runs before dismiss, so it sees the dialog still showing and gets
        // BUTTON_POSITIVE (-1) as which.
        positiveView.setOnClickListener(v -> {
            if (positiveListener != null) {
                positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
            dialog.dismiss();
        });
        negativeView.setOnClickListener(v -> {
            if (negativeListener != null) {
                negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            }
            dialog.dismiss();
        });
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
        return dialog;
    }

    /**
     * showDialog with the default button colours.
     */
    public static CommonDialog showAlert(Activity activity, String message, int messageAlignment, String title,
                                         String positiveText, String negativeText, boolean cancelable,
                                         boolean canceledOnTouchOutside,
                                         DialogInterface.OnClickListener positiveListener,
                                         DialogInterface.OnClickListener negativeListener) {
        return showDialog(activity, message, messageAlignment, title, positiveText, negativeText, cancelable,
                canceledOnTouchOutside, 0, 0, positiveListener, negativeListener);
    }

    /**
     * A message with one OK button.
     */
    public static CommonDialog show(Activity activity, String message, String title,
                                    DialogInterface.OnClickListener listener) {
        // The null check keeps getString off a null activity; showDialog then returns null for it
        // anyway.
        return showDialog(activity, message, View.TEXT_ALIGNMENT_CENTER, title,
                activity == null ? null : activity.getString(R.string.alert_btn), null, true, true, 0, 0,
                listener, null);
    }

    /**
     * A message with one action button and no cancel button.
     */
    public static CommonDialog showTipDialog(Activity activity, String message, String title, String buttonText,
                                             boolean cancelable, DialogInterface.OnClickListener listener) {
        // cancelable drives both back-button and outside-touch cancelling, so one flag rules both.
        return showDialog(activity, message, View.TEXT_ALIGNMENT_CENTER, title, buttonText, null, cancelable,
                cancelable, 0, 0, listener, null);
    }

    /**
     * The agreement dialog: the HTML message carries the agreement links. A null cancelText uses
     * the default cancel text. Not cancelable: the user agrees or cancels.
     */
    public static AlertDialog showProtocolDialog(Activity activity, String message, String title, String agreeText,
                                                 String cancelText, Runnable onAgree, Runnable onCancel) {
        if (unusable(activity)) {
            return null;
        }
        // Unlike the others this builds a plain AlertDialog; show() returns it already visible, so
        // its message view exists below.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY))
                .setPositiveButton(agreeText, (d, which) -> {
                    // AlertDialog dismisses itself after a button's listener runs, so no dismiss
                    // call is needed in either button.
                    if (onAgree != null) {
                        onAgree.run();
                    }
                })
                .setNegativeButton(cancelText != null ? cancelText : activity.getString(R.string.dialog_cancel), (d, which) -> {
                    if (onCancel != null) {
                        onCancel.run();
                    }
                })
                .setCancelable(false)
                .show();
        // Links in the HTML answer taps only once the message view has a LinkMovementMethod; the
        // lookup comes after show because the content does not exist before it.
        TextView messageView = dialog.findViewById(android.R.id.message);
        if (messageView != null) {
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return dialog;
    }

    private static void setTextOrHide(TextView view, CharSequence text) {
        // Visibility is set both ways, so the outcome does not depend on the view's state in the
        // layout.
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }
}
