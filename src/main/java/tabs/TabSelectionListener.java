/*
 * One listener for two tab bars, chosen by mode, where any mode other than 1 is the shopping list.
 * Each selection first writes the position into the owner's view model, so a recreated view can
 * restore it. It then shows only the list at that position.
 */
package tabs;

import android.view.View;
import android.view.WindowManager;

import com.google.android.material.tabs.TabLayout;

import nl.almelin.slimkoken.ui.recipedetail.RecipeDetailFragment;
import nl.almelin.slimkoken.ui.shoppinglist.ShoppingListFragment;

/**
 * Shows the list of the chosen tab and keeps the choice in the view model. 1: the recipe detail's
 * ingredients, preparation and nutrition, where the preparation tab keeps the screen on; 2: the
 * shopping list's products and recipes.
 */
public class TabSelectionListener implements TabLayout.OnTabSelectedListener {
    public final int mode;
    public final Object owner;

    public TabSelectionListener(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        if (this.mode == 1) {
            RecipeDetailFragment fragment = (RecipeDetailFragment) this.owner;
            // Position 2, for example, leaves only the nutrition list visible.
            fragment.viewModel.selectedTab = position;
            fragment.binding.ingredientsList.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            fragment.binding.stepsList.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
            fragment.binding.nutritionList.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
            // The flag is set on the activity's window rather than on the view, and choosing any
            // other tab clears it.
            if (position == 1) {
                fragment.requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                fragment.requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } else {
            ShoppingListFragment fragment = (ShoppingListFragment) this.owner;
            // Works the same way as the detail branch, with two lists instead of three.
            fragment.viewModel.selectedTab = position;
            fragment.binding.productList.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            fragment.binding.recipeList.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Unselecting and reselecting need nothing, since the next selection sets all visibility
     * again.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
