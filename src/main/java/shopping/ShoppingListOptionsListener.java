/*
 * A dialog button handler that asks the server to clear the list; fragment supplies the activity,
 * and owner receives the answer.
 */
package shopping;

import android.content.DialogInterface;

import app.shoppinglist.ServerRequest;

import nl.almelin.slimkoken.ui.shoppinglist.ShoppingListFragment;

/**
 * Positive button of the options dialog: clears the shopping list.
 */
public final class ShoppingListOptionsListener implements DialogInterface.OnClickListener {
    public final ShoppingListFragment fragment;
    public final ShoppingListFragment owner;
    public final int mode;

    public ShoppingListOptionsListener(ShoppingListFragment fragment, ShoppingListFragment owner, int mode) {
        this.fragment = fragment;
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Runs for whichever button it is set on and posts clearShoppingList with no parameters;
        // owner's shoppingListUpdated gets the answer.
        new ServerRequest(this.fragment.requireActivity(), this.owner, "shoppingListUpdated").post(null, "clearShoppingList", true, true);
    }
}
