package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.sanqihuyu.corplink.R;

/**
 * The app's message dialog (layout dialog_common: title, message, two buttons). DialogUtils fills
 * and shows it.
 */
public class CommonDialog extends Dialog {
    public CommonDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common);
    }
}
