/*
 * Routes the keyboard's action key by mode to one of two screens; owner must be the matching
 * fragment, since it is cast without a check.
 */
package editing;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import nl.almelin.slimkoken.ui.search.SearchFragment;
import nl.almelin.slimkoken.ui.shoppinglist.ShoppingListAddItemFragment;

/**
 * The keyboard's action key. 1: search on the search screen; 2: add the typed product on the
 * add-item screen.
 */
public class SearchEditorActionListener implements TextView.OnEditorActionListener {
    public final int mode;
    public final Object owner;

    public SearchEditorActionListener(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Every mode other than 1 takes the add-item path.
        if (this.mode == 1) {
            // Returning false leaves any other action key to the default handling.
            if (actionId != EditorInfo.IME_ACTION_SEARCH) return false;
            ((SearchFragment) this.owner).performSearch();
        } else {
            // The text goes on as typed, empty text included.
            if (actionId != EditorInfo.IME_ACTION_DONE) return false;
            ((ShoppingListAddItemFragment) this.owner).addItem(view.getText().toString());
        }
        // True tells the editor that the key was handled.
        return true;
    }
}
