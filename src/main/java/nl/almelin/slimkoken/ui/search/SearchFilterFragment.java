/*
 * Shows the recipe search filters as six lists, one RecyclerView per filter key, each fed by its
 * own FilterOptionAdapter. onCreateView inflates the layout and checks that every required child
 * view is present. It also records which list view id belongs to which filter key and loads the
 * filter definitions from AppStorage. onResume then builds option and selection arrays for every
 * key, from the stored definitions and the currently selected filters, and attaches a fresh
 * adapter to each list. The adapters receive this fragment and their view id, and getFilterKey
 * turns that id back into the key. While a search string from the home screen is pending, onResume
 * leaves the screen instead of building the lists.
 */
package nl.almelin.slimkoken.ui.search;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.os.Bundle;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

import app.shoppinglist.FilterOptionAdapter;

import holders.SharedBinding;

import navigation.NavigationHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.reflect.KClass;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import fragment.BaseFragment;

import searchparts.FilterClickListener;
import searchparts.FilterViewModel;

import storage.AppStorage;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.viewbinding.ViewBindings;

import nl.almelin.slimkoken.R;

public class SearchFilterFragment extends BaseFragment {

    /**
     * Holds the root layout, the button and the clear label; it is set in onCreateView and cleared
     * in onDestroyView, so it is only usable while the view exists.
     */
    public SharedBinding binding;
    /**
     * Maps each of the six filter keys to the id of the RecyclerView that lists its options;
     * filled in onCreateView and read by onResume and getFilterKey.
     */
    public HashMap<String, Integer> viewIdsByKey;
    /**
     * Filter definitions read from AppStorage; for every key except preparation_time, onResume
     * takes the array under that key's "options" entry.
     */
    public JSONObject filterDefinitions;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // instantiate the view model
        ViewModelStore store = getViewModelStore();
        ViewModelProvider.Factory factory = getDefaultViewModelProviderFactory();
        CreationExtras extras = getDefaultViewModelCreationExtras();
        Intrinsics.checkNotNullParameter(factory, "factory");
        ViewModelProvider provider = new ViewModelProvider(store, factory, extras);

        KClass viewModelClass = Reflection.getOrCreateKotlinClass(FilterViewModel.class);

        String viewModelClassName = viewModelClass.getQualifiedName();
        if (viewModelClassName == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        // Fetches or creates the FilterViewModel under ViewModelProvider's default key form, the
        // prefix followed by the qualified class name.
        FilterViewModel filterViewModel = (FilterViewModel) provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(viewModelClassName), viewModelClass);
        View root = inflater.inflate(R.layout.fragment_search_filter, container, false);

        // i always holds the id of the view about to be checked, so when a lookup returns null the
        // exception at the end names that view; a layout without filter_diet_title, for example,
        // fails with that resource name.
        int i = R.id.button;
        Button button = (Button) ViewBindings.findChildViewById(root, R.id.button);
        if (button != null) {
            i = R.id.divider;
            if (ViewBindings.findChildViewById(root, R.id.divider) != null) {
                i = R.id.filter_course_list;
                if (((RecyclerView) ViewBindings.findChildViewById(root, R.id.filter_course_list)) != null) {
                    i = R.id.filter_course_title;
                    if (((TextView) ViewBindings.findChildViewById(root, R.id.filter_course_title)) != null) {
                        i = R.id.filter_diet_list;
                        if (((RecyclerView) ViewBindings.findChildViewById(root, R.id.filter_diet_list)) != null) {
                            i = R.id.filter_diet_title;
                            if (((TextView) ViewBindings.findChildViewById(root, R.id.filter_diet_title)) != null) {
                                i = R.id.headerText;
                                if (((TextView) ViewBindings.findChildViewById(root, R.id.headerText)) != null) {
                                    i = R.id.filter_preparation_list;
                                    if (((RecyclerView) ViewBindings.findChildViewById(root, R.id.filter_preparation_list)) != null) {
                                        i = R.id.filter_preparation_title;
                                        if (((TextView) ViewBindings.findChildViewById(root, R.id.filter_preparation_title)) != null) {
                                            i = R.id.filter_product_list;
                                            if (((RecyclerView) ViewBindings.findChildViewById(root, R.id.filter_product_list)) != null) {
                                                i = R.id.filter_product_title;
                                                if (((TextView) ViewBindings.findChildViewById(root, R.id.filter_product_title)) != null) {
                                                    i = R.id.filter_clear_label;
                                                    TextView labelView = (TextView) ViewBindings.findChildViewById(root, R.id.filter_clear_label);
                                                    if (labelView != null) {
                                                        i = R.id.filter_special_list;
                                                        if (((RecyclerView) ViewBindings.findChildViewById(root, R.id.filter_special_list)) != null) {
                                                            i = R.id.filter_special_title;
                                                            if (((TextView) ViewBindings.findChildViewById(root, R.id.filter_special_title)) != null) {
                                                                i = R.id.filter_type_list;
                                                                if (((RecyclerView) ViewBindings.findChildViewById(root, R.id.filter_type_list)) != null) {
                                                                    i = R.id.filter_type_title;
                                                                    if (((TextView) ViewBindings.findChildViewById(root, R.id.filter_type_title)) != null) {
                                                                        // All required views were found; the root itself is
                                                                        // the ConstraintLayout returned as the fragment's
                                                                        // view.
                                                                        ConstraintLayout layout = (ConstraintLayout) root;
                                                                        this.binding = new SharedBinding(layout, button, labelView, 17);
                                                                        // Keys are the filter names used in the
                                                                        // selected-filters and definitions JSON; values are
                                                                        // the RecyclerView ids the adapters are built for.
                                                                        HashMap<String, Integer> idsByKey = new HashMap<>();
                                                                        this.viewIdsByKey = idsByKey;
                                                                        idsByKey.put("course_id", new Integer(R.id.filter_course_list));
                                                                        this.viewIdsByKey.put("diet_id", new Integer(R.id.filter_diet_list));
                                                                        this.viewIdsByKey.put("product_id", new Integer(R.id.filter_product_list));
                                                                        this.viewIdsByKey.put("type_id", new Integer(R.id.filter_type_list));
                                                                        this.viewIdsByKey.put("special_id", new Integer(R.id.filter_special_list));
                                                                        // preparation_time is the one key whose options
                                                                        // onResume fixes in code rather than reading them
                                                                        // from the definitions.
                                                                        this.viewIdsByKey.put("preparation_time", new Integer(R.id.filter_preparation_list));
                                                                        this.filterDefinitions = AppStorage.getFilterDefinitions();
                                                                        Log.i("info", "onCreateView done");
                                                                        return layout;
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
        // Dropping the binding keeps it from pointing at views that are gone; the next
        // onCreateView builds a new one.
        this.binding = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        SharedBinding binding = this.binding;
        Log.i("info", "onResume() called...");
        // A pending search string from the home screen means this screen should not be shown, so
        // it pops back before any listeners or lists are set up.
        if (AppStorage.preferences.getString("search_from_home_string", null) != null){
            NavigationHelper.findNavController(requireActivity()).navigateUp();
            return;
        }
        ((Button) binding.buttonView).setOnClickListener(new FilterClickListener(this, 0));
        ((TextView) binding.labelView).setOnClickListener(new FilterClickListener(this, 1));
        // Current selections per key: an array of ids for most keys, a single string for
        // preparation_time.
        JSONObject selectedFilters = AppStorage.getSelectedFilters();

        ConstraintLayout clFilterLayout = (ConstraintLayout)binding.rootView;

        // HashMap order is unspecified, but each entry configures only its own list, so the order
        // does not matter.
        for (Map.Entry<String, Integer> next : this.viewIdsByKey.entrySet()) {
            // initialize options and selections for each RecyclerView, options come from the filter definitions
            JSONArray options;
            JSONArray selections = new JSONArray();
            // Preparation time has three fixed options and at most one selected value, stored as a
            // string rather than an array.
            if (next.getKey().equals("preparation_time")) {
                options = new JSONArray();
                options.put("Minder dan 15 minuten");
                options.put("Minder dan 30 minuten");
                options.put("Meer dan 30 minuten");

                try {
                    // isNull is true both for a missing key and for a JSON null, so no selection
                    // is added in either case.
                    if (!selectedFilters.isNull(next.getKey())) {
                        selections.put(selectedFilters.getString(next.getKey()));
                    }
                } catch (JSONException ignored) {
                }
            } else {
                JSONArray loadedOptions;
                // Starts empty so that a missing definition leaves the list without options
                // instead of failing.
                loadedOptions = new JSONArray();

                try {
                    // If the key has no definition, getJSONObject throws before any options load
                    // and the catch keeps the empty array; if only the selection read fails, the
                    // loaded options stay and selections remains empty.
                    loadedOptions = this.filterDefinitions.getJSONObject(next.getKey()).getJSONArray("options");
                    options = loadedOptions;
                    if (!selectedFilters.isNull(next.getKey())) {
                        selections = selectedFilters.getJSONArray(next.getKey());
                    }
                } catch (JSONException ignored) {
                    // Either the empty default or the options already loaded, depending on which
                    // read threw.
                    options = loadedOptions;
                }
            }

            // Looked up inside the bound root, since the map stores only ids.
            RecyclerView rvFilterOption = (RecyclerView)clFilterLayout.findViewById(next.getValue());
            rvFilterOption.setLayoutManager(new LinearLayoutManager(requireContext()));
            int intValue = next.getValue();

            // A new adapter is made per list on every resume, so options and selections reflect
            // the current stored state.
            FilterOptionAdapter filterOptionAdapter = new FilterOptionAdapter();
            filterOptionAdapter.options = options;
            filterOptionAdapter.selections = selections;
            filterOptionAdapter.viewId = intValue;
            // The adapter keeps this fragment and its view id; getFilterKey maps that id back to
            // the filter key.
            filterOptionAdapter.fragment = this;
            rvFilterOption.setAdapter(filterOptionAdapter);
        }
    }

    // get the key that belongs to the provided view id
    public final String getFilterKey(int i) {
        // Linear scan over the six entries; the id of filter_diet_list, for example, yields
        // "diet_id".
        for (Map.Entry<String, Integer> next : this.viewIdsByKey.entrySet()) {
            if (next.getValue().intValue() == i) {
                return next.getKey();
            }
        }
        // Returns an empty string, not null, when the id belongs to no filter list.
        return "";
    }
}
