/*
 * Robolectric tests of the search tab. A typed term or the filter screen selects recipes, which
 * appear as cards in a two-column grid, and each card has a favourite button that saves its
 * recipe. Filter choices are stored through AppStorage and come back both as the summary text and
 * as the next query. The vegetarian preference switches results to a prioritized order. Helpers
 * read only the views a list has laid out, which is why the class runs in a tall window.
 */
package nl.almelin.slimkoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import storage.AppStorage;

/** A tall window, so that the result grid lays out enough cards to read. */
@Config(qualifiers = "h2000dp")
public class SearchTest extends AppTest {

    private void openSearch() {
        launch();
        // Launching lands on home, so the search tab is selected from the bottom navigation
        // afterwards.
        selectTab(R.id.navigation_search);
    }

    private void search(String term) {
        ((EditText) find(R.id.searchText)).setText(term);
        // The term is set before the click, so the button searches with the field's current text.
        click(R.id.searchButton);
    }

    private List<String> titles() {
        RecyclerView list = find(R.id.search_result_list);
        List<String> titles = new ArrayList<>();
        // Reads only laid-out children, in screen order. A list that is not VISIBLE, as after a
        // search that finds nothing, gives an empty list.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.titleText)).getText().toString());
        }
        return titles;
    }

    private CheckedTextView option(int listId, int position) {
        // The child index equals the option's position only while the whole list is laid out from
        // its first row.
        return (CheckedTextView) ((RecyclerView) find(listId)).getChildAt(position);
    }

    private void tap(int listId, int position) {
        option(listId, position).performClick();
        idle();
    }

    private void becomeVegetarian() {
        navigate(R.id.preferencesFragment);
        click(R.id.preferences_vegetarian_switch);
        // Switching vegetarian on must put AppStorage into prioritized mode before the search tab
        // is shown.
        assertTrue(AppStorage.isPrioritized());
    }

    @Test
    public void termGivesRecipesInTwoColumnsAndNoResultsGiveTheEmptyText() {
        openSearch();
        RecyclerView list = find(R.id.search_result_list);
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        search("appel");
        assertEquals(Arrays.asList("Appelcrumble", "Boerenkoolstamppot met rookworst", "Havermout met appel en kaneel"), titles());

        EditText input = find(R.id.searchText);
        input.setText("zuurkool");
        // The keyboard's search action searches as the button does. An empty result swaps the grid
        // for the empty text.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertEquals(View.VISIBLE, find(R.id.search_empty_text).getVisibility());
        assertEquals(View.INVISIBLE, list.getVisibility());

        search("soep");
        assertEquals(Arrays.asList("Erwtensoep", "Tomatensoep"), titles());
        assertEquals(View.INVISIBLE, find(R.id.search_empty_text).getVisibility());
    }

    @Test
    public void prioritizedModePutsVegetarianFirstAndIdsKeepTheirOrder() {
        launch();
        becomeVegetarian();
        selectTab(R.id.navigation_search);
        assertEquals(Arrays.asList("Appelcrumble", "Bananenmuffins", "Groentecurry met rijst", "Tomatensoep",
                "Griekse salade", "Havermout met appel en kaneel", "Spaghetti bolognese"), titles().subList(0, 7));
        // Compared with the plain search for appel, Boerenkoolstamppot met rookworst moves from
        // second to last, while the other two keep their order.
        search("appel");
        assertEquals(Arrays.asList("Appelcrumble", "Havermout met appel en kaneel", "Boerenkoolstamppot met rookworst"), titles());
        // An empty term lists everything again, in the same prioritized order as when the tab
        // opened.
        search("");
        assertEquals("Appelcrumble", titles().get(0));
        assertEquals("Spaghetti bolognese", titles().get(6));
    }

    @Test
    public void termFromHomeIsSearchedOnceThenForgotten() {
        // The term is typed in the home screen's search field. The search tab runs it once and
        // removes it from the preferences, so a later visit starts empty.
        launch();
        ((EditText) find(R.id.searchText)).setText("soep");
        click(R.id.searchButton);
        assertEquals(R.id.navigation_search, destination());
        assertEquals("soep", ((EditText) find(R.id.searchText)).getText().toString());
        assertEquals(Arrays.asList("Erwtensoep", "Tomatensoep"), titles());
        assertNull(AppStorage.preferences.getString("search_from_home_string", null));
    }

    @Test
    public void filtersAloneAndWithATermGoToGetRecipes() {
        openSearch();
        click(R.id.search_filter_summary);
        tap(R.id.filter_course_list, 0);
        tap(R.id.filter_course_list, 4);
        tap(R.id.filter_preparation_list, 1);
        click(R.id.button);
        // course_id "1 OR 5" (Ontbijt or Nagerecht); preparation_time "<30" drops Appelcrumble (45 min)
        assertEquals(Arrays.asList("Bananenmuffins", "Havermout met appel en kaneel"), titles());
        // A term added to the filters narrows the same results further: only the recipe with appel
        // in it stays.
        search("appel");
        assertEquals(Arrays.asList("Havermout met appel en kaneel"), titles());
    }

    @Test
    public void summaryNamesTheChoicesOrAsksForOne() {
        openSearch();
        TextView summary = find(R.id.search_filter_summary);
        assertEquals("Maak een keuze", summary.getText().toString());
        // The prompt is underlined and bold while nothing is chosen. Once there is a choice, the
        // summary joins the chosen labels with commas and drops both styles.
        assertTrue((summary.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
        assertEquals(Typeface.BOLD, summary.getTypeface().getStyle());

        click(R.id.search_filter_summary);
        tap(R.id.filter_course_list, 1);
        tap(R.id.filter_preparation_list, 0);
        tap(R.id.filter_diet_list, 0);
        click(R.id.button);
        summary = find(R.id.search_filter_summary);
        assertEquals("Lunch, Minder dan 15 minuten, Glutenvrij", summary.getText().toString());
        assertEquals(0, summary.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG);
        assertEquals(Typeface.NORMAL, summary.getTypeface().getStyle());
    }

    @Test
    public void filterScreenTogglesStoredChoicesClearsThemAndSearchesAgainOnReturn() {
        openSearch();
        click(R.id.search_filter_summary);
        assertEquals(R.id.searchFilterFragment, destination());
        int[] lists = {R.id.filter_course_list, R.id.filter_diet_list, R.id.filter_preparation_list,
                R.id.filter_product_list, R.id.filter_special_list, R.id.filter_type_list};
        int[] sizes = {5, 4, 3, 8, 4, 6};
        for (int i = 0; i < lists.length; i++) {
            // getChildCount counts laid-out rows, so each size equals the full option count only
            // because all rows fit on screen.
            assertEquals(sizes[i], ((RecyclerView) find(lists[i])).getChildCount());
        }
        assertEquals("Voorgerecht", option(R.id.filter_course_list, 2).getText().toString());
        assertEquals("Meer dan 30 minuten", option(R.id.filter_preparation_list, 2).getText().toString());

        tap(R.id.filter_course_list, 2);
        tap(R.id.filter_course_list, 4);
        tap(R.id.filter_course_list, 0);
        // Position 0 is selected and then deselected, so course_id keeps positions 2 and 4, stored
        // as ids 3 and 5.
        tap(R.id.filter_course_list, 0);
        tap(R.id.filter_preparation_list, 0);
        // Preparation time holds one value, stored as a string. Tapping position 2 replaces
        // position 0, which is left unchecked.
        tap(R.id.filter_preparation_list, 2);
        assertEquals("{\"course_id\":[3,5],\"preparation_time\":\">30\"}", AppStorage.getSelectedFilters().toString());
        assertTrue(option(R.id.filter_course_list, 4).isChecked());
        assertFalse(option(R.id.filter_preparation_list, 0).isChecked());

        // Clearing empties the stored filters and also unchecks the options on screen.
        click(R.id.filter_clear_label);
        assertEquals("{}", AppStorage.getSelectedFilters().toString());
        assertFalse(option(R.id.filter_course_list, 4).isChecked());

        tap(R.id.filter_course_list, 2);
        tap(R.id.filter_course_list, 4);
        assertEquals("Toon recepten", ((Button) find(R.id.button)).getText().toString());
        // Returning with the button searches again with the stored filters and no term.
        click(R.id.button);
        assertEquals(R.id.navigation_search, destination());
        assertEquals(Arrays.asList("Appelcrumble", "Tomatensoep", "Griekse salade"), titles());
    }

    @Test
    public void favouriteButtonSavesOnceAndTappingOpensTheDetail() {
        openSearch();
        search("appel");
        RecyclerView list = find(R.id.search_result_list);
        Button keep = list.getChildAt(2).findViewById(R.id.detailsButton);
        assertEquals("Bewaar", keep.getText().toString());
        // The button on the third card is tapped twice, yet only one favourite, recipe 12, is
        // stored, and the button keeps the favourite colour.
        keep.performClick();
        idle();
        list.getChildAt(2).findViewById(R.id.detailsButton).performClick();
        idle();
        assertEquals(1, AppStorage.getFavorites().length());
        assertEquals(12, AppStorage.getFavorites().optJSONObject(0).optInt("id"));
        keep = list.getChildAt(2).findViewById(R.id.detailsButton);
        assertEquals(ContextCompat.getColor(activity, R.color.colorFailure), keep.getCurrentTextColor());

        list.getChildAt(2).performClick();
        idle();
        // The first detail visit asks for the household first; back leads to the recipe.
        back();
        assertEquals(R.id.searchRecipeFragment, destination());
        assertEquals("Havermout met appel en kaneel", ((TextView) find(R.id.detail_title)).getText().toString());
    }
}
