/*
 * A modal dialog with no title bar whose only content is a spinning progress bar.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Blocking progress dialog shown while a request runs.
 */
public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The back key and taps outside can't close it, so only a call to dismiss ends it.
        setCancelable(false);
        setContentView(new ProgressBar(context));
    }
}
