/*
 * Holds the scanner screen's views and its camera, decode, beep and flash state. The surface
 * callbacks start the camera once per surface. surfaceCreated sets hasSurface and calls
 * initCamera, which opens the camera driver and creates one CaptureHandler. surfaceDestroyed
 * clears the flag, so the next surface starts the camera again. Flash state reaches
 * FlashlightHolder through flashOn and flashButton.
 */
package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bytedance.topgo.activity.ScannerNativeActivity;
import com.bytedance.topgo.base.zxing.view.ViewfinderView;

/**
 * The scanner's capture host: its views, camera surface, decode handlers, beep and flash state.
 * ScannerNativeActivity drives it through the lifecycle.
 */
public final class ZxingEntry implements SurfaceHolder.Callback, FlashlightHolder {
    private static final String TAG = "ZxingEntry";

    public final ScannerNativeActivity activity;
    public final View rootView;
    public final DecodeCallback decodeCallback;
    public ImageButton flashButton;
    /**
     * isOn and setOn only read and write this flag; neither one touches the camera.
     */
    public boolean flashOn;
    public final View.OnClickListener flashClickListener = new MultiActionClickListener(this, 8);
    public ViewfinderView viewfinderView;
    /**
     * Guards initCamera, so a repeated surfaceCreated does not open the driver a second time while
     * a surface exists.
     */
    public boolean hasSurface;
    public InactivityTimer inactivityTimer;
    /**
     * Created at the first successful camera open and kept afterwards, so a returning surface
     * reuses it.
     */
    public CaptureHandler captureHandler;
    public ZxingHandler zxingHandler;
    public SurfaceView surfaceView;
    public boolean playBeep;
    public MediaPlayer mediaPlayer;
    /** Rewinds the beep after each play. */
    public final MediaPlayer.OnCompletionListener beepListener = player -> player.seekTo(0);
    public boolean vibrate;

    public ZxingEntry(ScannerNativeActivity activity, View rootView, DecodeCallback decodeCallback) {
        this.activity = activity;
        this.rootView = rootView;
        this.decodeCallback = decodeCallback;
    }

    @Override
    public boolean isOn() {
        return flashOn;
    }

    @Override
    public void setOn(boolean on) {
        flashOn = on;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    /**
     * Returns flashButton, which stays null until it is assigned.
     */
    @Override
    public ImageView getImageView() {
        return flashButton;
    }

    /** Starts the preview on the holder and decoding of its frames; without a camera nothing starts. */
    public void initCamera(SurfaceHolder holder) {
        // When the driver does not open, the method returns before any handler is made, so
        // captureHandler can still be null afterwards.
        if (!CameraManager.instance.openDriver(holder)) {
            Logger.e(TAG, "no camera to scan with");
            return;
        }
        if (captureHandler == null) {
            captureHandler = new CaptureHandler(this);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is reset here, so the next surfaceCreated calls initCamera again.
        hasSurface = false;
    }
}
