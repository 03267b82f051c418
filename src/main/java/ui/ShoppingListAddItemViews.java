/*
 * Keeps references to the add-item screen's root layout and three of its child views. The
 * constructor stores them as given, with no null checks, and every field stays public and
 * reassignable.
 */
package ui;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * The add-item screen's views: the suggestion list, the add button and the search field.
 */
public final class ShoppingListAddItemViews {
    public ConstraintLayout root;
    public View list;
    public View addButton;
    public View searchField;

    /**
     * Callers must pass the views in the order list, addButton, searchField; all three share the
     * type View, so the compiler cannot catch a swapped pair.
     */
    public ShoppingListAddItemViews(ConstraintLayout root, View list, View addButton, View searchField) {
        this.root = root;
        this.list = list;
        this.addButton = addButton;
        this.searchField = searchField;
    }
}
