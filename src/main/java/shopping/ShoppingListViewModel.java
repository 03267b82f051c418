/*
 * TabSelectionListener writes selectedTab, and ShoppingListClickListener flips showRecipes.
 */
package shopping;

import androidx.lifecycle.ViewModel;

/**
 * Tab 0 shows products, tab 1 recipes; showRecipes is the edit mode with delete marks.
 */
public class ShoppingListViewModel extends ViewModel {
    public boolean showRecipes;
    public int selectedTab;
}
