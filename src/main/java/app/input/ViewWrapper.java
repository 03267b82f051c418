/*
 * Keeps the given view in one final field; the constructor does nothing else.
 */
package app.input;

import android.view.View;

/**
 * Holds the root view of the more screen. The int argument carries no meaning.
 */
public final class ViewWrapper {
    public final View root;

    public ViewWrapper(int unused, View root) {
        this.root = root;
    }
}
