/*
 * Mutable holder of home-screen views; every field stays null until the caller assigns it.
 */
package binding;

import android.view.View;

/**
 * Views of the home screen, set one by one after construction. The int argument carries no
 * meaning.
 */
public final class HomeBinding {
    public View root;
    public View currentDescription;
    public View currentRecipes;
    public View nextDescription;
    public View nextRecipes;
    public View emptyText;
    public View previousDescription;
    public View previousRecipes;
    public View searchButton;
    public View searchEditText;
    public View placeholderImage;
    public View tabLayout;

    /**
     * Builds an empty binding, so each view must be assigned before anything reads it.
     */
    public HomeBinding(int unused) {
    }
}
