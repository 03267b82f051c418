/*
 * Tests the home tab: the week menus, the search box, the card buttons and the first-launch reset.
 * Most tests write the "slimkoken" SharedPreferences directly, launch, and read the keys back
 * afterwards. storeMenus prepares a registered user with saved menus. leaveAndReturn revisits home
 * by way of the More tab, which is how the tests make home load again. row, title and count read
 * the three week lists by adapter position.
 */
package nl.almelin.slimkoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import java.time.DayOfWeek;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import storage.AppStorage;

public class HomeTest extends AppTest {
    /**
     * A minimal recipe JSON with id 1, used both as a stored menu entry and as a saved favourite.
     */
    private static final String CARD = "{\"id\":1,\"title\":\"Opgeslagen gerecht\",\"courses\":[],\"preparation_time\":30,\"images\":[]}";

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("slimkoken", 0);
    }

    private static long now() {
        // Seconds since the epoch, the unit the tests use for every lastsync key.
        return System.currentTimeMillis() / 1000;
    }

    // A registered user whose stored menus have these current and next recipes.
    private static void storeMenus(String current, String next, long lastsync) {
        // Setting is_first_app_launch to false and giving a userId skips the first-launch reset.
        // commit writes synchronously, so the following launch reads these values.
        prefs().edit().putBoolean("is_first_app_launch", false).putString("userId", "stale")
                .putString("weekmenus", "{\"previous\":[],\"current\":{\"recipes\":[" + current + "],\"description\":\"Bewaard menu\"},"
                        + "\"next\":{\"recipes\":[" + next + "],\"description\":\"\"}}")
                .putLong("weekmenus_lastsync", lastsync).commit();
    }

    private View row(int list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, which
        // makes this throw NullPointerException.
        return ((RecyclerView) find(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    private String title(int list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.titleText)).getText().toString();
    }

    private int count(int list) {
        return ((RecyclerView) find(list)).getAdapter().getItemCount();
    }

    private void leaveAndReturn() {
        selectTab(R.id.navigation_more);
        selectTab(R.id.navigation_home);
    }

    private void selectWeek(int position) {
        ((TabLayout) find(R.id.tabLayout)).getTabAt(position).select();
        idle();
    }

    private String recipeArgument() throws Exception {
        // The recipe reaches the screen as a JSON string argument, and only its title is compared.
        return new JSONObject(screen().requireArguments().getString("recipeJsonString")).getString("title");
    }

    @Test
    public void weekMenusShowInThreeTabsWithDescriptions() {
        // Planning sync time 5 serves as a marker: after launch it must read 0, showing that new
        // menus reset it.
        prefs().edit().putLong("weekplanning_lastsync", 5).commit();
        launch();
        assertEquals(View.VISIBLE, find(R.id.currentRecipes).getVisibility());
        assertEquals(6, count(R.id.currentRecipes));
        assertEquals("Spaghetti bolognese", title(R.id.currentRecipes, 0));
        // A default-size screen gets two columns; the sw600dp test expects four.
        assertEquals(2, ((GridLayoutManager) ((RecyclerView) find(R.id.currentRecipes)).getLayoutManager()).getSpanCount());
        assertTrue(((TextView) find(R.id.previousDescription)).getText().toString().startsWith("Vorige week:"));
        assertTrue(((TextView) find(R.id.currentDescription)).getText().toString().startsWith("Deze week:"));
        assertTrue(((TextView) find(R.id.nextDescription)).getText().toString().startsWith("Volgende week:"));
        assertEquals(View.INVISIBLE, find(R.id.placeholderImage).getVisibility());
        // Tab positions 0, 1 and 2 are the previous, current and next week; choosing another week
        // hides currentRecipes with GONE.
        selectWeek(0);
        assertEquals(View.GONE, find(R.id.currentRecipes).getVisibility());
        assertEquals("Boerenkoolstamppot met rookworst", title(R.id.previousRecipes, 0));
        selectWeek(2);
        assertEquals("Griekse salade", title(R.id.nextRecipes, 0));
        assertEquals(View.GONE, find(R.id.nextWeekEmpty).getVisibility());
        // New menus reset the planning's sync time; the launch count rises once per start.
        assertEquals(0, prefs().getLong("weekplanning_lastsync", -1));
        leaveAndReturn();
        // The tab revisit between the two checks leaves the count at 1, so only launch raises it.
        assertEquals(1, prefs().getInt("app_launch_count", 0));
        launch();
        assertEquals(2, prefs().getInt("app_launch_count", 0));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void storedMenusShowAtOnceInFourColumnsAndAnEmptyNextWeekShowsItsText() {
        // A lastsync of now keeps the stored menus fresh, so launch shows them at once; next week
        // is stored with no recipes.
        storeMenus(CARD, "", now());
        launch();
        assertEquals("Bewaard menu", ((TextView) find(R.id.currentDescription)).getText().toString());
        assertEquals("Opgeslagen gerecht", title(R.id.currentRecipes, 0));
        assertEquals(4, ((GridLayoutManager) ((RecyclerView) find(R.id.currentRecipes)).getLayoutManager()).getSpanCount());
        selectWeek(2);
        assertEquals(View.VISIBLE, find(R.id.nextWeekEmpty).getVisibility());
    }

    @Test
    public void placeholderShowsWhileTheStoredWeekHasNoRecipes() {
        // A lastsync of 0 marks the stored menus as old, while the empty current week keeps the
        // placeholder up and the tabs hidden.
        storeMenus("", "", 0);
        launch();
        assertEquals(View.VISIBLE, find(R.id.placeholderImage).getVisibility());
        assertEquals(View.INVISIBLE, find(R.id.tabLayout).getVisibility());
        // The stand-in's menus arrived meanwhile: the next visit shows them.
        leaveAndReturn();
        assertEquals(View.INVISIBLE, find(R.id.placeholderImage).getVisibility());
        assertEquals(View.VISIBLE, find(R.id.tabLayout).getVisibility());
        assertEquals("Spaghetti bolognese", title(R.id.currentRecipes, 0));
    }

    @Test
    public void searchBoxOpensTheSearchTabWithItsTermOnce() {
        launch();
        EditText box = find(R.id.searchText);
        box.setText("appel");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertEquals(R.id.navigation_search, destination());
        assertEquals("appel", ((EditText) find(R.id.searchText)).getText().toString());
        assertEquals(3, count(R.id.search_result_list));
        // The term travels under search_from_home_string and is removed once used, so a later
        // visit to the search tab does not run it again.
        assertFalse(prefs().contains("search_from_home_string"));

        selectTab(R.id.navigation_home);
        box = find(R.id.searchText);
        // Coming back home leaves the search box empty.
        assertEquals("", box.getText().toString());
        box.setText("soep");
        click(R.id.searchButton);
        assertEquals(R.id.navigation_search, destination());
        // The search button leads to the same place as the keyboard action; "soep" finds two
        // results.
        assertEquals(2, count(R.id.search_result_list));
    }

    @Test
    public void tappingACardOpensItsRecipe() throws Exception {
        launch();
        // Set after launch, this flag skips the household prompt, so the card opens
        // listByIngredientsFragment directly.
        prefs().edit().putBoolean("hasbeenforcedtohouseholdsetup", true).commit();
        row(R.id.currentRecipes, 1).performClick();
        idle();
        assertEquals(R.id.listByIngredientsFragment, destination());
        assertEquals("Groentecurry met rijst", recipeArgument());
    }

    @Test
    public void favouriteButtonSavesTheRecipeOnceAndHidesItsCard() {
        launch();
        // On a home card, detailsButton saves the favourite. Saving recipe 1 also drops its card
        // from the current list, so position 0 then holds the next recipe.
        row(R.id.currentRecipes, 0).findViewById(R.id.detailsButton).performClick();
        idle();
        assertEquals(1, AppStorage.getFavorites().length());
        assertTrue(AppStorage.isFavorite(1));
        assertEquals(5, count(R.id.currentRecipes));
        assertEquals("Groentecurry met rijst", title(R.id.currentRecipes, 0));

        // After the revisit the saved card is listed again in colorFailure. Pressing it again
        // leaves exactly one favourite, so the same recipe is neither duplicated nor removed.
        leaveAndReturn();
        Button saved = row(R.id.currentRecipes, 0).findViewById(R.id.detailsButton);
        Button other = row(R.id.currentRecipes, 1).findViewById(R.id.detailsButton);
        assertEquals(activity.getColor(R.color.colorFailure), saved.getCurrentTextColor());
        assertEquals(activity.getColor(R.color.colorPrimary), other.getCurrentTextColor());
        saved.performClick();
        idle();
        assertEquals(1, AppStorage.getFavorites().length());
    }

    @Test
    public void listButtonOpensTheRecipePreviewOnTheShoppingListTab() throws Exception {
        launch();
        prefs().edit().putBoolean("hasbeenforcedtohouseholdsetup", true).commit();
        // On a home card, deleteButton opens the preview on the shopping list tab.
        row(R.id.currentRecipes, 0).findViewById(R.id.deleteButton).performClick();
        idle();
        assertEquals(R.id.navigation_shopping_list, ((BottomNavigationView) activity.findViewById(R.id.nav_view)).getSelectedItemId());
        assertEquals(R.id.previewRecipeBottomSheetFragment, destination());
        assertEquals("Spaghetti bolognese", recipeArgument());
    }

    @Test
    public void weekMenusAreRequestedOnlyWhenNotSyncedThisWeekWithinTheHour() {
        launch();
        long now = now();
        // Fifty minutes ago is within the hour, so the revisit sends no request and lastsync keeps
        // its value.
        prefs().edit().putLong("weekmenus_lastsync", now - 50 * 60).putLong("weekplanning_lastsync", 7).commit();
        leaveAndReturn();
        assertEquals(now - 50 * 60, prefs().getLong("weekmenus_lastsync", 0));

        // Sixty-one minutes ago is past the hour, so the revisit requests the menus and lastsync
        // becomes at least now.
        prefs().edit().putLong("weekmenus_lastsync", now - 61 * 60).commit();
        leaveAndReturn();
        assertTrue(prefs().getLong("weekmenus_lastsync", 0) >= now);
        // Unchanged menus keep the planning's sync time.
        assertEquals(7, prefs().getLong("weekplanning_lastsync", 0));

        // weekStart is two minutes after Monday 00:00 of the current week in Europe/Amsterdam; a
        // lastsync one second earlier falls before it, and the revisit must request the menus
        // again.
        long weekStart = ZonedDateTime.now(ZoneId.of("Europe/Amsterdam")).with(DayOfWeek.MONDAY)
                .truncatedTo(ChronoUnit.DAYS).plusMinutes(2).toEpochSecond();
        prefs().edit().putLong("weekmenus_lastsync", weekStart - 1).commit();
        leaveAndReturn();
        assertTrue(prefs().getLong("weekmenus_lastsync", 0) >= now);
    }

    @Test
    public void firstLaunchForgetsEarlierStateAndRegistersAgain() {
        storeMenus(CARD, "", now());
        // Removing is_first_app_launch makes the next launch a first launch. Favourites, filters,
        // filter sync time and household are all set beforehand, so each reset can be checked.
        prefs().edit().remove("is_first_app_launch").putString("favorites", "[" + CARD + "]")
                .putString("searchfilters_selected", "{\"course_id\":[1]}").putLong("searchfilters_lastsync", now())
                .putString("household", "[{\"guid\":1}]").putFloat("household_size", 1)
                .putBoolean("hasbeenforcedtohouseholdsetup", true).commit();
        launch();
        assertFalse(prefs().getBoolean("is_first_app_launch", true));
        // A new userId of u followed by digits replaces "stale", which shows that registration ran
        // again.
        assertTrue(prefs().getString("userId", "").matches("u[0-9]+"));
        assertEquals("[]", prefs().getString("favorites", ""));
        assertEquals("{}", prefs().getString("searchfilters_selected", ""));
        // Selected filters are emptied, yet the filter definitions are fetched again and contain
        // course_id.
        assertTrue(AppStorage.getFilterDefinitions().has("course_id"));
        assertEquals("[]", prefs().getString("household", ""));
        assertEquals(0f, prefs().getFloat("household_size", 1), 0);
        assertFalse(prefs().getBoolean("hasbeenforcedtohouseholdsetup", true));
        // The stored menus are dropped even though their lastsync is fresh, and the server's menus
        // take their place.
        assertEquals("Spaghetti bolognese", title(R.id.currentRecipes, 0));
    }
}
