/*
 * Fields start at 0 and false; TabSelectionListener writes selectedTab each time a detail tab is
 * chosen.
 */
package detail;

import androidx.lifecycle.ViewModel;

/**
 * State of one recipe's detail screen: the chosen tab, whether the view was counted, and whether the note field has had focus.
 */
public class RecipeDetailViewModel extends ViewModel {
    public int selectedTab;
    public boolean viewCounted;
    public boolean noteFocused;
}
