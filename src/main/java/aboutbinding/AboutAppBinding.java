/*
 * Plain holder whose root layout, button and web view are set once by the constructor and never
 * change; it has no logic.
 */
package aboutbinding;

import android.webkit.WebView;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Views of the two about screens.
 */
public final class AboutAppBinding {
    public final ConstraintLayout root;
    public final Button button;
    public final WebView webView;

    public AboutAppBinding(ConstraintLayout root, Button button, WebView webView) {
        this.root = root;
        this.button = button;
        this.webView = webView;
    }
}
