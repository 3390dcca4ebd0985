/*
 * Lists the stored OTP accounts with selection. On confirm, the selected ones are encoded with
 * OtpMigrationEncoder and the encoded text is drawn as a 600 by 600 QR bitmap. The adapter holds
 * the selection, and showQrCode reads it at the moment of the click. The image and its hint stay
 * hidden until the first successful encode. A failed encode only logs, leaving any earlier code on
 * screen.
 */
package com.bytedance.topgo.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.topgo.activity.adapter.OTPMigrationAdapter;
import com.bytedance.topgo.base.BaseActivity;
import com.bytedance.topgo.bean.OTPBean;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sanqihuyu.corplink.R;

import java.io.IOException;
import java.util.ArrayList;

import unnamed.Logger;
import unnamed.OtpListCoroutineKt;
import unnamed.OtpMigrationEncoder;
import unnamed.ToastUtils;

/**
 * Export of OTP accounts (the OTP sheet's "Export"): the stored accounts to pick from; confirm
 * shows the picked ones as one authenticator export QR code.
 */
public class OTPMigrationActivity extends BaseActivity {
    private static final String TAG = "OTPMigrationActivity";
    /**
     * Width and height in pixels of both the QR matrix and the bitmap; the pixel array holds 600 ×
     * 600 = 360000 entries.
     */
    private static final int QR_SIZE = 600;

    public final OTPMigrationAdapter adapter = new OTPMigrationAdapter();
    public ImageView qrImage;
    public TextView qrTips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_migration);
        setToolbar(getString(R.string.title_otp_migration), true);
        RecyclerView list = findViewById(R.id.rv_otp_migration);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        // Loaded once when the screen is created; accounts added later show only after the screen
        // is created again.
        adapter.updateData(OtpListCoroutineKt.loadOtpList());
        qrImage = findViewById(R.id.iv_otp_migration_qr);
        qrTips = findViewById(R.id.tv_otp_migration_tips);
        findViewById(R.id.btn_otp_migration_confirm).setOnClickListener(view -> showQrCode());
    }

    /** Shows the selected accounts as a QR code; with none selected only a hint toast shows. */
    public void showQrCode() {
        ArrayList<OTPBean> selected = adapter.getSelectedOtp();
        if (selected.isEmpty()) {
            ToastUtils.showToast(R.string.otp_migration_none);
            return;
        }
        try {
            BitMatrix matrix = new QRCodeWriter().encode(OtpMigrationEncoder.encode(selected), BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
            int[] pixels = new int[QR_SIZE * QR_SIZE];
            for (int y = 0; y < QR_SIZE; y++) {
                for (int x = 0; x < QR_SIZE; x++) {
                    // Row-major order: pixel (x, y) lands at y * 600 + x, so (2, 1) goes to index
                    // 602; set modules are black, all others white.
                    pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            qrImage.setImageBitmap(Bitmap.createBitmap(pixels, QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888));
            qrImage.setVisibility(View.VISIBLE);
            qrTips.setVisibility(View.VISIBLE);
        } catch (WriterException | IOException e) {
            Logger.error(TAG, "failed to make the export QR code", e);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
