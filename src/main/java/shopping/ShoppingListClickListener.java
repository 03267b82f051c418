/*
 * Three shopping list buttons, chosen by mode, where any mode other than 0 or 1 opens the add-item
 * screen. The edit toggle keeps its state in the view model, which outlives the view, and pushes
 * that state into both list adapters.
 */
package shopping;

import android.view.View;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import app.shoppinglist.ShoppingListAdapter;

import nl.almelin.slimkoken.R;
import nl.almelin.slimkoken.ui.shoppinglist.ShoppingListFragment;

import navigation.NavigationHelper;

/**
 * 0: the edit button switches the delete marks on or off; 1: the menu button opens the list's
 * menu; 2: the add button opens the add-item screen.
 */
public final class ShoppingListClickListener implements View.OnClickListener {
    public final ShoppingListFragment fragment;
    public final int mode;

    public ShoppingListClickListener(ShoppingListFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        ShoppingListFragment fragment = this.fragment;
        switch (this.mode) {
            case 0: {
                // The state lives in the view model so that it survives a recreated view.
                fragment.viewModel.showRecipes = !fragment.viewModel.showRecipes;
                // Both lists change, so the hidden tab already matches when it is shown.
                for (View list : new View[]{fragment.binding.productList, fragment.binding.recipeList}) {
                    ShoppingListAdapter adapter = (ShoppingListAdapter) ((RecyclerView) list).getAdapter();
                    adapter.showRecipes = fragment.viewModel.showRecipes;
                    adapter.notifyDataSetChanged();
                }
                // Runs after the adapters change, so it sees the new mode.
                fragment.updateEmptyState();
                return;
            }
            case 1: {
                PopupMenu menu = new PopupMenu(view.getContext(), view);
                menu.inflate(R.menu.shoppinglist_menu);
                // The fragment handles the menu's item clicks.
                menu.setOnMenuItemClickListener(fragment);
                menu.show();
                return;
            }
            default:
                // Navigates with no arguments and no navigation options.
                NavigationHelper.findNavController(fragment.requireActivity()).navigate(R.id.action_shoppingListFragment_to_shoppingListAddItemFragment, null, null);
        }
    }
}
