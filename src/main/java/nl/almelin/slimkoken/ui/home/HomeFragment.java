/*
 * Drives the home tab of the app, which shows recipes for the previous, current and next week in
 * three grids chosen by tabs, plus a search field that hands its text to the search screen.
 * onCreateView gets the shared HomeViewModel and binds the layout. onResume then runs the
 * first-launch reset, registers the device when no userId is stored, and otherwise shows the
 * cached week menus before refreshing them and the search filters. Server answers come back by
 * name to the @Keep callbacks, which store the data in AppPrefs and redraw the grids. The selected
 * tab lives in the view model, so it survives the view being rebuilt.
 */
package nl.almelin.slimkoken.ui.home;

import binding.HomeBinding;

import kotlin.reflect.KClass;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import prefs.AppPrefs;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import fragment.BaseFragment;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.navigation.NavController;
import androidx.viewbinding.ViewBindings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import app.shoppinglist.RecipeActionCallback;
import app.shoppinglist.RecipeListAdapter;
import app.shoppinglist.ServerRequest;

import nl.almelin.slimkoken.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import homescreen.HomeViewModel;

import navigation.NavigationHelper;

/**
 * Acts as the RecipeActionCallback for all three recipe grids, so taps, moves and previews from
 * any week arrive here.
 */
public class HomeFragment extends BaseFragment implements RecipeActionCallback {

    /**
     * Rebuilt on every showWeekmenus call, together with the next two adapters; each adapter holds
     * the recipes of one week.
     */
    public RecipeListAdapter currentAdapter;
    public RecipeListAdapter previousAdapter;
    public RecipeListAdapter nextAdapter;
    public HomeViewModel viewModel;
    /**
     * True when the next week has at least one recipe. The tab listener uses it to choose between
     * the next-week grid alone and that grid plus the empty text.
     */
    public boolean hasNextWeek = false;
    /**
     * Set to true just before a week-menu request is posted and back to false when weekmenusLoaded
     * runs.
     */
    public boolean loadingWeekmenus = false;
    /**
     * Holds the views found in onCreateView. It is null between onDestroyView and the next
     * onCreateView.
     */
    public HomeBinding binding;

    /**
     * Set on the search field in onResume; it reacts to no focus change.
     */
    class FocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean b) {
        }
    }

    /**
     * Only the keyboard's search action opens the search. Returning false for any other action
     * leaves that action to the default handling.
     */
    class SearchEditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId != EditorInfo.IME_ACTION_SEARCH) return false;
            openSearch();
            return true;
        }
    }

    /**
     * Tab positions map to weeks as 0 = previous, 1 = current, 2 = next; only selection does
     * anything.
     */
    class TabSelectedListener implements TabLayout.OnTabSelectedListener {
        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // The position is stored even in placeholder mode, so onResume can restore it once the
            // real content is shown.
            viewModel.selectedTab = tab.getPosition();
            // In placeholder mode onResume keeps every list hidden behind the placeholder image,
            // so no visibility is changed here.
            if (AppPrefs.isPlaceholder()) return;

            ((RecyclerView) binding.currentRecipes).setVisibility((viewModel.selectedTab == 1) ? View.VISIBLE : View.GONE);
            ((RecyclerView) binding.nextRecipes).setVisibility((viewModel.selectedTab == 2) ? View.VISIBLE : View.GONE);
            ((RecyclerView) binding.previousRecipes).setVisibility((viewModel.selectedTab == 0) ? View.VISIBLE : View.GONE);
            ((TextView) binding.emptyText).setVisibility((viewModel.selectedTab == 2 && !hasNextWeek) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Fails fast with a NullPointerException naming the first required view the inflated layout
     * lacks; otherwise it returns the root ConstraintLayout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // get the view model from the fragment's view model store
        ViewModelStore store = getViewModelStore();
        ViewModelProvider.Factory factory = getDefaultViewModelProviderFactory();
        CreationExtras extras = getDefaultViewModelCreationExtras();
        Intrinsics.checkNotNullParameter(factory, "factory");
        // The provider is built on the fragment's own store, so the same HomeViewModel comes back
        // after the view is recreated.
        ViewModelProvider lookup = new ViewModelProvider(store, factory, extras);
        KClass modelClass = Reflection.getOrCreateKotlinClass(HomeViewModel.class);
        String canonicalName = modelClass.getQualifiedName();
        if (canonicalName == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        // The key has the same form that ViewModelProvider.get(Class) builds by default, so any
        // other lookup of HomeViewModel through the default key finds this instance.
        viewModel = (HomeViewModel) lookup.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(canonicalName), modelClass);

        // look up all views, stop at the first one that is missing
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        int missingId;
        // Each check first records the id it is about to test. A break out of this labeled block
        // therefore leaves missingId pointing at the view that is missing, for the exception
        // below.
        bind:
        {
            missingId = R.id.content;
            if (ViewBindings.findChildViewById(view, R.id.content) == null) break bind;
            missingId = R.id.currentDescription;
            TextView currentDescription = (TextView) ViewBindings.findChildViewById(view, R.id.currentDescription);
            if (currentDescription == null) break bind;
            missingId = R.id.currentHeader;
            if ((ConstraintLayout) ViewBindings.findChildViewById(view, R.id.currentHeader) == null) break bind;
            missingId = R.id.logo;
            if ((ImageView) ViewBindings.findChildViewById(view, R.id.logo) == null) break bind;
            missingId = R.id.currentRecipes;
            RecyclerView currentRecipes = (RecyclerView) ViewBindings.findChildViewById(view, R.id.currentRecipes);
            if (currentRecipes == null) break bind;
            missingId = R.id.nextDescription;
            TextView nextDescription = (TextView) ViewBindings.findChildViewById(view, R.id.nextDescription);
            if (nextDescription == null) break bind;
            missingId = R.id.nextRecipes;
            RecyclerView nextRecipes = (RecyclerView) ViewBindings.findChildViewById(view, R.id.nextRecipes);
            if (nextRecipes == null) break bind;
            missingId = R.id.nextWeekEmpty;
            TextView emptyText = (TextView) ViewBindings.findChildViewById(view, R.id.nextWeekEmpty);
            if (emptyText == null) break bind;
            missingId = R.id.previousDescription;
            TextView previousDescription = (TextView) ViewBindings.findChildViewById(view, R.id.previousDescription);
            if (previousDescription == null) break bind;
            missingId = R.id.previousRecipes;
            RecyclerView previousRecipes = (RecyclerView) ViewBindings.findChildViewById(view, R.id.previousRecipes);
            if (previousRecipes == null) break bind;
            missingId = R.id.searchButton;
            Button searchButton = (Button) ViewBindings.findChildViewById(view, R.id.searchButton);
            if (searchButton == null) break bind;
            missingId = R.id.searchContainer;
            if ((ConstraintLayout) ViewBindings.findChildViewById(view, R.id.searchContainer) == null) break bind;
            missingId = R.id.searchLabel;
            if ((TextView) ViewBindings.findChildViewById(view, R.id.searchLabel) == null) break bind;
            missingId = R.id.searchSubtitle;
            if ((TextView) ViewBindings.findChildViewById(view, R.id.searchSubtitle) == null) break bind;
            missingId = R.id.searchText;
            EditText searchEditText = (EditText) ViewBindings.findChildViewById(view, R.id.searchText);
            if (searchEditText == null) break bind;
            missingId = R.id.placeholderImage;
            ImageView placeholderImage = (ImageView) ViewBindings.findChildViewById(view, R.id.placeholderImage);
            if (placeholderImage == null) break bind;
            missingId = R.id.tabLayout;
            TabLayout tabLayout = (TabLayout) ViewBindings.findChildViewById(view, R.id.tabLayout);
            if (tabLayout == null) break bind;

            // Some views above are only checked for presence; just the ones the fragment later
            // touches are kept in the binding.
            HomeBinding homeBinding = new HomeBinding(0);
            homeBinding.root = (ConstraintLayout) view;
            homeBinding.currentDescription = currentDescription;
            homeBinding.currentRecipes = currentRecipes;
            homeBinding.nextDescription = nextDescription;
            homeBinding.nextRecipes = nextRecipes;
            homeBinding.emptyText = emptyText;
            homeBinding.previousDescription = previousDescription;
            homeBinding.previousRecipes = previousRecipes;
            homeBinding.searchButton = searchButton;
            homeBinding.searchEditText = searchEditText;
            homeBinding.placeholderImage = placeholderImage;
            homeBinding.tabLayout = tabLayout;
            binding = homeBinding;
            Log.i("HomeFragment", "onCreateView done");
            return (ConstraintLayout) binding.root;
        }
        // Reached only through a break, when at least one required view was not found.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding lets the views be freed; showWeekmenus checks for null so late
        // server answers skip the UI.
        this.binding = null;
    }

    /**
     * Runs on every return to the screen, so listeners are set again each time and the startup
     * work is guarded by flags.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i("HomeFragment", "onResume() called...");

        // The flag lives in the view model, so the launch count rises once per view model and not
        // on every resume.
        if (!this.viewModel.startupDone) {
            this.viewModel.startupDone = true;

            // increase app launch count, if not at max allowed size
            int appLaunchCount = AppPrefs.preferences.getInt("app_launch_count", 0);
            // The cap keeps appLaunchCount + 1 from wrapping to a negative number; at
            // Integer.MAX_VALUE the count simply stays there.
            if (appLaunchCount < Integer.MAX_VALUE) {
                SharedPreferences.Editor editor = AppPrefs.preferences.edit();
                editor.putInt("app_launch_count", appLaunchCount + 1);
                editor.apply();
            }
        }

        // if placeholder, hide everything and show placeholder image
        if (AppPrefs.isPlaceholder()) {
            ((TabLayout) this.binding.tabLayout).setVisibility(View.INVISIBLE);
            ((RecyclerView) this.binding.currentRecipes).setVisibility(View.INVISIBLE);
            ((RecyclerView) this.binding.previousRecipes).setVisibility(View.INVISIBLE);
            ((RecyclerView) this.binding.nextRecipes).setVisibility(View.INVISIBLE);
            ((TextView) this.binding.emptyText).setVisibility(View.INVISIBLE);
            ((ImageView) this.binding.placeholderImage).setVisibility(View.VISIBLE);
        } else {
            ((ImageView) this.binding.placeholderImage).setVisibility(View.INVISIBLE);
            ((TabLayout) this.binding.tabLayout).setVisibility(View.VISIBLE);
        }

        // if first launch, then userId is empty -> register
        boolean isFirstAppLaunch = AppPrefs.preferences.getBoolean("is_first_app_launch", true);
        // The flag defaults to true, so a fresh install runs this reset once; it is set to false
        // only after all resets below are written.
        if (isFirstAppLaunch) {
            // Clearing userId makes the check further down call registerUser in this same
            // onResume.
            AppPrefs.putString("userId", "");

            // Favorites are filtered below against this list: with shopping-list ids [3, 7] and
            // favorite ids [7, 9], only favorite 7 is kept.
            JSONArray lastShoppinglist = AppPrefs.getShoppingList();

            JSONArray lastFavorites;
            try {
                // A stored string that cannot be parsed counts as no favorites.
                lastFavorites = new JSONArray(AppPrefs.preferences.getString("favorites", "[]"));
            } catch (JSONException e) {
                lastFavorites = new JSONArray();
            }

            // save the favorites that are also in the lastShoppinglist
            JSONArray newFavorites = new JSONArray();
            // Entries that are not objects are skipped. A favorite is added once for each
            // shopping-list entry with its id, so a shopping-list id that occurs twice keeps two
            // copies.
            int count = lastShoppinglist.length();
            int favorite_count = lastFavorites.length();
            for (int i = 0; i < count; ++i) {
                JSONObject item;
                try { item = lastShoppinglist.getJSONObject(i); } catch (JSONException e) { item = null; }
                if (item == null) continue;
                for (int j = 0; j < favorite_count; ++j) {
                    JSONObject favorite;
                    try { favorite = lastFavorites.getJSONObject(j); } catch (JSONException e) { favorite = null; }
                    try {
                        // A favorite or item without an integer "id" throws; the empty catch skips
                        // that pair and goes on to the next favorite.
                        if (favorite != null && favorite.getInt("id") == item.getInt("id")) {
                            newFavorites.put(favorite);
                            break;
                        }
                    } catch (JSONException e) { }
                }
            }
            // save the favorites
            AppPrefs.putString("favorites", newFavorites.toString());
            // Cached week menus, household data and search filters are replaced with empty JSON,
            // so nothing from the earlier user remains.
            AppPrefs.clearCache();
            AppPrefs.putString("weekmenus", new JSONArray().toString());
            AppPrefs.putString("household", new JSONArray().toString());
            AppPrefs.putString("searchfilters_selected", (new JSONObject()).toString());
            AppPrefs.putString("searchfilters", (new JSONObject()).toString());
            SharedPreferences.Editor editor = AppPrefs.preferences.edit();
            editor.putFloat("household_size", 0.0f);
            editor.apply();
            editor = AppPrefs.preferences.edit();
            editor.putBoolean("hasbeenforcedtohouseholdsetup", false);
            editor.apply();

            // reset the lastsyncs
            AppPrefs.putLong("weekmenus_lastsync", 0);
            // Zero timestamps make the next loadWeekmenus and loadSearchFilters calls fetch from
            // the server, since "now minus zero" exceeds both the hour and the day window.
            AppPrefs.putLong("favorites_lastsync", 0);
            AppPrefs.putLong("appcontent_lastsync", 0);
            AppPrefs.putLong("searchfilters_lastsync", 0);

            editor = AppPrefs.preferences.edit();
            editor.putBoolean("is_first_app_launch", false);
            editor.apply();
        }

        // With no userId the menus are loaded only after userRegistered has stored one; with a
        // userId the cached menus are shown at once and then refreshed when out of date.
        if (AppPrefs.preferences.getString("userId", "").equals("")) {
            registerUser();
        } else {
            showWeekmenus(AppPrefs.getWeekmenu());
            this.loadWeekmenus(false);
            this.loadSearchFilters();
        }

        // make the root focusable
        ConstraintLayout layout = (ConstraintLayout) this.binding.root;
        // Making the root focusable and clickable lets it take focus away from the search field.
        layout.setFocusable(true);
        layout.setFocusableInTouchMode(true);
        layout.setClickable(true);

        ((EditText) this.binding.searchEditText).setOnFocusChangeListener(new FocusChangeListener(){});
        ((EditText) this.binding.searchEditText).setOnEditorActionListener(new SearchEditorActionListener());
        ((Button) this.binding.searchButton).setOnClickListener(v -> {
            this.openSearch();
        });

        ((TabLayout) this.binding.tabLayout).clearOnTabSelectedListeners();
        ((TabLayout) this.binding.tabLayout).addOnTabSelectedListener(new TabSelectedListener());

        // The saved tab is re-selected. Selecting an already selected tab gives a reselect event,
        // which this listener ignores, so tab 0, selected by default, would keep its grid hidden;
        // the line below shows that grid directly.
        if (!AppPrefs.isPlaceholder()) {
            ((TabLayout) this.binding.tabLayout).getTabAt(this.viewModel.selectedTab).select();
            if (this.viewModel.selectedTab == 0)
                ((RecyclerView) this.binding.previousRecipes).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Empties the search field and selects the search item of the activity's bottom navigation.
     */
    public final void openSearch() {
        // The search text is passed on through preferences under "search_from_home_string" rather
        // than through navigation arguments.
        AppPrefs.putString("search_from_home_string", ((EditText) this.binding.searchEditText).getText().toString());
        ((EditText) this.binding.searchEditText).setText("");
        BottomNavigationView bottomNav = requireActivity().findViewById(R.id.nav_view);
        bottomNav.setSelectedItemId(R.id.navigation_search);
    }

    /**
     * The window is 86400 seconds: a sync stored 90000 seconds ago triggers a request, one stored
     * 80000 seconds ago does not.
     */
    public final void loadSearchFilters() {
        // searchFiltersLoaded gets called after which it updates the lastsync so it doesn't load every time
        // load every 24 hours
        if ((AppPrefs.nowSeconds() - AppPrefs.preferences.getLong("searchfilters_lastsync", 0)) <= 86400) return;
        // The callback is named by string, and ServerRequest reaches it by that name on this
        // fragment; that is why searchFiltersLoaded carries @Keep.
        ServerRequest apiRequest = new ServerRequest(requireActivity(), this, "searchFiltersLoaded");
        Map<String, Object> params = new HashMap<>();
        params.put("language", "nl");
        apiRequest.post(params, "getRecipeFilters", false, false);
    }

    /**
     * The stored menus are skipped only when both tests pass. Passing forced as true reaches the
     * request but does not bypass those tests.
     */
    public final void loadWeekmenus(boolean forced) {
        // decide if the stored menus are ok, or should be replaced with new ones:
        // they are kept if they were loaded this week and less than 1 hour ago

        // start of the current week (Monday)
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Europe/Amsterdam"), Locale.GERMAN);
        // Amsterdam time is used so the week boundary matches the menu week, whatever time zone
        // the device uses.
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 2+0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Calendar.MONDAY is 2, so the date moves to the Monday of the calendar's current week at
        // 00:02:00.
        calendar.set(Calendar.DAY_OF_WEEK, 2);

        // Turned into epoch seconds so it can be compared with the stored sync times, which this
        // code treats as seconds.
        long endOfLastWeek = calendar.getTimeInMillis()/1000;

        long lastReload = AppPrefs.preferences.getLong("weekmenus_lastsync", 0);
        // Example: with that Monday at 1,000,000 and now at 1,002,000, a lastReload of 1,001,000
        // is kept (1000 s old). A lastReload of 999,000 falls before the Monday and reloads, and
        // one 4000 s old reloads as well.
        if ((lastReload >= endOfLastWeek) && ((AppPrefs.nowSeconds() - lastReload) <= 3600)) {
            return;
        }
        Log.i("HomeFragment", "loadWeekmenus getting new menus from API...");
        this.loadingWeekmenus = true;
        ServerRequest apiRequest = new ServerRequest(requireActivity(), this, "weekmenusLoaded");
        Map<String, Object> params = new HashMap<>();
        params.put("with_descriptions", 1);
        apiRequest.post(params, "getWeekmenus", false, forced);
    }

    /**
     * The device id is made once and saved before the request. Retries after a failed registration
     * therefore send the same id.
     */
    public final void registerUser() {
        ServerRequest apiRequest = new ServerRequest(requireActivity(), this, "userRegistered");
        Map<String, Object> params = new HashMap<>();
        String deviceId = AppPrefs.preferences.getString("deviceId", "");
        if (deviceId.equals("")) {
            deviceId = UUID.randomUUID().toString();
            AppPrefs.putString("deviceId", deviceId);
        }
        params.put("device_id", deviceId);
        // The answer is handled by userRegistered.
        apiRequest.post(params, "register", true, true);
    }

    /**
     * Draws the three week grids from a menus object and sets hasNextWeek for the tab listener.
     */
    public final void showWeekmenus(JSONObject menus) {
        // Menus that arrive after the view is gone are only stored.
        if (menus == null || binding == null) return;

        // Tablets get four columns and other devices two, taken from the R.bool.isTablet resource.
        int gridSpan = getResources().getBoolean(R.bool.isTablet)? 4 : 2;

        JSONArray currentWeekRecipes;
        JSONArray previousWeekRecipes;
        JSONArray nextWeekRecipes;
        String currentWeekDescription = "";
        String previousWeekDescription = "";
        String nextWeekDescription = "";
        // Each week may be an object with "recipes" and "description", a bare array of recipes, or
        // anything else, which counts as an empty week. A key missing from menus throws on get.
        try {
            Object current = menus.get("current");
            if (current instanceof JSONObject) {
                currentWeekRecipes = ((JSONObject) current).getJSONArray("recipes");
                currentWeekDescription = ((JSONObject) current).getString("description");
            } else currentWeekRecipes = (current instanceof JSONArray) ? (JSONArray) current : new JSONArray();

            Object previous = menus.get("previous");
            if (previous instanceof JSONObject) {
                previousWeekRecipes = ((JSONObject) previous).getJSONArray("recipes");
                previousWeekDescription = ((JSONObject) previous).getString("description");
            } else previousWeekRecipes = (previous instanceof JSONArray) ? (JSONArray) previous : new JSONArray();

            Object next = menus.get("next");
            if (next instanceof JSONObject) {
                nextWeekRecipes = ((JSONObject) next).getJSONArray("recipes");
                nextWeekDescription = ((JSONObject) next).getString("description");
            } else nextWeekRecipes = (next instanceof JSONArray) ? (JSONArray) next : new JSONArray();
        } catch (JSONException e) {
            // After any parse error all three weeks are shown empty, but descriptions read before
            // the error are still shown.
            currentWeekRecipes = new JSONArray();
            previousWeekRecipes = new JSONArray();
            nextWeekRecipes = new JSONArray();
        }

        // Calculated before the views are set, so the next tab change sees the new value.
        this.hasNextWeek = (nextWeekRecipes.length() > 0);

        ((TextView) this.binding.currentDescription).setText(currentWeekDescription);
        ((TextView) this.binding.nextDescription).setText(nextWeekDescription);
        ((TextView) this.binding.previousDescription).setText(previousWeekDescription);

        // Each adapter gets the delete action and reports back to this fragment; the old adapters
        // are simply replaced.
        this.currentAdapter = new RecipeListAdapter(currentWeekRecipes, requireContext());
        this.currentAdapter.hasDeleteAction = true;
        this.currentAdapter.callback = this;
        this.nextAdapter = new RecipeListAdapter(nextWeekRecipes, requireContext());
        this.nextAdapter.hasDeleteAction = true;
        this.nextAdapter.callback = this;
        this.previousAdapter = new RecipeListAdapter(previousWeekRecipes, requireContext());
        this.previousAdapter.hasDeleteAction = true;
        this.previousAdapter.callback = this;

        // The grids are found again under the root rather than read from the binding; both give
        // the same views inflated in onCreateView.
        RecyclerView currentRecipesRecyclerView = ((ConstraintLayout) this.binding.root).findViewById(R.id.currentRecipes);
        currentRecipesRecyclerView.setLayoutManager(new GridLayoutManager(requireContext(), gridSpan));
        currentRecipesRecyclerView.setAdapter(this.currentAdapter);

        RecyclerView nextRecipesRecyclerView = ((ConstraintLayout) this.binding.root).findViewById(R.id.nextRecipes);
        nextRecipesRecyclerView.setLayoutManager(new GridLayoutManager(requireContext(), gridSpan));
        nextRecipesRecyclerView.setAdapter(this.nextAdapter);

        RecyclerView previousRecipesRecyclerView = ((ConstraintLayout) this.binding.root).findViewById(R.id.previousRecipes);
        previousRecipesRecyclerView.setLayoutManager(new GridLayoutManager(requireContext(), gridSpan));
        previousRecipesRecyclerView.setAdapter(this.previousAdapter);
    }

    @Override
    public void onEmptyItemAction(int position) {

    }

    /**
     * Switches the bottom navigation to the shopping list. Unless that screen is already current,
     * it pops back to it, then opens the recipe preview sheet with the recipe as a JSON string.
     */
    @Override
    public void onObjectAction(JSONObject object) {
        BottomNavigationView bottomNav = requireActivity().findViewById(R.id.nav_view);
        bottomNav.setSelectedItemId(R.id.navigation_shopping_list);
        NavController navController = NavigationHelper.findNavController(this.requireActivity());
        // Pops back to shoppingListFragment unless it is already the current destination, then
        // opens the detail on top of it.
        if (navController.getCurrentDestination().getId() != R.id.shoppingListFragment)
            navController.popBackStack(R.id.shoppingListFragment, false);
        Bundle args = new Bundle();
        args.putString("recipeJsonString", object.toString());
        navController.navigate(R.id.previewRecipeBottomSheetFragment, args, null);
    }

    /**
     * Opens listByIngredientsFragment, passing the whole recipe as a JSON string in the
     * "recipeJsonString" argument.
     */
    @Override
    public void onItemSelected(JSONObject object, int position) {
        // opens recipe
        NavController navController = NavigationHelper.findNavController(this.requireActivity());
        Bundle args = new Bundle();
        args.putString("recipeJsonString", object.toString());
        navController.navigate(R.id.listByIngredientsFragment, args, null);
    }

    @Override
    public void onItemEdit(int position) {

    }

    @Override
    public void onItemDelete(JSONObject object) {
    }

    /**
     * Saves the recipe and removes an item from the grid of the selected tab. Tab 0 uses the
     * previous week and tab 2 the next week; tab 1 and any other value use the current week.
     */
    @Override
    public void onItemMove(JSONObject object, int targetListId) {
        AppPrefs.saveRecipe(object);
        if (this.viewModel.selectedTab == 0) {
            this.previousAdapter.removeItem(targetListId);
        }
        else if (this.viewModel.selectedTab == 2) {
            this.nextAdapter.removeItem(targetListId);
        }
        else {
            this.currentAdapter.removeItem(targetListId);
        }
    }



    /**
     * Called by ServerRequest through its name string. A response that is not a JSONObject leaves
     * the old sync time, so the next loadSearchFilters call asks again.
     */
    @Keep
    public void searchFiltersLoaded(Object response) {
        if (!(response instanceof JSONObject)) {
            Log.e("error", "Invalid response in searchFiltersLoaded");
            return;
        }
        // Recording the time marks the filters as fresh for the next 86400 seconds.
        AppPrefs.putLong("searchfilters_lastsync", AppPrefs.nowSeconds());
        AppPrefs.putString("searchfilters", response.toString());
    }

    /**
     * Called by ServerRequest through its name string. The fields are stored in order, and a
     * JSONException stops at the first missing or mistyped key while keeping all earlier writes.
     */
    @Keep
    public void userRegistered(Object response) {
        if (response instanceof JSONObject) {
            try {
                // userId is written first, so a response that fails later still counts as a
                // registered user below.
                AppPrefs.putString("userId", ((JSONObject)response).getString("user_id"));

                // save appcontent
                ArrayList<String> appcontent = new ArrayList<>();
                appcontent.add("about_app");
                appcontent.add("about_schijf");
                // Both content keys must be present as strings, or the exception skips the rest of
                // the response.
                for (String key : appcontent)
                    AppPrefs.putString(key, ((JSONObject) response).getString(key));
                AppPrefs.putLong("appcontent_lastsync", AppPrefs.nowSeconds());

                // save household
                float household_size = (float) ((JSONObject) response).getDouble("household_size");
                SharedPreferences.Editor editor = AppPrefs.preferences.edit();
                editor.putFloat("household_size", household_size);
                editor.apply();
                AppPrefs.putString("household", ((JSONObject)response).getJSONArray("household").toString());

                // vegetarian
                boolean vegetarian = ((JSONObject) response).getBoolean("vegetarian");
                editor = AppPrefs.preferences.edit();
                editor.putBoolean("vegetarian", vegetarian);
                editor.apply();

                // save shoppinglist
                AppPrefs.saveArray(((JSONObject) response).getJSONArray("shoppinglist_recipes"), "recipes");
                AppPrefs.saveArray(((JSONObject) response).getJSONArray("shoppinglist_products"), "products");

                // Read last, so is_new_user is stored only when every earlier field parsed.
                boolean isNewUser = ((JSONObject) response).getBoolean("is_new");
                SharedPreferences.Editor editor2 = AppPrefs.preferences.edit();
                editor2.putBoolean("is_new_user", isNewUser);
                editor2.apply();
            }
            catch (JSONException e) { }
        }
        // Reached also when the response is not a JSONObject or lacks user_id. Registration then
        // starts again with the same deviceId ten seconds later, while this fragment is added, and
        // it keeps repeating until some response supplies a user_id.
        if (AppPrefs.preferences.getString("userId", "").equals("")) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> { if (isAdded()) this.registerUser(); }, 10000);
        }
        else {
            // Registration succeeded, so fresh menus and search filters are requested.
            this.loadWeekmenus(true);
            this.loadSearchFilters();
        }

    }

    /**
     * Called by ServerRequest through its name string; it stores the answer and redraws the grids.
     */
    @Keep
    public void weekmenusLoaded(Object response) {
        // Cleared before the type check, so a failed request also ends the loading state.
        this.loadingWeekmenus = false;

        if (!(response instanceof JSONObject)) {
            Log.e("error", "Invalid response in weekmenusLoaded");
            return;
        }

        // compare the new menus with the previous (as saved in AppPrefs)
        JSONObject response0 = (JSONObject)response;
        JSONObject compareWeekmenu = AppPrefs.getWeekmenu();

        // The menus are compared as JSON strings; any difference, even in key order, resets
        // weekplanning_lastsync to 0.
        if (!(response0 == null || compareWeekmenu.toString().equals(response0.toString()))) {
            AppPrefs.putLong("weekplanning_lastsync", 0);
        }
        // The menus and their sync time are stored before drawing, so they are kept even if the
        // view is already gone.
        AppPrefs.putString("weekmenus", response0.toString());
        AppPrefs.putLong("weekmenus_lastsync", AppPrefs.nowSeconds());
        this.showWeekmenus(response0);
    }


}
