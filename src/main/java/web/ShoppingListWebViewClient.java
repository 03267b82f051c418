/*
 * Adds nothing to PrintWebViewClient; the mode and fragment pass straight to its constructor.
 */
package web;

import androidx.fragment.app.Fragment;

public final class ShoppingListWebViewClient extends PrintWebViewClient {
    public ShoppingListWebViewClient(int mode, Fragment fragment) {
        super(mode, fragment);
    }
}
