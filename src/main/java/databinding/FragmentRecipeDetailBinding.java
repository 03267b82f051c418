/*
 * Holds the views of the recipe detail screen, each passed to the constructor and kept in a final
 * field. DetailClickListener recolours preferencesButton after a favourite toggle, and uses tabs
 * and stepsList to reach the note row.
 */
package databinding;

import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.tabs.TabLayout;

/**
 * Views of the recipe detail screen; preferencesButton is the favourite button.
 */
public final class FragmentRecipeDetailBinding {
    public final ConstraintLayout root;
    public final Button noteButton;
    public final Button preferencesButton;
    public final TextView householdLink;
    public final TextView servingsText;
    public final RecyclerView ingredientsList;
    public final ConstraintLayout contentLayout;
    public final RecyclerView nutritionList;
    public final ScrollView scrollView;
    public final Button closeButton;
    /**
     * When the note button is pressed, its last row is looked up and focused only if it is a
     * NoteEditHolder.
     */
    public final RecyclerView stepsList;
    public final Button shareButton;
    public final TextView titleText;
    public final SimpleDraweeView recipeImage;
    public final TextView subtitleText;
    public final Button shoppingListButton;
    public final Button printButton;
    /**
     * Tab 1 shows the preparation steps; DetailClickListener selects it before looking up the note
     * row.
     */
    public final TabLayout tabs;

    /**
     * Several arguments share a type (Button, TextView, RecyclerView), so swapping two of them
     * still compiles; callers must keep this exact order.
     */
    public FragmentRecipeDetailBinding(ConstraintLayout root, Button noteButton, Button preferencesButton, TextView householdLink,
                                       TextView servingsText, RecyclerView ingredientsList, ConstraintLayout contentLayout,
                                       RecyclerView nutritionList, ScrollView scrollView, Button closeButton, RecyclerView stepsList,
                                       Button shareButton, TextView titleText, SimpleDraweeView recipeImage, TextView subtitleText,
                                       Button shoppingListButton, Button printButton, TabLayout tabs) {
        this.root = root;
        this.noteButton = noteButton;
        this.preferencesButton = preferencesButton;
        this.householdLink = householdLink;
        this.servingsText = servingsText;
        this.ingredientsList = ingredientsList;
        this.contentLayout = contentLayout;
        this.nutritionList = nutritionList;
        this.scrollView = scrollView;
        this.closeButton = closeButton;
        this.stepsList = stepsList;
        this.shareButton = shareButton;
        this.titleText = titleText;
        this.recipeImage = recipeImage;
        this.subtitleText = subtitleText;
        this.shoppingListButton = shoppingListButton;
        this.printButton = printButton;
        this.tabs = tabs;
    }
}
