package unnamed;

import android.os.Handler;
import android.os.Message;

import com.contrarywind.view.WheelView;

/**
 * Turns message codes into wheel actions on the handler's looper thread.
 */
public final class WheelMessageHandler extends Handler {
    public final WheelView wheelView;

    public WheelMessageHandler(WheelView wheelView) {
        this.wheelView = wheelView;
    }

    // 1000 redraws, 2000 starts a fling scroll, 3000 reports the selected item
    @Override
    public final void handleMessage(Message message) {
        WheelView wheelView = this.wheelView;
        int i = message.what;
        if (i == 1000) {
            wheelView.invalidate();
        } else if (i == 2000) {
            wheelView.f(WheelView.ACTION.FLING);
        } else if (i == 3000 && wheelView.e != null) {
            wheelView.postDelayed(new WheelRunnable(wheelView, 17), 200);
        }
    }
}
