/*
 * Tests the favourites tab. favourites saves recipes from search results, and card, press and
 * titles then read the favourites grid by card title. card and titles see only the children a
 * RecyclerView has laid out, which is why the class asks for a tall window. Sort choices go
 * through the popup behind linkText and are checked against the grid order and against the value
 * AppStorage keeps.
 */
package nl.almelin.slimkoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import storage.AppStorage;

/** A tall window, so that the grid lays out every card. */
@Config(qualifiers = "h2000dp")
public class FavoritesTest extends AppTest {

    /** Saves each recipe with its result's 'Bewaar' button on the search tab, then opens the favourites. */
    private void favourites(String... titles) {
        launch();
        selectTab(R.id.navigation_search);
        // Each title is searched for and its matching result saved in turn. With no titles the
        // method only opens the favourites tab, with nothing saved.
        for (String title : titles) {
            ((EditText) find(R.id.searchText)).setText(title);
            click(R.id.searchButton);
            // On a search result card, detailsButton is the save button.
            card(R.id.search_result_list, title).findViewById(R.id.detailsButton).performClick();
            idle();
        }
        selectTab(R.id.navigation_favorites);
    }

    private View card(int listId, String title) {
        RecyclerView list = find(listId);
        // Only attached children are searched, so a card the grid has not laid out raises the
        // AssertionError even when the adapter holds it.
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            if (((TextView) card.findViewById(R.id.titleText)).getText().toString().equals(title)) return card;
        }
        throw new AssertionError("no card " + title);
    }

    private void press(String title, int buttonId) {
        card(R.id.recyclerView, title).findViewById(buttonId).performClick();
        idle();
    }

    private List<String> titles() {
        RecyclerView grid = find(R.id.recyclerView);
        List<String> titles = new ArrayList<>();
        // A grid that is not VISIBLE yields an empty list, so titles reports nothing while the
        // empty-state text stands in its place.
        for (int i = 0; grid.getVisibility() == View.VISIBLE && i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.titleText)).getText().toString());
        }
        return titles;
    }

    private void sortBy(int itemId) {
        click(R.id.linkText);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // performIdentifierAction returns false when the menu has no item with that id, so a
        // missing sort entry fails here before the grid is read.
        assertTrue(popup.getMenu().performIdentifierAction(itemId, 0));
        idle();
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        // Searches the whole tree depth first; unlike AppRunner.printTexts it ignores visibility.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void sortMenuOrdersTheGridAndTheChoiceIsKept() {
        favourites("Appelcrumble", "Bananenmuffins");
        // By default the newest save comes first: Bananenmuffins was saved last, so it leads.
        assertEquals(Arrays.asList("Bananenmuffins", "Appelcrumble"), titles());
        click(R.id.linkText);
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        assertEquals(3, menu.size());
        assertEquals("A-Z", menu.getItem(2).getTitle().toString());
        sortBy(R.id.favorites_sort_az);
        assertEquals(Arrays.asList("Appelcrumble", "Bananenmuffins"), titles());
        // The A-Z choice is stored as "alphabetical" under favoritesSorting, and the round trip
        // through the home tab shows the grid reads it back.
        assertEquals("alphabetical", AppStorage.preferences.getString("favoritesSorting", null));
        selectTab(R.id.navigation_home);
        selectTab(R.id.navigation_favorites);
        assertEquals(Arrays.asList("Appelcrumble", "Bananenmuffins"), titles());
    }

    @Test
    public void threeOrdersOfTheSameRecipes() {
        favourites("Appelcrumble", "Broodje gezond", "Spaghetti bolognese", "Bananenmuffins", "Tomatensoep");
        // The default order is the exact reverse of the saving order.
        assertEquals(Arrays.asList("Tomatensoep", "Bananenmuffins", "Spaghetti bolognese", "Broodje gezond", "Appelcrumble"), titles());
        // Course order places each recipe by its meal course, ignoring both its title and when it
        // was saved.
        sortBy(R.id.favorites_sort_mealCourse);
        // Ontbijt, Lunch, Voorgerecht, Hoofdgerecht, Nagerecht
        assertEquals(Arrays.asList("Bananenmuffins", "Broodje gezond", "Tomatensoep", "Spaghetti bolognese", "Appelcrumble"), titles());
        sortBy(R.id.favorites_sort_az);
        assertEquals(Arrays.asList("Appelcrumble", "Bananenmuffins", "Broodje gezond", "Spaghetti bolognese", "Tomatensoep"), titles());
        sortBy(R.id.favorites_sort_saved);
        // Returning to saving order is checked only by the newest recipe, which comes first again.
        assertEquals("Tomatensoep", titles().get(0));
    }

    @Test
    public void emptyTextInsteadOfTheGridWithoutFavourites() {
        favourites();
        assertEquals(View.VISIBLE, find(R.id.emptyStateText).getVisibility());
        // INVISIBLE rather than GONE keeps the space of the grid and the sort link in the layout.
        assertEquals(View.INVISIBLE, find(R.id.recyclerView).getVisibility());
        assertEquals(View.INVISIBLE, find(R.id.linkText).getVisibility());
    }

    @Test
    public void favouriteButtonRemovesFromStorageAndGrid() {
        favourites("Appelcrumble", "Tomatensoep");
        press("Tomatensoep", R.id.detailsButton);
        assertEquals(Arrays.asList("Appelcrumble"), titles());
        // Inside the favourites grid, detailsButton removes the recipe. By these assertions
        // Tomatensoep has id 7 and Appelcrumble id 2.
        assertFalse(AppStorage.isFavorite(7));
        assertTrue(AppStorage.isFavorite(2));
        press("Appelcrumble", R.id.detailsButton);
        // Removing the last favourite leaves an empty array and brings the empty-state text back.
        assertEquals(0, AppStorage.getFavorites().length());
        assertEquals(View.VISIBLE, find(R.id.emptyStateText).getVisibility());
    }

    @Test
    public void actionButtonAddsTheRecipeToTheShoppingList() {
        favourites("Appelcrumble");
        // On a favourites card, actionButton carries the "Op lijst" label.
        assertEquals("Op lijst", ((TextView) card(R.id.recyclerView, "Appelcrumble").findViewById(R.id.actionButton)).getText().toString());
        press("Appelcrumble", R.id.actionButton);
        assertTrue(shows(activity.getWindow().getDecorView(), "Het recept is toegevoegd"));
        // Adding stores the recipe title in the shopping list and the recipe's products, among
        // them appel, under the products key.
        assertTrue(AppStorage.getShoppingList().toString().contains("\"Appelcrumble\""));
        assertTrue(AppStorage.load("products").toString().contains("appel"));
    }

    @Test
    public void listButtonOpensThePreviewOnTheShoppingListTab() {
        favourites("Tomatensoep");
        // deleteButton on a favourites card switches to the shopping list tab rather than removing
        // anything.
        press("Tomatensoep", R.id.deleteButton);
        assertEquals(R.id.navigation_shopping_list, ((BottomNavigationView) activity.findViewById(R.id.nav_view)).getSelectedItemId());
        // The first recipe screen asks for the household first; back leads to the recipe.
        back();
        assertEquals(R.id.previewRecipeBottomSheetFragment, destination());
        assertEquals("Tomatensoep", ((TextView) find(R.id.detail_title)).getText().toString());
    }

    @Test
    public void tappingACardOpensItsDetail() {
        favourites("Tomatensoep");
        // A tap on the card itself opens the recipe; the back call plays the same part as in the
        // preview test above.
        card(R.id.recyclerView, "Tomatensoep").performClick();
        idle();
        back();
        assertEquals(R.id.showRecipeFragment, destination());
        assertEquals("Tomatensoep", ((TextView) find(R.id.detail_title)).getText().toString());
    }
}
