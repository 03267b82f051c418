/*
 * Robolectric tests of the app's server traffic. They cover registration and the data loaded at
 * first launch, replies that are empty, not JSON or an error, and replies that reach a screen
 * after the user has left it. Requests go to the local server on StubServer.PORT, and post() sets
 * up its state directly. later() advances the main looper's clock so the delayed re-registration
 * after a failed reply can run. Outcomes are read from AppStorage preferences and from the toasts
 * and dialogs Robolectric records.
 */
package nl.almelin.slimkoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import app.shoppinglist.ServerRequestTask;

import app.shoppinglist.ServerRequest;

import dialog.LoadingDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.UUID;

import nl.almelin.slimkoken.ui.favorites.FavoritesFragment;
import nl.almelin.slimkoken.ui.home.HomeFragment;
import nl.almelin.slimkoken.ui.household.HouseholdFragment;
import nl.almelin.slimkoken.ui.search.SearchFragment;
import nl.almelin.slimkoken.ui.shoppinglist.ShoppingListAddItemFragment;
import nl.almelin.slimkoken.ui.shoppinglist.ShoppingListFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;
import storage.AppStorage;

public class ServerRequestTest extends AppTest {
    /**
     * The toast text every failed request shows, compared exactly.
     */
    private static final String FAILED = "Er ging iets mis met de verbinding. Probeer het later opnieuw.";

    // Test setup only: gives a device a state on the stand-in before the app starts.
    private static JSONObject post(String method, String body) throws Exception {
        // Writing a body makes HttpURLConnection send a POST carrying the form-encoded arguments.
        // The reply is parsed as one JSON object, so a non-JSON reply throws.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StubServer.PORT + "/api/" + method).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static void later(int seconds) {
        // Moves the main looper's clock forward so tasks posted with a delay run, then idles for
        // whatever they post in turn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        idle();
    }

    private static String userId() {
        // Returns an empty string when no user id is stored, which the tests treat as not
        // registered.
        return AppStorage.preferences.getString("userId", "");
    }

    @Test
    public void firstLaunchRegistersStoresTheUserAndLoadsMenusAndFilters() throws Exception {
        // A device the server knows, with a household member, the vegetarian preference and a recipe on its list.
        String device = UUID.randomUUID().toString();
        String user = post("register", "device_id=" + device).getString("user_id");
        String who = "user_id=" + user + "&device_id=" + device;
        post("addHouseholdPerson", who + "&gender=V&age=40");
        post("setVegetarian", who + "&vegetarian=true");
        post("addRecipeToShoppingList", who + "&recipe_id=2");
        // commit() writes the device id synchronously, so it is in the "slimkoken" preferences
        // before launch() starts the app. The app then registers as this device and gets the same
        // user id back.
        RuntimeEnvironment.getApplication().getSharedPreferences("slimkoken", 0).edit().putString("deviceId", device).commit();

        launch();
        SharedPreferences prefs = AppStorage.preferences;
        assertEquals(user, userId());
        assertFalse(prefs.getBoolean("is_new_user", true));
        assertTrue(prefs.getString("about_app", "").contains("<h1>Over deze app</h1>"));
        assertTrue(prefs.getString("about_schijf", "").contains("<h1>De Schijf van Vijf</h1>"));
        // household_size is stored as a float, so one member is compared as 1f with zero
        // tolerance.
        assertEquals(1f, prefs.getFloat("household_size", 0), 0);
        assertEquals(40, AppStorage.getHousehold().getJSONObject(0).getInt("age"));
        assertTrue(prefs.getBoolean("vegetarian", false));
        assertTrue(AppStorage.load("recipes").toString().contains("\"Appelcrumble\""));
        assertTrue(AppStorage.load("products").toString().contains("\"Groente en fruit\""));
        assertEquals("Spaghetti bolognese", AppStorage.getWeekmenu().getJSONObject("current").getJSONArray("recipes").getJSONObject(0).getString("title"));
        assertTrue(AppStorage.getFilterDefinitions().has("course_id"));
        assertTrue(((TextView) find(R.id.currentDescription)).getText().toString().startsWith("Deze week: makkelijke"));
    }

    @Test
    public void emptyOrNonJsonReplyTellsTheUserAndStillCallsBackWithNothing() {
        launch();
        HomeFragment home = (HomeFragment) screen();
        String[] bodies = {"", "<html><body>502 Bad Gateway</body></html>"};
        for (int i = 0; i < bodies.length; i++) {
            AppStorage.putString("userId", "");
            // onPostExecute is called directly with the body, skipping the network, so each reply
            // text gets the same handling as a real response.
            new ServerRequestTask(new ServerRequest(activity, home, "userRegistered")).onPostExecute(bodies[i]);
            // Toasts accumulate across the loop, so the count after reply i is i + 1.
            assertEquals(i + 1, ShadowToast.shownToastCount());
            assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
            // userRegistered got no user id, so it registers again, ten seconds later.
            idle();
            assertTrue(userId().isEmpty());
            later(10);
            assertFalse(userId().isEmpty());
        }
    }

    @Test
    public void errorReplyTellsTheUserClosesTheDialogAndReachesTheCallback() {
        launch();
        AppStorage.putString("userId", "");
        // The unknown method makes the server answer with an error object. The loading dialog
        // stays up until that reply is handled.
        new ServerRequest(activity, screen(), "userRegistered").post(new HashMap<>(), "noSuchMethod", true, true);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        idle();
        assertFalse(loading.isShowing());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
        // The error object holds no user id, so userRegistered registers again, ten seconds later.
        assertTrue(userId().isEmpty());
        later(10);
        assertFalse(userId().isEmpty());
    }

    @Test
    public void repliesThatArriveAfterTheScreenIsLeftAreStoredWithoutItsView() throws Exception {
        launch();
        // Each screen object is kept while the user moves on, so its view is gone by the time the
        // callbacks below run.
        HomeFragment home = (HomeFragment) screen();
        selectTab(R.id.navigation_search);
        SearchFragment search = (SearchFragment) screen();
        selectTab(R.id.navigation_favorites);
        FavoritesFragment favorites = (FavoritesFragment) screen();
        selectTab(R.id.navigation_shopping_list);
        ShoppingListFragment list = (ShoppingListFragment) screen();
        navigate(R.id.shoppingListAddItemFragment);
        ShoppingListAddItemFragment addItem = (ShoppingListAddItemFragment) screen();
        selectTab(R.id.navigation_more);
        navigate(R.id.householdFragment);
        HouseholdFragment household = (HouseholdFragment) screen();
        back();
        // None of these views exists any more when the replies come in.
        JSONObject lists = new JSONObject("{\"shoppinglist_recipes\":[{\"id\":7}],\"shoppinglist_products\":[]}");
        // Each callback must store its data in AppStorage without touching the missing view. An
        // exception from any of them fails the test.
        favorites.addedToShoppingList(lists);
        assertEquals(7, AppStorage.load("recipes").getJSONObject(0).getInt("id"));
        list.shoppingListUpdated(new JSONObject("{\"shoppinglist_recipes\":[],\"shoppinglist_products\":[]}"));
        assertEquals(0, AppStorage.load("recipes").length());
        // A week menu with no current recipes makes AppStorage report a placeholder.
        home.weekmenusLoaded(new JSONObject("{\"current\":{\"recipes\":[]}}"));
        assertTrue(AppStorage.isPlaceholder());
        household.householdUpdated(new JSONObject("{\"household\":[{\"guid\":3}],\"household_size\":2.5}"));
        assertEquals(2.5f, AppStorage.preferences.getFloat("household_size", 0), 0);
        search.recipeIdsLoaded(new JSONArray());
        search.searchResultsLoaded(new JSONObject("{\"results\":[{\"id\":7}]}"));
        assertEquals(7, search.searchViewModel.recipes.getJSONObject(0).getInt("id"));
        // This call only has to return without throwing.
        addItem.itemsSearched(new JSONArray());
    }
}
