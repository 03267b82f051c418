/*
 * Runs the recipe search screen: it reads the search text and the selected filters, asks the
 * server for matching recipes and shows them in a grid. A search with a term takes two steps.
 * First, searchRecipes returns recipe ids to recipeIdsLoaded, which calls loadRecipes. loadRecipes
 * then posts getRecipes for those ids and the filters, and the answer arrives in
 * searchResultsLoaded. Without a term, performSearch calls loadRecipes directly unless the
 * prioritized ids still have to be fetched. Recipes, ids, filters and the initialized flag live in
 * SearchViewModel so they outlast the view, while binding exists only between onCreateView and
 * onDestroyView, which is why the response handlers check it.
 */
package nl.almelin.slimkoken.ui.search;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.shoppinglist.ServerRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.shoppinglist.RecipeActionCallback;
import app.shoppinglist.RecipeListAdapter;

import bindings.SearchBinding;

import androidx.fragment.app.FragmentActivity;
import dialog.LoadingDialog;

import editing.SearchEditorActionListener;

import navigation.NavigationHelper;

import androidx.navigation.NavController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.reflect.KClass;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import fragment.BaseFragment;

import searchparts.SearchClickListener;
import searchparts.SearchViewModel;

import storage.AppStorage;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.viewbinding.ViewBindings;

import nl.almelin.slimkoken.R;

public class SearchFragment extends BaseFragment implements RecipeActionCallback {

    public SearchBinding binding;
    public ServerRequest apiRequest;
    /**
     * Holds recipes, recipeIds, prioritizedIds, filters and the initialized flag across view
     * recreation.
     */
    public SearchViewModel searchViewModel;
    /**
     * Replaced on every onResume; onItemMove uses it to redraw a single row.
     */
    public RecipeListAdapter adapter;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewModelStore store = getViewModelStore();
        ViewModelProvider.Factory factory = getDefaultViewModelProviderFactory();
        CreationExtras extras = getDefaultViewModelCreationExtras();
        Intrinsics.checkNotNullParameter(factory, "factory");
        ViewModelProvider provider = new ViewModelProvider(store, factory, extras);
        KClass viewModelClass = Reflection.getOrCreateKotlinClass(SearchViewModel.class);
        String viewModelClassName = viewModelClass.getQualifiedName();
        if (viewModelClassName == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        // Fetches or creates the SearchViewModel under ViewModelProvider's default key form, the
        // prefix followed by the qualified class name.
        this.searchViewModel = (SearchViewModel) provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(viewModelClassName), viewModelClass);
        View root = inflater.inflate(R.layout.fragment_search, container, false);
        // i always holds the id of the view about to be checked, so the exception at the end names
        // the first view missing from the layout.
        int i = R.id.search_title;

        if (((TextView) ViewBindings.findChildViewById(root, R.id.search_title)) != null) {
            i = R.id.divider;
            if (ViewBindings.findChildViewById(root, R.id.divider) != null) {
                i = R.id.search_filter_container;
                if (((ConstraintLayout) ViewBindings.findChildViewById(root, R.id.search_filter_container)) != null) {
                    i = R.id.search_filter_summary;
                    TextView summaryView = (TextView) ViewBindings.findChildViewById(root, R.id.search_filter_summary);
                    if (summaryView != null) {
                        i = R.id.search_filter_title;
                        if (((TextView) ViewBindings.findChildViewById(root, R.id.search_filter_title)) != null) {
                            i = R.id.headerText;
                            if (((TextView) ViewBindings.findChildViewById(root, R.id.headerText)) != null) {
                                i = R.id.search_empty_text;
                                TextView emptyView = (TextView) ViewBindings.findChildViewById(root, R.id.search_empty_text);
                                if (emptyView != null) {
                                    i = R.id.searchButton;

                                    Button button = (Button) ViewBindings.findChildViewById(root, R.id.searchButton);
                                    if (button != null) {
                                        i = R.id.searchContainer;
                                        if (((ConstraintLayout) ViewBindings.findChildViewById(root, R.id.searchContainer)) != null) {
                                            i = R.id.search_result_list;
                                            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(root, R.id.search_result_list);
                                            if (recyclerView != null) {
                                                i = R.id.searchText;
                                                EditText editText = (EditText) ViewBindings.findChildViewById(root, R.id.searchText);
                                                if (editText != null) {
                                                    ConstraintLayout constraintLayout = (ConstraintLayout) root;

                                                    this.binding = new SearchBinding(constraintLayout, summaryView, emptyView, button, recyclerView, editText);

                                                    // Initialize view model state on first creation
                                                    if (searchViewModel.recipes == null) {
                                                        searchViewModel.recipes = new JSONArray();
                                                    }
                                                    if (searchViewModel.filters == null) {
                                                        searchViewModel.filters = AppStorage.getSelectedFilters();
                                                    }

                                                    FragmentActivity activity = requireActivity();
                                                    // Created for every new view with the activity and
                                                    // this fragment, starting with recipeIdsLoaded as
                                                    // its callback name.
                                                    apiRequest = new ServerRequest(activity, this, "recipeIdsLoaded");

                                                    Log.i("info", "onCreateView done");
                                                    return constraintLayout;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the lookups above returned null.
        String resourceName = root.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // After this, binding is null until the next onCreateView; showEmptyState, refreshAdapter
        // and the response handlers check for that.
        binding = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        Log.i("info", "onResume() called...");
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        // Four columns on tablets, two otherwise.
        int spanCount = isTablet ? 4 : 2;

        // Set layout manager:
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(requireContext(), spanCount);
        ((RecyclerView) binding.resultList).setLayoutManager(layoutManager);

        // Connect the current results to the list adapter:
        JSONArray recipes = searchViewModel.recipes;
        // Starts from the recipes already held in the view model, so kept results appear without a
        // new request.
        adapter = new RecipeListAdapter(recipes, requireContext());
        adapter.callback = this;
        ((RecyclerView) binding.resultList).setAdapter(adapter);

        // Add functionality to elements:
        ((Button) binding.actionButton).setOnClickListener(new SearchClickListener(this, 0));
        ((EditText) binding.searchInput).setOnEditorActionListener(new SearchEditorActionListener(1, this));
        ((TextView) binding.filterSummary).setOnClickListener(new SearchClickListener(this, 1));

        // Display summary of current filters:
        // Shown before the filter comparison below. If filters changed, it is refreshed again
        // after they are replaced.
        updateFilterSummary();

        // Compared below, via toString, with the view model's copy to detect filter changes made
        // since the last search.
        JSONObject selectedFilters = AppStorage.getSelectedFilters();
        // A term passed from the home screen takes priority: it is shown in the input, removed
        // from preferences so it is used only once, and searched. SearchFilterFragment also checks
        // this key and navigates up while it is set.
        if (AppStorage.preferences.getString("search_from_home_string", null) != null) {
            searchViewModel.initialized = true;

            ((EditText) binding.searchInput).setText(AppStorage.preferences.getString("search_from_home_string", null));
            SharedPreferences.Editor edit = AppStorage.preferences.edit();
            edit.remove("search_from_home_string");
            edit.apply();
            performSearch();
        } else if (!searchViewModel.initialized) {
            // First time search is shown:
            searchViewModel.initialized = true;
            performSearch();
        } else if (searchViewModel.filters.toString().equals(selectedFilters.toString())) {
            // Filters unchanged, so only refresh the list
            (((RecyclerView) binding.resultList).getAdapter()).notifyDataSetChanged();
        } else {
            // Filters were changed, so update the summary and search again
            searchViewModel.filters = selectedFilters;
            updateFilterSummary();
            performSearch();
        }
    }

    /**
     * Load data from non-search API endpoints which does not require search phrase
     */
    public final void loadRecipes() {
        // The answer to this request goes to searchResultsLoaded; keepDialog is cleared here after
        // performSearch set it for the id step.
        apiRequest.callbackName = "searchResultsLoaded";
        apiRequest.keepDialog = false;

        // names() is null for an empty filters object, in which case no filter parameters are
        // sent.
        JSONArray ja = searchViewModel.filters.names();
        Map<String, Object> filterParams = null;

        if (ja != null && ja.length() > 0) {
            filterParams = new HashMap<>();
            for (int i = 0; i < ja.length(); i++) {
                // Each key has its own try, so a value that cannot be read drops only that filter.
                try {
                    final String key = ja.getString(i);

                    if (key.equals("preparation_time")) {
                        // preparation_time is a single string, not an array:
                        filterParams.put(key, searchViewModel.filters.getString(key));
                    } else if (!searchViewModel.filters.isNull(key)) {
                        // Retrieve array needed to pass filter to API:
                        final JSONArray filters = searchViewModel.filters.getJSONArray(key);
                        // A key with an empty array adds no parameter.
                        if (filters.length() != 0) {
                            final ArrayList<String> filterList = new ArrayList<>();
                            for (int j = 0; j < filters.length(); j++) {
                                // ids are passed on as strings
                                filterList.add("" + filters.getInt(j));
                            }
                            // Combine the selected options of this filter with OR
                            String filterString = TextUtils.join(" OR ", filterList);
                            // For example, diet_id [3, 7] becomes "3 OR 7".
                            filterParams.put(key, filterString);
                        }
                    }
                } catch (JSONException e) {
                    // Value could not be read from JSON
                }
            }
        }

        // Use the prioritized ids when no search result ids are present:
        JSONArray ids;
        // With no search ids and prioritization on, the cached prioritized ids restrict the
        // results; if the chosen ids are null, no ids parameter is sent.
        if (searchViewModel.recipeIds == null && AppStorage.isPrioritized()) {
            ids = searchViewModel.prioritizedIds;
        } else {
            ids = searchViewModel.recipeIds;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", new Integer(1));
        // Only the first page, of up to 300 recipes, is requested.
        params.put("items_per_page", new Integer(300));
        if (ids != null) {
            // Sent as the JSON text of the array, for example "[12,45]".
            params.put("ids", ids.toString());
        }
        if (filterParams != null) {
            // Each filter goes in as an extra top-level parameter named by its filter key.
            for (Map.Entry<String, Object> entry : filterParams.entrySet()) {
                params.put(entry.getKey(), entry.getValue());
            }
        }
        apiRequest.post(params, "getRecipes", false, true);
    }

    /**
     * Make a string variable out of the searchterm and filter on whether it is empty
     * Perform a search to retrieve the recipe ids
     */
    public final void performSearch() {
        String searchTerm = ((EditText) binding.searchInput).getText().toString();

        // Hide keyboard:
        ((EditText) binding.searchInput).clearFocus();
        ((InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((EditText) binding.searchInput).getWindowToken(), 0);

        // A search without a term skips the id step when prioritization is off or the prioritized
        // ids are already cached. Trace: with an empty term, prioritization on and no cache,
        // searchRecipes runs with search "", recipeIdsLoaded caches the ids and loadRecipes uses
        // them. The next empty search finds the cache and goes straight to loadRecipes, where
        // recipeIds is null, so the cached ids are sent.
        if (searchTerm.equals("") && (!AppStorage.isPrioritized() || searchViewModel.prioritizedIds != null)) {
            // Without a search term, load the recipes directly
            this.searchViewModel.recipeIds = null;
            // Clearing recipeIds above makes loadRecipes fall back to the prioritized ids or send
            // no ids at all.
            loadRecipes();
            return;
        }

        // Search yields recipe ids, which are handled by recipeIdsLoaded:
        apiRequest.callbackName = "recipeIdsLoaded";
        // Set true for the id step; loadRecipes and the empty branch of recipeIdsLoaded set it
        // back to false.
        apiRequest.keepDialog = true;

        Map<String, Object> searchParams = new HashMap<>();
        // The term is empty when only the prioritized ids are being fetched.
        searchParams.put("prioritized", "true");
        searchParams.put("search", searchTerm);

        apiRequest.post(searchParams, "searchRecipes", true, true);
    }

    /**
     * Display the empty state instead of recipes
     */
    public final void showEmptyState() {
        // Can be reached from the response handlers after onDestroyView, when binding is null;
        // then nothing is changed.
        if (binding == null) return;
        ((RecyclerView) binding.resultList).setVisibility(View.INVISIBLE);
        ((TextView) binding.emptyView).setVisibility(View.VISIBLE);
    }

    /**
     * Builds the text from searchViewModel.filters, not from storage, so onResume copies new
     * filters into the view model before calling it again; option names come from AppStorage's
     * definitions.
     */
    public final void updateFilterSummary() {
        JSONArray ja = searchViewModel.filters.names();
        if (ja == null || ja.length() == 0) {
            // No filter is selected, so highlight that to user with CTA:
            ((TextView) binding.filterSummary).setText("Maak een keuze");
            ((TextView) binding.filterSummary).setPaintFlags(((TextView) binding.filterSummary).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            ((TextView) binding.filterSummary).setTypeface(((TextView) binding.filterSummary).getTypeface(), Typeface.BOLD);
            return;
        }

        ((TextView) binding.filterSummary).setPaintFlags(((TextView) binding.filterSummary).getPaintFlags() & (~ Paint.UNDERLINE_TEXT_FLAG));
        ((TextView) binding.filterSummary).setTypeface(Typeface.create(((TextView) binding.filterSummary).getTypeface(), Typeface.NORMAL));

        // The definitions give each option an id and a name; the selected ids are matched against
        // them.
        final JSONObject allFilters = AppStorage.getFilterDefinitions();
        final ArrayList<String> strFilters = new ArrayList<>();
        for (int i = 0; i < ja.length(); i++) {
            String key;
            try {
                key = ja.getString(i);

                // preparation_time holds one code; "<15", "<30" and ">30" map to the same texts
                // the filter screen lists, and any other value adds nothing.
                if (key.equals("preparation_time")) {
                    final String prepTime = searchViewModel.filters.getString(key);
                    if (prepTime.equals("<15")) {
                        strFilters.add("Minder dan 15 minuten");
                    } else if (prepTime.equals("<30")) {
                        strFilters.add("Minder dan 30 minuten");
                    } else if (prepTime.equals(">30")) {
                        strFilters.add("Meer dan 30 minuten");
                    }
                    continue;
                } else {
                    final JSONArray filters = searchViewModel.filters.getJSONArray(key);
                    // An empty selection adds no names; if every key is empty, the summary ends up
                    // as empty text rather than the prompt.
                    if (filters.length() == 0) {
                        continue;
                    }
                    final ArrayList<String> filterList = new ArrayList<>();
                    for (int j = 0; j < filters.length(); j++) {
                        // ids are compared as strings
                        filterList.add("" + filters.getInt(j));
                    }

                    // Retrieve full name with filter id
                    JSONArray allFiltersOfType = allFilters.getJSONObject(key).getJSONArray("options");
                    // Cycle JSON array and select relevant ones
                    for (int j = 0; j < allFiltersOfType.length(); j++) {
                        JSONObject filterDetails = allFiltersOfType.getJSONObject(j);
                        // Names follow the order of the options in the definitions, not the order
                        // of selection: selected [7, 3] with options 3 then 7 gives the name of 3
                        // first.
                        if (filterList.contains("" + filterDetails.getInt("id"))) {
                            strFilters.add(filterDetails.getString("name"));
                        }
                    }
                }
            } catch (JSONException e) {/* Skip filters that cannot be read */ }
        }

        ((TextView) binding.filterSummary).setText(TextUtils.join(", ", strFilters));
    }

    /* RECIPE LIST ACTIONS */
    @Override
    public final void onItemSelected(JSONObject item, int pos) {
        NavController navRouter = NavigationHelper.findNavController(requireActivity());

        Bundle bundle = new Bundle();
        bundle.putString("recipeJsonString", item.toString());
        // Passes the whole recipe as JSON text under "recipeJsonString" to the recipe screen.
        navRouter.navigate(R.id.action_searchFragment_to_searchRecipeFragment, bundle, null);
    }

    /**
     * These list callbacks do nothing on this screen.
     */
    @Override
    public final void onEmptyItemAction(int pos) {
    }

    @Override
    public final void onItemEdit(int pos) {
    }

    @Override
    public final void onObjectAction(JSONObject item) {
    }

    @Override
    public final void onItemDelete(JSONObject deleteditem) {
    }

    @Override
    public final void onItemMove(JSONObject deleteditem, int pos) {
        // Stores the recipe through AppStorage, then rebinds only the row at pos.
        AppStorage.addRecipe(deleteditem);

        this.adapter.notifyItemChanged(pos);
    }

    @Keep
    public void recipeIdsLoaded(Object obj) {
        // Ignore responses that are not a JSONArray
        if (!(obj instanceof JSONArray)) {
            return;
        }

        // The ids are stored before any check, so loadRecipes can send them.
        final JSONArray ja = searchViewModel.recipeIds = (JSONArray) obj;
        // The term-less prioritized result is cached so later empty searches skip the id step;
        // binding is checked because the view may be gone.
        if (AppStorage.isPrioritized() && binding != null && ((EditText) binding.searchInput).getText().toString().equals("")) {
            // Remember the ids of the prioritized search without a search term
            searchViewModel.prioritizedIds = ja;
        }

        // Show empty state and stop when no results were returned:
        if (searchViewModel.recipeIds.length() == 0) {
            // Results are cleared so that a later onResume shows an empty list rather than earlier
            // results.
            searchViewModel.recipes = new JSONArray();
            showEmptyState();

            // Hide the progress dialog
            apiRequest.keepDialog = false;
            // A null dialog fails the instanceof check, so dismiss is skipped; keepDialog was just
            // cleared, so that part of the condition always holds here.
            Dialog dialog = (LoadingDialog) apiRequest.dialog;
            if (dialog instanceof LoadingDialog && dialog.isShowing() && !apiRequest.keepDialog) {
                ((LoadingDialog) apiRequest.dialog).dismiss();
            }
            refreshAdapter();
            return;
        }

        // With non-empty ids, the full recipes are fetched and answered in searchResultsLoaded.
        this.loadRecipes();
    }

    public final void refreshAdapter() {
        // Without a view the results wait in the view model for onResume.
        if (binding == null) return;
        // Reuses the adapter set in onResume and swaps in the view model's recipes instead of
        // creating a new adapter.
        RecipeListAdapter adapter = (RecipeListAdapter) (((RecyclerView) binding.resultList).getAdapter());
        adapter.recipes = searchViewModel.recipes;
        adapter.notifyDataSetChanged();
    }

    @Keep
    public void searchResultsLoaded(Object obj) {
        // Any other response type counts as no results; refreshAdapter still syncs the list with
        // the recipes the view model already holds.
        if (!(obj instanceof JSONObject)) {
            showEmptyState();
            refreshAdapter();
            return;
        }
        JSONArray ja;
        try {
            ja = ((JSONObject) obj).getJSONArray("results");
            // Stored in the view model before any view work, so the results survive even if the
            // view is gone.
            searchViewModel.recipes = ja;
        } catch (JSONException e) {
            return; // no valid "results" key
        }

        refreshAdapter();

        // The adapter is already refreshed, so an empty result leaves an empty, hidden list behind
        // the empty text.
        if (ja.length() == 0) {
            this.showEmptyState();
            return;
        }

        // The recipes are already stored, so without a view only the visibility and scroll changes
        // are skipped.
        if (binding == null) return;
        // Show the results again in case the empty view was shown:
        ((TextView) binding.emptyView).setVisibility(View.INVISIBLE);
        ((RecyclerView) binding.resultList).setVisibility(View.VISIBLE);

        // Scroll to top of the list:
        ((RecyclerView) binding.resultList).getLayoutManager().scrollToPosition(0);
    }
}
