/*
 * Debounces the lookup: each edit cancels the pending lookup and schedules a new one, so only the
 * last edit in a burst triggers a search.
 */
package shopping;

import android.text.Editable;
import android.text.TextWatcher;

import nl.almelin.slimkoken.ui.shoppinglist.ShoppingListAddItemFragment;

/**
 * Looks the typed text up once typing pauses for 300 ms.
 */
public final class SearchTextWatcher implements TextWatcher {
    public final ShoppingListAddItemFragment fragment;

    public SearchTextWatcher(ShoppingListAddItemFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable text) {
        ShoppingListAddItemFragment fragment = this.fragment;
        // Passing null removes every pending callback and message on the fragment's handler, not
        // only those from this watcher.
        fragment.handler.removeCallbacksAndMessages(null);
        fragment.handler.postDelayed(() -> {
            // The view may be gone by the time the delay ends, and then nothing runs.
            if (fragment.binding != null) {
                fragment.searchIngredients();
            }
        }, 300);
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }
}
