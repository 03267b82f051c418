/*
 * Groups public, reassignable references to the shopping list screen's views; there is no
 * constructor, so each field is null until a caller assigns it.
 */
package ui;

import android.view.View;

/**
 * Views of the shopping list screen.
 */
public final class ShoppingListViews {
    public View menuButton;
    public View editButton;
    public View addButton;
    public View productList;
    public View recipeList;
    public View tabLayout;
}
