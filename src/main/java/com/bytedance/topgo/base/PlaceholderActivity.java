package com.bytedance.topgo.base;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A screen whose content is not written yet: it shows its title (the manifest label) and nothing
 * else.
 */
public class PlaceholderActivity extends AppCompatActivity {
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(18f);
        title.setText(getTitle());
        setContentView(title);
    }

    /** Keeps a dialog the screen opened, so it is closed with the screen. */
    protected void keepDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    protected void onDestroy() {
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
