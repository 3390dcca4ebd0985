/*
 * Connects the PIN form to CastSourceManager and tracks one cast through two fields. starting
 * holds the target between startCast and the SDK's start status, and casting holds it while the
 * stream runs. A start tap parses the PIN, and onParsed either starts casting or maps the
 * manager's result code to a message. When the target screen already shows another source,
 * onPinNeedsConfirm parks the target in pendingSource until the user confirms. The manager is
 * initialised twice, first with the keys stored in PreferenceStore and then with the server's keys
 * once CastViewModel delivers them.
 */
package com.bytedance.topgo.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import com.byted.cast.common.api.CastSourceSdk;
import com.byted.cast.common.source.IPlayerListener;
import com.byted.cast.common.source.ServiceInfo;
import com.bytedance.topgo.base.BaseActivity;
import com.bytedance.topgo.base.cast.CastSourceManager;
import com.bytedance.topgo.bean.CastConfigBean;
import com.bytedance.topgo.viewmodel.CastViewModel;
import com.sanqihuyu.corplink.R;

import kotlin.Unit;
import unnamed.Callback;
import unnamed.CastParseCallback;
import unnamed.Logger;
import unnamed.PreferenceStore;
import unnamed.TitleBarBinding;
import unnamed.ToastUtils;
import unnamed.ViewActionHandler;

/**
 * Casting to a meeting room's screen by the PIN it shows (opened by corplink://cast, the home
 * toolbox's cast entry). The SDK is set up with the cast keys MainActivity stored and again with
 * the server's current ones; leaving the screen stops casting.
 */
public class CastSourceActivity extends BaseActivity implements CastParseCallback, IPlayerListener {
    /** The cast configuration the SDK is initialised with. */
    public CastConfigBean castConfig;
    /** The screen being cast to; null when not casting. */
    public ServiceInfo casting;
    /**
     * Holds the target between startCast and STATUS_STARTED; it is cleared when the cast starts or
     * an error arrives.
     */
    private ServiceInfo starting;
    private EditText pinInput;
    private TextView statusView;
    private Button stopButton;
    /**
     * Dismissed in onDestroy so the dialog does not outlive the screen.
     */
    public AlertDialog confirmDialog;
    /**
     * Kept in a field so onDestroy can check by identity whether the manager's callback still
     * belongs to this screen.
     */
    private final Callback confirmCallback = result -> onPinNeedsConfirm();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cast_source);
        TitleBarBinding titleBar = TitleBarBinding.bind(findViewById(R.id.title_bar));
        titleBar.tvTitle.setText(R.string.title_cast_source);
        titleBar.tvBack.setOnClickListener(v -> finish());
        pinInput = findViewById(R.id.et_cast_pin);
        statusView = findViewById(R.id.tv_cast_status);
        stopButton = findViewById(R.id.btn_cast_stop);
        findViewById(R.id.btn_cast_start).setOnClickListener(v ->
                CastSourceManager.parsePinToServiceInfo(this, pinInput.getText().toString().trim(), this));
        stopButton.setOnClickListener(v -> CastSourceManager.stopCast(this));
        // Set before any parse so that a PIN needing confirmation reaches this screen; a callback
        // set later by another screen replaces it.
        CastSourceManager.pinCallback = confirmCallback;

        // The stored keys may be null when none were saved. init runs anyway, and the server's
        // config initialises the SDK again when it arrives.
        CastConfigBean stored = new CastConfigBean();
        stored.setAccessId(PreferenceStore.getInstance().getString("access_id", null));
        stored.setAccessKey(PreferenceStore.getInstance().getString("access_key", null));
        CastSourceManager.init(stored);
        CastViewModel viewModel = new ViewModelProvider(this).get(CastViewModel.class);
        viewModel.getCastConfigBean().observe(this, new ViewActionHandler(this, 3)::invoke);
        viewModel.getCastConfig();
    }

    @Override
    protected void onDestroy() {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
        // Clears the shared callback and pending target only when they belong to this screen, so
        // another instance created meanwhile keeps its own.
        if (CastSourceManager.pinCallback == confirmCallback) {
            CastSourceManager.pinCallback = null;
            CastSourceManager.pendingSource = null;
        }
        // starting is checked too, so a cast that is still connecting when the screen closes is
        // also stopped.
        if (casting != null || starting != null) {
            CastSourceManager.stopCast(this);
        }
        super.onDestroy();
    }

    /** The server's cast keys (ViewActionHandler 3). */
    public static Object onCastConfig(CastSourceActivity activity, CastConfigBean config) {
        activity.castConfig = config;
        CastSourceManager.init(config);
        return Unit.INSTANCE;
    }

    /** A parsed PIN: casting starts; a failure shows the message of its code. */
    @Override
    public void onParsed(ServiceInfo serviceInfo) {
        // A non-null result starts casting at once; otherwise the reason is read from the
        // manager's shared resultCode.
        if (serviceInfo != null) {
            startCast(serviceInfo);
            return;
        }
        int code = CastSourceManager.resultCode;
        String message;
        switch (code) {
            case CastSourceManager.PIN_INVALID:
                message = getString(R.string.cast_pin_error_40001);
                break;
            case CastSourceManager.NO_NETWORK:
                message = getString(R.string.cast_pin_error_40002);
                break;
            case CastSourceSdk.PARSE_PIN_UNKNOWN:
                message = getString(R.string.cast_pin_error_40004);
                break;
            case CastSourceSdk.PARSE_SERVICE_ERROR:
                message = getString(R.string.cast_pin_error_40005);
                break;
            case CastSourceManager.NOT_INITIALIZED:
                message = getString(R.string.cast_pin_error_40006);
                break;
            case CastSourceManager.PARSE_NOT_STARTED:
            // PARSE_NOT_STARTED and any code not listed above share the generic message.
            default:
                message = getString(R.string.cast_pin_error_40003);
        }
        ToastUtils.showToast(0, message);
    }

    /** The PIN's screen shows another source: casting to it waits for the user (pendingSource). */
    private void onPinNeedsConfirm() {
        // The manager's current serviceInfo is the screen that needs confirming; if it is already
        // null, the callback does nothing.
        ServiceInfo pending = CastSourceManager.serviceInfo;
        if (pending == null) {
            return;
        }
        // Parked on the manager rather than in the activity, so onDestroy can drop it and
        // castPending can tell whether it was dropped.
        CastSourceManager.pendingSource = pending;
        confirmDialog = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.cast_confirm_in_use, pending.name))
                .setPositiveButton(R.string.cast_confirm, (d, which) -> castPending())
                .setNegativeButton(R.string.dialog_cancel, (d, which) -> CastSourceManager.pendingSource = null)
                .show();
    }

    private void castPending() {
        ServiceInfo pending = CastSourceManager.pendingSource;
        // Cleared before use so that one confirmation casts at most once.
        CastSourceManager.pendingSource = null;
        // Null when pendingSource was cleared after the dialog opened; the user then gets a toast
        // instead of a cast.
        if (pending == null) {
            ToastUtils.showToast(R.string.cast_pending_dropped);
            return;
        }
        startCast(pending);
    }

    private void startCast(ServiceInfo serviceInfo) {
        starting = serviceInfo;
        CastSourceManager.startCast(this, serviceInfo, this);
    }

    @Override
    public void onStatus(int status, int extra) {
        if (status == CastSourceSdk.STATUS_STARTED) {
            // Promotes the target that startCast recorded. If starting was already null, the
            // status shows an empty name.
            casting = starting;
            starting = null;
            statusView.setText(getString(R.string.cast_status_casting, casting == null ? "" : casting.name));
            stopButton.setEnabled(true);
        } else if (status == CastSourceSdk.STATUS_STOPPED) {
            casting = null;
            statusView.setText(R.string.cast_status_idle);
            stopButton.setEnabled(false);
        }
    }

    @Override
    public void onError(int what, String info) {
        // An error drops only the pending target and leaves casting as it is, so a running cast
        // still gets stopped in onDestroy.
        starting = null;
        // Shows the SDK's text, or the what code as text when the text is empty.
        ToastUtils.showToast(0, getString(R.string.cast_failed, TextUtils.isEmpty(info) ? String.valueOf(what) : info));
    }

    @Override
    public void onServiceInfo(ServiceInfo serviceInfo, int what, String info) {
        Logger.info("CastSourceActivity", "connected to " + serviceInfo);
    }

    @Override
    public void onEvent(int what, int extra, String info) {
        Logger.info("CastSourceActivity", "event " + what + " " + extra + " " + info);
    }

    /**
     * Position updates are ignored; the screen only reflects started and stopped states.
     */
    @Override
    public void onProgress(int duration, int position) {
    }
}
