/*
 * A plain holder filled once by the constructor; its fields stay public and writable, so later
 * code can replace a view.
 */
package holders;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * The filter screen's views. The int argument of the constructor carries no meaning.
 */
public final class SharedBinding {
    public View rootView;
    public View buttonView;
    public View labelView;

    public SharedBinding(ConstraintLayout root, View button, View label, int unused) {
        this.rootView = root;
        this.buttonView = button;
        this.labelView = label;
    }
}
