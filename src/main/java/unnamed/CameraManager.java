package unnamed;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.util.List;

/** The back camera behind the scanner: preview on a surface, single preview frames, torch. */
public final class CameraManager {
    private static final String TAG = "CameraManager";

    public static CameraManager instance;

    public final Context context;
    public Camera camera;

    public CameraManager(Context context) {
        this.context = context;
    }

    /** Opens the camera onto the holder and starts the preview; false when there is no camera. */
    public boolean openDriver(SurfaceHolder holder) {
        try {
            if (camera == null) {
                camera = Camera.open();
            }
            if (camera == null) {
                return false;
            }
            camera.setPreviewDisplay(holder);
            camera.setDisplayOrientation(90);
            camera.startPreview();
            return true;
        } catch (Exception e) {
            Logger.e(TAG, "open camera failed", e);
            if (camera != null) {
                camera.release();
                camera = null;
            }
            return false;
        }
    }

    public void stopPreview() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
        }
    }

    /** The next preview frame goes to handler as message what: obj the YUV bytes, arg1/arg2 its size. */
    public void requestPreviewFrame(Handler handler, int what) {
        if (camera == null) {
            return;
        }
        camera.setOneShotPreviewCallback((data, cam) -> {
            Camera.Size size = cam.getParameters().getPreviewSize();
            handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
        });
    }

    /** Turns the torch on or off; false when there is no camera or it has no torch. */
    public boolean setTorch(boolean on) {
        if (camera == null) {
            return false;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<String> modes = parameters.getSupportedFlashModes();
            if (modes == null || !modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                return false;
            }
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            return true;
        } catch (Exception e) {
            Logger.e(TAG, "torch failed", e);
            return false;
        }
    }
}
