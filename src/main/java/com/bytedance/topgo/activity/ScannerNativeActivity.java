/*
 * Drives a QR scanning screen. It asks for the camera permission and sets up a ZxingEntry that
 * owns the camera preview, the decode handlers, the beep player and the inactivity timer. That
 * entry's lifetime is tied to the activity's onResume, onPause and onDestroy. Images can also be
 * picked from the gallery and sent to the same decoder as a bitmap. Decoded text arrives in
 * ZxingCallback, which filters it by the from_page extra and routes it by scheme, host and path to
 * another screen, an event bus post or an activity result. Permission requests store their
 * callback in PermissionUtils so that onRequestPermissionsResult can answer them later.
 */
package com.bytedance.topgo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.topgo.TopGoApplication;
import com.bytedance.topgo.activity.common.CommonWebviewActivity;
import com.bytedance.topgo.base.BaseActivity;
import com.bytedance.topgo.base.zxing.view.ViewfinderView;
import com.bytedance.topgo.bean.GuestWifiRecordBean;
import com.bytedance.topgo.view.DialogUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.Future;

import unnamed.AdapterClickListener;
import unnamed.ArrayUtils;
import unnamed.ActivityUtils;
import unnamed.AppState;
import unnamed.CameraManager;
import unnamed.CaptureHandler;
import unnamed.DecodeCallback;
import unnamed.DecodeThread;
import com.google.zxing.Result;
import unnamed.DialogListener;
import unnamed.DnsResolver;
import org.greenrobot.eventbus.EventBus;
import unnamed.GlobalLayoutListener;
import unnamed.InactivityTimer;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Lazy;
import kotlin.LazyKt;
import unnamed.Logger;
import unnamed.DialogPermissionTipsBinding;
import unnamed.OtpScanEvent;
import unnamed.ParamSupplier;
import unnamed.PermissionSp;
import unnamed.PermissionUtils;
import unnamed.ReflectUtils;
import unnamed.ScanResultRunnable;
import unnamed.ToastUtils;
import unnamed.WifiStateCallback;
import unnamed.ZxingEntry;
import unnamed.ZxingHandler;

public final class ScannerNativeActivity extends BaseActivity {
    /**
     * Request code for the gallery pick; onActivityResult acts only on results that carry this
     * code together with RESULT_OK.
     */
    private final int REQUEST_CODE_OPEN_ALBUM      = 100;
    private       ZxingEntry  zxing;

    /**
     * Holds the from_page extra; the value add_otp makes ZxingCallback.onSuccess reject any text
     * that is not an otpauth link.
     */
    private String           from;
    /**
     * Guest record from the launching intent, forwarded to MainActivity when a guest wifi token is
     * scanned; it stays null if the extra is absent or could not be read.
     */
    private       GuestWifiRecordBean guestInfo;
    /**
     * Built in showPermissionTips and dismissed by both outcomes of the camera request; it stays
     * null when the tips were never shown.
     */
    private Dialog mPermissionTipsDialog;
    /**
     * The preference store is created on first use, through getMPermissionSp, and then reused.
     */
    private final Lazy permissionSpLazy = LazyKt.lazy(new ParamSupplier(21));

    /**
     * Static entry that opens this app's system settings page through PermissionUtils; the dialog
     * and button index are ignored.
     */
    public static void openSettings(ScannerNativeActivity activity, DialogInterface dialog, int which) {
        PermissionUtils.openAppSettings(activity);
    }

    private final PermissionSp getMPermissionSp() {
        return (PermissionSp)permissionSpLazy.getValue();
    }

    public static PermissionSp createPermissionSp() {
        return new PermissionSp();
    }

    /**
     * Static click entry that only calls openAlbum on the given activity.
     */
    public static void onAlbumClick(ScannerNativeActivity activity, View view) {
        activity.openAlbum();
    }

    /**
     * With storage read access it opens the image picker at once; otherwise it requests access
     * with code 1103 and parks the callback in PermissionUtils.storageCallback, where
     * onRequestPermissionsResult finds it.
     */
    private final void openAlbum() {
        if (PermissionUtils.hasPermission(this, "android.permission.READ_EXTERNAL_STORAGE")) {
            int requestCode = REQUEST_CODE_OPEN_ALBUM;
            Intent intent = new Intent("android.intent.action.PICK");
            intent.setType("image/*");
            startActivityForResult(intent, requestCode);
        } else {
            PermissionUtils.requestPermission(this, "android.permission.READ_EXTERNAL_STORAGE", 1103, PermissionUtils.storageCallback = new WifiStateCallback() {
                @Override
                public void onPermissionAllowed() {
                    // Same picker launch as the granted path, now run from the permission result,
                    // so the pick still comes back with the album request code.
                    ScannerNativeActivity activity = ScannerNativeActivity.this;
                    int requestCode = activity.getREQUEST_CODE_OPEN_ALBUM();
                    Intent intent = new Intent("android.intent.action.PICK");
                    intent.setType("image/*");
                    activity.startActivityForResult(intent, requestCode);
                }

                @Override
                public void onPermissionDenied() {
                    // Arguments go in desc, title order to match the parameters of
                    // showPermissionDeniedDialog.
                    showPermissionDeniedDialog(getString(com.sanqihuyu.corplink.R.string.scan_permission_read_storage_desc), getString(com.sanqihuyu.corplink.R.string.scan_permission_read_storage_title));
                }
            });
        }
    }

    /**
     * Builds a dialog explaining why the camera is needed, pins it near the top of the screen and
     * shows it while the system permission prompt is up.
     */
    private final void showPermissionTips() {
        this.mPermissionTipsDialog = new Dialog(this, com.sanqihuyu.corplink.R.style.AlertDialog);
        DialogPermissionTipsBinding binding = DialogPermissionTipsBinding.inflate(LayoutInflater.from(this.getContext()));
        String text = this.getString(com.sanqihuyu.corplink.R.string.permission_camera_title);
        TextView title = binding.tvTitle;
        title.setText(text);
        text = this.getString(com.sanqihuyu.corplink.R.string.permission_camera_desc);
        TextView desc = binding.tvDesc;
        desc.setText(text);
        Dialog dialog = this.mPermissionTipsDialog;
        if (dialog != null) {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setContentView(binding.linearLayout, layoutParams);
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                window.setBackgroundDrawableResource(android.R.color.transparent);
                // At the top, params.y pushes the dialog down from the top edge.
                window.setGravity(Gravity.TOP);
                // Width is the screen width less dpToPx(32); if that scales by density 3, 32
                // becomes 96, so a 1080px screen gives a 984px dialog.
                params.width = ArrayUtils.getScreenWidth(TopGoApplication.instance) - AppState.dpToPx(TopGoApplication.instance, 32);
                params.y = AppState.dpToPx(TopGoApplication.instance, 28);
                window.setAttributes(params);
            }
        }

        Dialog tipsDialog = this.mPermissionTipsDialog;
        if (tipsDialog != null) {
            tipsDialog.show();
        }

    }


    /**
     * Runs callback.onPermissionAllowed at once when the camera is already granted; otherwise it
     * may show the one-time tips dialog and then asks the system with code 1100, with the answer
     * coming back through onRequestPermissionsResult.
     */
    public final void checkPermission(WifiStateCallback callback) {

        boolean hasPermission = PermissionUtils.hasPermission(this, "android.permission.CAMERA");
        if (!hasPermission) {
            // The platform returns false both before the first request and after the user chose
            // not to be asked again, so the tips can only appear in those cases.
            boolean shouldShow = this.shouldShowRequestPermissionRationale("android.permission.CAMERA");
            Logger.debug("Permission", "shouldShowRequestPermissionRationale = " + shouldShow);
            if (!shouldShow) {
                // the tips dialog is only shown once
                if (!this.getMPermissionSp().sp.decodeBool("camera_tips_showed")) {
                    this.getMPermissionSp().sp.putBoolean("camera_tips_showed", true);
                    this.showPermissionTips();
                }
            }

            // Stored so that onRequestPermissionsResult can match code 1100 back to this callback.
            PermissionUtils.cameraCallback = callback;
            PermissionUtils.requestPermission(this, "android.permission.CAMERA", 1100, callback);
        } else {
            callback.onPermissionAllowed();
        }
    }

    public final int getREQUEST_CODE_OPEN_ALBUM() {
        return this.REQUEST_CODE_OPEN_ALBUM;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, including a cancelled pick, is ignored.
        if (resultCode == RESULT_OK && REQUEST_CODE_OPEN_ALBUM == requestCode) {
            // resolve the file path of the picked image
            String filePath = null;
            try {
                Uri uri = null;
                boolean resolved = false;
                try {
                    // A file scheme URI yields its path directly; other schemes, or a null data or
                    // URI that throws here and is logged, go to the fallback below.
                    uri = data.getData();
                    if ("file".equalsIgnoreCase(uri.getScheme())) {
                        filePath = uri.getPath();
                        resolved = true;
                    }
                } catch (Exception e) {
                    Logger.error("ScannerNativeActivity", "[-] failed to parse path from intent 1", e);
                }
                if (!resolved) {
                    // Only a missing data URI falls back to the STREAM extra; a content URI is
                    // kept and passed on to getPathFromUri.
                    if (uri == null) {
                        try {
                            uri = (Uri) data.getParcelableExtra("android.intent.extra.STREAM");
                        } catch (Exception e) {
                            Logger.error("ScannerNativeActivity", "[-] failed to parse path from intent 2", e);
                        }
                    }
                    // Any exception thrown while resolving the URI is caught by the outer handler,
                    // which leaves the path null.
                    filePath = Logger.getPathFromUri(this, uri);
                }
            } catch (Exception e) {
                Logger.error("ScannerNativeActivity", "[-] failed to parse path from intent 10", e);
                filePath = null;
            }

            // Empty covers both a null path from any failed step and an empty string; the user
            // gets a toast and no decode is tried.
            if (TextUtils.isEmpty(filePath)) {
                showToast(this.getString(com.sanqihuyu.corplink.R.string.scan_cannot_find_file));
                return;
            }

            Bitmap bitmap = null;
            if (!TextUtils.isEmpty(filePath)) {
                // decodeFile returns null when the file cannot be read or is not an image, and the
                // DnsResolver.isEmpty check below then skips decoding.
                bitmap = BitmapFactory.decodeFile(filePath);
            }

            ZxingEntry zxing = this.zxing;
            if (zxing != null && !DnsResolver.isEmpty(bitmap)) {
                // The album handler is created on the first picked image and reused afterwards;
                // onDestroy stops its decode thread and clears it.
                if (zxing.zxingHandler == null) {
                    zxing.zxingHandler = new ZxingHandler(zxing.decodeCallback);
                }
                ZxingHandler handler = zxing.zxingHandler;
                Logger.info("AlbumActivityHandler");
                if (!DnsResolver.isEmpty(bitmap)) {
                    try {
                        // The bitmap goes to the decode thread as a decode_bitmap message; if
                        // obtaining or sending the message fails, the error is only logged.
                        Message message = Message.obtain(handler.decodeThread.getHandler(), com.sanqihuyu.corplink.R.id.decode_bitmap);
                        message.obj = bitmap;
                        message.sendToTarget();
                    } catch (Exception e) {
                        Logger.error("AlbumActivityHandler", "album decode image error", e);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(com.sanqihuyu.corplink.R.layout.activity_scanner);

        try {
            // Extras are read inside a try, so a bad serializable payload is only logged and
            // leaves from and guestInfo null.
            this.from = this.getIntent().getStringExtra("from_page");
            this.guestInfo = (GuestWifiRecordBean)this.getIntent().getSerializableExtra("guest_info");
        } catch (Exception e) {
            Logger.error("ScannerNativeActivity", "get extra err", e);
        }

        ActivityUtils.setTransparentStatusBar(this);
        ActivityUtils.setStatusBarStyle(this, 112);
        ActivityUtils.hideTitleBar(this);
        this.setToolbar(this.getString(com.sanqihuyu.corplink.R.string.function_common_scan), false);
        ZxingCallback callback = new ZxingCallback(this);
        // ZxingCallback and ZxingEntry refer to each other, so the entry is built with the
        // callback and then set back on it.
        callback.setEntry(this.zxing = new ZxingEntry(this, this.getWindow().getDecorView().findViewById(android.R.id.content), callback));
        ZxingEntry zxing = this.zxing;
        if (zxing != null) {
            ScannerNativeActivity activity = zxing.activity;
            Context applicationContext = activity.getApplicationContext();
            // The camera manager is a process-wide singleton, created only the first time any
            // scanner screen opens.
            if (CameraManager.instance == null) {
                CameraManager.instance = new CameraManager(applicationContext);
            }
            View rootView = zxing.rootView;
            (zxing.flashButton = (ImageButton) rootView.findViewById(com.sanqihuyu.corplink.R.id.btn_flash)).setOnClickListener(zxing.flashClickListener);
            // Flash starts off and hasSurface starts false, so the first onResume registers the
            // surface callback instead of opening the camera at once.
            zxing.flashOn = false;
            zxing.viewfinderView = (ViewfinderView) rootView.findViewById(com.sanqihuyu.corplink.R.id.viewfinder_content);
            ActivityUtils.initScreenMetrics(TopGoApplication.instance);
            Logger.info("ZxingEntry");
            zxing.hasSurface = false;
            zxing.inactivityTimer = new InactivityTimer(activity);
        }

        // Permission is asked at create time, before the first onResume shows the preview.
        this.requestPermission();
        ((ImageView) this.findViewById(com.sanqihuyu.corplink.R.id.iv_album)).setOnClickListener(new AdapterClickListener(this, 4));
    }

    @Override
    public void onDestroy() {
        // Teardown order is: stop the live capture handler, stop the album decode thread, release
        // the camera, stop the inactivity timer, then free the beep player.
        ZxingEntry zxing = this.zxing;
        if (zxing != null) {
            CaptureHandler captureHandler = zxing.captureHandler;
            if (captureHandler != null) {
                captureHandler.quitSynchronously();
                zxing.captureHandler = null;
            }
            ZxingHandler handler = zxing.zxingHandler;
            if (handler != null) {
                // stop the decode thread and wait for it to finish
                DecodeThread decodeThread = handler.decodeThread;
                // The quit message must be sent before join, or join would wait on a thread that
                // keeps running.
                Message.obtain(decodeThread.getHandler(), com.sanqihuyu.corplink.R.id.quit).sendToTarget();
                try {
                    decodeThread.join();
                } catch (InterruptedException e) {}
                // Clears decode results that are already queued, so none are handled after the
                // handler is dropped.
                handler.removeMessages(com.sanqihuyu.corplink.R.id.decode_succeeded);
                handler.removeMessages(com.sanqihuyu.corplink.R.id.decode_failed);
                zxing.zxingHandler = null;
            }
            // The camera lives on the shared CameraManager singleton, so releasing it here frees
            // it for any later scanner.
            CameraManager cameraManager = CameraManager.instance;
            if (cameraManager.camera != null) {
                // When ReflectUtils holds a target, its stored method is invoked with false before
                // the camera is released.
                Object target = ReflectUtils.target;
                if (target != null) {
                    Object[] args = {Boolean.FALSE};
                    ReflectUtils.invoke(ReflectUtils.method, target, args);
                }
                cameraManager.camera.release();
                cameraManager.camera = null;
            }
            InactivityTimer timer = zxing.inactivityTimer;
            Future future = timer.future;
            if (future != null) {
                // Cancelling with interrupt stops a pending timer task; shutdown then refuses new
                // tasks without waiting for running ones.
                future.cancel(true);
                timer.future = null;
            }
            timer.executor.shutdown();
            if (zxing.mediaPlayer != null) {
                zxing.mediaPlayer.release();
                zxing.mediaPlayer = null;
            }
        }

        super.onDestroy();
    }

    // Answers the camera (1100) and storage (1103) requests through the callbacks kept in
    // PermissionUtils when they were made.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        WifiStateCallback callback = requestCode == 1100 ? PermissionUtils.cameraCallback
                : requestCode == 1103 ? PermissionUtils.storageCallback : null;
        if (callback != null) {
            // An empty grantResults array, which the platform gives when the request is cancelled,
            // counts as denied; only the first result is read, since each request asks for one
            // permission.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callback.onPermissionAllowed();
            } else {
                callback.onPermissionDenied();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ZxingEntry zxing = this.zxing;
        if (zxing != null) {
            // Releasing the capture handler and the camera on pause lets other apps use the
            // camera; onResume opens it again.
            CaptureHandler captureHandler = zxing.captureHandler;
            if (captureHandler != null) {
                captureHandler.quitSynchronously();
                zxing.captureHandler = null;
            }
            CameraManager cameraManager = CameraManager.instance;
            if (cameraManager.camera != null) {
                Object target = ReflectUtils.target;
                if (target != null) {
                    Object[] args = {Boolean.FALSE};
                    ReflectUtils.invoke(ReflectUtils.method, target, args);
                }
                cameraManager.camera.release();
                cameraManager.camera = null;
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        ZxingEntry zxing = this.zxing;
        if (zxing != null) {
            (zxing.surfaceView = (SurfaceView) zxing.rootView.findViewById(com.sanqihuyu.corplink.R.id.scanner_view))
                    .getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(zxing, 1));
            SurfaceHolder holder = zxing.surfaceView.getHolder();
            // If the surface survived the pause, the camera is reopened now; otherwise zxing
            // becomes the holder's callback and receives the surface events.
            if (zxing.hasSurface) {
                zxing.initCamera(holder);
            } else {
                holder.addCallback(zxing);
                // The push-buffers type matters only on old platform versions; newer ones set it
                // on their own.
                holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }
            // playBeep is recomputed on every resume, so ringer changes take effect.
            zxing.playBeep = true;
            ScannerNativeActivity activity = zxing.activity;
            // only beep in normal ringer mode
            if (((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                zxing.playBeep = false;
            }
            // The player is built once and kept across resumes; after a failed load it is null
            // again, so the next resume retries.
            if (zxing.playBeep && zxing.mediaPlayer == null) {
                // The volume keys adjust the beep stream while scanning.
                activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                (zxing.mediaPlayer = new MediaPlayer()).setAudioStreamType(AudioManager.STREAM_MUSIC);
                zxing.mediaPlayer.setOnCompletionListener(zxing.beepListener);
                AssetFileDescriptor descriptor = activity.getResources().openRawResourceFd(com.sanqihuyu.corplink.R.raw.beep);
                try {
                    // The raw resource is read through its offset and length because it sits
                    // inside the package file and is not a file of its own.
                    zxing.mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                            descriptor.getLength());
                    descriptor.close();
                    zxing.mediaPlayer.setVolume(0.1F, 0.1F);
                    zxing.mediaPlayer.prepare();
                } catch (IOException e) {
                    // If loading fails, the player is dropped and there is no beep until a later
                    // resume succeeds.
                    zxing.mediaPlayer.release();
                    zxing.mediaPlayer = null;
                }
            }
            // vibrate is reset to true on every resume.
            zxing.vibrate = true;
        }
    }

    /**
     * Starts the camera permission check; both outcomes dismiss the tips dialog, and a denial also
     * shows an explanation dialog.
     */
    public final void requestPermission() {
        this.checkPermission(new WifiStateCallback() {
            @Override
            public void onPermissionAllowed() {
                Dialog dialog = ScannerNativeActivity.this.mPermissionTipsDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }

            }

            @Override
            public void onPermissionDenied() {
                Dialog dialog = ScannerNativeActivity.this.mPermissionTipsDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }

                showPermissionDeniedDialog(getString(com.sanqihuyu.corplink.R.string.scan_permission_camera_desc), getString(com.sanqihuyu.corplink.R.string.scan_permission_camera_title));
            }
        });
    }

    /**
     * Shows a tip dialog with the given text and the open-permission button label; the button's
     * listener is a DialogListener bound to this activity.
     */
    private final void showPermissionDeniedDialog(String desc, String title) {
        DialogUtils.showTipDialog(this, desc, title, this.getString(com.sanqihuyu.corplink.R.string.mfa_push_permission_open), true, new DialogListener(this, 5));
    }

    /**
     * Receives decoder results through a weak reference to the activity, so results that arrive
     * after the activity is gone or no longer alive are dropped.
     */
    public static final class ZxingCallback extends DecodeCallback {


        private final ScannerNativeActivity ctx;
        private final WeakReference<ScannerNativeActivity> mActivityReference;
        private final String TAG = "ScannerNativeActivity";

        public final String getTAG() {
            return this.TAG;
        }

        @Override
        public void onSuccess(Result result) {
            Intrinsics.checkNotNullParameter(result, "result");
            Logger.info(TAG);
            ScannerNativeActivity act = mActivityReference.get();
            if (act != null && ActivityUtils.isActivityAlive(act)) {

                boolean addOtp = "add_otp".equals(act.from);
                String text = result.getText();
                if (addOtp) {
                    if (!text.startsWith("otpauth://") && !text.startsWith("otpauth-migration://")) {
                        ToastUtils.showToast(com.sanqihuyu.corplink.R.string.otp_not_support);
                        return;
                    }
                }
                // The routing work is posted to the UI thread through a ScanResultRunnable that
                // carries the text, the activity and this callback.
                act.runOnUiThread(new ScanResultRunnable(text, act, this));
            }

        }

        @Override
        public void onFailed() {
            // A failed decode shows a toast and closes the scanner, but only while it is still
            // alive.
            Activity localActivity = mActivityReference.get();
            if (localActivity != null && ActivityUtils.isActivityAlive(localActivity)) {
                ToastUtils.showToast(com.sanqihuyu.corplink.R.string.scan_cannot_decode);
                localActivity.finish();
            }

        }

        public ZxingCallback(ScannerNativeActivity ctx) {

            Intrinsics.checkNotNullParameter(ctx, "ctx");
            this.ctx = ctx;
            this.mActivityReference = new WeakReference<>(ctx);
        }

        /**
         * Routes scanned text by prefix: http and https links are split by host and exact path,
         * everything else by scheme prefix, and the activity is finished at the end.
         */
        public static void handleScanResult(String text, ScannerNativeActivity act, ZxingCallback callback) {
            if (!text.startsWith("https://") && !text.startsWith("http://")) {
                if (text.startsWith("otpauth://")) {
                    OtpScanEvent event = new OtpScanEvent(text, "otp_add");
                    EventBus.getDefault().post(event);
                    act.finish();
                } else if (text.startsWith("otpauth-migration://")) {
                    OtpScanEvent event = new OtpScanEvent(text, "otp_migration");
                    EventBus.getDefault().post(event);
                    act.finish();
                } else if (text.startsWith("corplink://activate")) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("activate_url", text);
                    // The caller reads activate_url from the result.
                    act.setResult(Activity.RESULT_OK, resultIntent);
                    act.finish();
                } else if (text.startsWith("corplink://cast_activate")) {
                    // Device sn, mac and name come from the query string; any that are missing go
                    // into the intent as null extras.
                    Intent intent = new Intent(act, CastActivateActivity.class);
                    Uri uri = Uri.parse(text);
                    String device_sn = uri.getQueryParameter("sn");
                    String mac = uri.getQueryParameter("mac");
                    String name = uri.getQueryParameter("name");
                    intent.putExtra("device_sn", device_sn);
                    intent.putExtra("device_mac", mac);
                    intent.putExtra("device_name", name);
                    act.startActivity(intent);
                } else {
                    // Text with no known prefix is passed unchanged to the unknown-code screen
                    // under the code key.
                    Intent intent = new Intent(act, ScannerUnknowActivity.class);
                    intent.putExtra("code", text);
                    act.startActivity(intent);
                }
            } else {
                Uri uri = Uri.parse(text);
                // The host must equal the API host and the path must match exactly, case included;
                // for example, a link on that host with path /api/token/verify/view and query
                // token=abc opens LoginScanResultActivity with token abc, while a trailing slash
                // on the path falls through to the web view.
                if (Intrinsics.areEqual(ActivityUtils.getApiHost(), uri.getHost()) && "/api/token/verify/view".equals(uri.getPath())) {
                    String token = uri.getQueryParameter("token");
                    Intent intent = new Intent(act, LoginScanResultActivity.class);
                    intent.putExtra("token", token);
                    act.startActivity(intent);
                } else if (Intrinsics.areEqual(ActivityUtils.getApiHost(), uri.getHost()) && "/api/v1/wifi/guest/token/verify".equals(uri.getPath())) {
                    // Guest wifi tokens go to the main screen, together with the guest record from
                    // this activity's intent when one was passed in.
                    Intent intent = new Intent(act, MainActivity.class);
                    intent.putExtra("guest_token", uri.getQueryParameter("token"));
                    GuestWifiRecordBean guestInfo = act.guestInfo;
                    if (guestInfo != null) {
                        intent.putExtra("guest_info", guestInfo);
                    }
                    act.startActivity(intent);
                } else if (Intrinsics.areEqual(Uri.parse("").getHost(), uri.getHost()) && "/API/VertifyImgQR".equals(uri.getPath())) {
                    String qr = uri.getQueryParameter("qr");
                    Logger.info(callback.TAG);

                    try {
                        // The target activity is named only by a class string, so a failure to
                        // start it is caught and logged instead of crashing.
                        ComponentName componentName = new ComponentName(TopGoApplication.instance.getPackageName(), "com.bytedance.topgo.activity.MiScanLoginConfirmActivity");
                        Intent intent = new Intent();
                        intent.setComponent(componentName);
                        intent.putExtra("token", qr);
                        act.startActivity(intent);
                    } catch (Exception e) {
                        Logger.error(callback.TAG, "jump mi scan login page error", e);

                    }
                } else {
                    // Any other web link opens in the in-app web view, with the full scanned text
                    // as its url.
                    Intent intent = new Intent(act, CommonWebviewActivity.class);
                    intent.putExtra("title", "scan");
                    intent.putExtra("url", text);
                    intent.putExtra("from_splash", false);
                    act.startActivity(intent);
                }
            }

            act.finish();
        }
    }
}
