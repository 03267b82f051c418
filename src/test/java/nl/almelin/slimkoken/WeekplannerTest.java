/*
 * Drives the week planner, which is reached from the More tab. The tests check its seven day
 * cards, when the stored planning is fetched again, what tapping a card or its buttons does, and
 * how the add and note buttons fill a day. Day views are read through the RecyclerView, and the
 * saved planning and favourites are read from AppStorage.
 */
package nl.almelin.slimkoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;

import storage.AppStorage;

public class WeekplannerTest extends AppTest {

    /**
     * Scrolls to the position and waits for idle before the lookup. A RecyclerView only holds view
     * holders for laid-out positions, so otherwise findViewHolderForAdapterPosition returns null.
     */
    private View day(int position) {
        RecyclerView list = find(R.id.recyclerView);
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position, int id) {
        return ((TextView) day(position).findViewById(id)).getText().toString();
    }

    /**
     * The planner is the first entry of the More list.
     */
    private void openPlanner() {
        launch();
        selectTab(R.id.navigation_more);
        ((RecyclerView) find(R.id.more_list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
    }

    @Test
    public void showsTheWeekPlanningOneDayACardWithItsDate() {
        openPlanner();
        assertEquals(R.id.weekplannerFragment, destination());
        assertEquals(7, ((RecyclerView) find(R.id.recyclerView)).getAdapter().getItemCount());
        assertTrue(text(0, R.id.dateText).matches("maandag \\d+ \\w+"));
        assertEquals("Spaghetti bolognese", text(0, R.id.titleText));
        // Day 5 has only a title and day 6 has no recipe at all, so Sunday shows the placeholder.
        assertEquals("Restjesdag", text(5, R.id.titleText));
        assertEquals(View.VISIBLE, day(6).findViewById(R.id.placeholderView).getVisibility());
        assertTrue(text(6, R.id.dateText).startsWith("zondag "));
    }

    @Test
    public void planningIsFetchedAgainOnlyWhenOverADayOld() {
        launch();
        AppStorage.putString("weekplanning", "[{\"date\":\"2000-01-03\",\"display_date\":\"oud\",\"title\":\"Oud\",\"recipe\":null}]");
        // The last sync is sixty seconds short of a day, so the stored one-day planning must be
        // shown as it is.
        AppStorage.putLong("weekplanning_lastsync", AppStorage.nowSeconds() - 86400 + 60);
        navigate(R.id.weekplannerFragment);
        assertEquals("Oud", text(0, R.id.titleText));

        selectTab(R.id.navigation_home);
        // The last sync is sixty seconds past a day, so the planner must fetch again and store
        // seven days in place of Oud.
        AppStorage.putLong("weekplanning_lastsync", AppStorage.nowSeconds() - 86400 - 60);
        navigate(R.id.weekplannerFragment);
        assertEquals("Spaghetti bolognese", text(0, R.id.titleText));
        assertEquals(7, AppStorage.getArray("weekplanning").length());
    }

    @Test
    public void tappingAPlannedDayOpensItsRecipeAndTheFavouriteButtonSavesIt() throws Exception {
        openPlanner();
        // Day 0's details button is expected to save its recipe, id 1, as the only favourite.
        day(0).findViewById(R.id.detailsButton).performClick();
        idle();
        assertEquals(1, AppStorage.getFavorites().length());
        assertEquals(1, AppStorage.getFavorites().getJSONObject(0).getInt("id"));

        // Day 5 has no recipe, so tapping it must leave the planner open.
        day(5).performClick();
        idle();
        assertEquals(R.id.weekplannerFragment, destination());
        AppStorage.preferences.edit().putBoolean("hasbeenforcedtohouseholdsetup", true).apply(); // no first-time household screen
        day(0).performClick();
        idle();
        assertEquals(R.id.listByIngredientsFragment, destination());
        assertEquals(1, new JSONObject(screen().requireArguments().getString("recipeJsonString")).getInt("id"));
    }

    @Test
    public void changeAndPlanButtonsPlanTheNextUnplannedRecipeOnThatDay() {
        openPlanner();
        assertEquals(View.VISIBLE, day(5).findViewById(R.id.addButton).getVisibility());
        // Day 5 starts without a recipe, so its add button shows.
        day(5).findViewById(R.id.addButton).performClick();
        idle();
        assertEquals("Appelcrumble", text(5, R.id.titleText));

        assertEquals(View.VISIBLE, day(6).findViewById(R.id.noteButton).getVisibility());
        day(6).findViewById(R.id.noteButton).performClick();
        idle();
        assertEquals("Bananenmuffins", text(6, R.id.titleText));

        // Day 0 already has a recipe, so its add button swaps in another one, while day 6's recipe
        // must stay in the stored planning.
        day(0).findViewById(R.id.addButton).performClick();
        idle();
        assertEquals("Boerenkoolstamppot met rookworst", text(0, R.id.titleText));
        assertEquals("Bananenmuffins", AppStorage.getArray("weekplanning").optJSONObject(6).optJSONObject("recipe").optString("title"));
    }
}
