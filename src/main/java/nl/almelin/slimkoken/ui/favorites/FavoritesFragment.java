/*
 * Lists the saved favourite recipes in a grid and lets the user act on them. onCreateView checks
 * the layout and fills _binding. onResume reads the favourites from AppStorage, orders them by the
 * "favoritesSorting" preference and hands them to a RecipeListAdapter whose callback is this
 * fragment. Adapter events then update storage or navigate: removing a favourite re-sorts and
 * refreshes the list, and adding to the shopping list posts a server request whose reply updates
 * storage and shows a snackbar. The sort popup writes a new preference value and reloads the list.
 */
package nl.almelin.slimkoken.ui.favorites;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;

import favoritesbinding.FavoritesBinding;

import favoritesmodel.FavoritesViewModel;

import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

import navigation.NavigationHelper;

import nl.almelin.slimkoken.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.shoppinglist.RecipeActionCallback;
import app.shoppinglist.RecipeListAdapter;
import app.shoppinglist.ServerRequest;

import storage.AppStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import listener.ButtonClickListener;

public class FavoritesFragment extends Fragment implements RecipeActionCallback, PopupMenu.OnMenuItemClickListener {
    /**
     * Non-null only while the view exists; addedToShoppingList checks for null because its reply
     * can arrive later.
     */
    public FavoritesBinding _binding;
    /**
     * Replaced on every onResume; onItemMove and onMenuItemClick swap its recipes and notify it.
     */
    public RecipeListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ViewModel ophalen onder de standaard-sleutel
        ViewModelProvider provider = new ViewModelProvider(getViewModelStore(), getDefaultViewModelProviderFactory(), getDefaultViewModelCreationExtras());
        KClass modelClass = Reflection.getOrCreateKotlinClass(FavoritesViewModel.class);
        String qualifiedName = modelClass.getQualifiedName();
        if (qualifiedName == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        FavoritesViewModel favoritesViewModel = (FavoritesViewModel) provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:" + qualifiedName, modelClass);

        // Views opzoeken; een ontbrekende view geeft een foutmelding met de resource-naam
        View view = inflater.inflate(R.layout.fragment_favorites, container, false);
        // missingId tracks the view being looked up, so the exception names the first of the five
        // ids that is not found.
        int missingId = R.id.divider;
        if (ViewBindings.findChildViewById(view, R.id.divider) != null) {
            missingId = R.id.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(view, R.id.recyclerView);
            if (recyclerView != null) {
                missingId = R.id.headerText;
                if (ViewBindings.findChildViewById(view, R.id.headerText) != null) {
                    missingId = R.id.emptyStateText;
                    TextView emptyStateText = ViewBindings.findChildViewById(view, R.id.emptyStateText);
                    if (emptyStateText != null) {
                        missingId = R.id.linkText;
                        TextView linkText = ViewBindings.findChildViewById(view, R.id.linkText);
                        if (linkText != null) {
                            ConstraintLayout root = (ConstraintLayout) view;
                            _binding = new FavoritesBinding(root, recyclerView, emptyStateText, linkText);
                            Log.i("info", "onCreateView done");
                            return root;
                        }
                    }
                }
            }
        }
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the binding releases the view hierarchy once the view is destroyed.
        _binding = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.i("info", "onResume() called...");

        JSONArray recipes = getSortedRecipes();
        // A tablet resource flag chooses four columns; any other device gets two.
        int columns = (getResources().getBoolean(R.bool.isTablet)) ? 4 : 2;
        RecyclerView recyclerView = _binding.root.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), columns));
        // A new adapter is built on each resume so the list always reflects what storage holds at
        // that moment.
        adapter = new RecipeListAdapter(recipes, requireContext());
        adapter.hasEditAction = true;
        // Routing adapter events here makes the RecipeActionCallback methods below the handlers
        // for taps, moves and deletes.
        adapter.callback = this;
        recyclerView.setAdapter(adapter);

        // emptyText tonen?
        showEmptyState(recipes.length() == 0);

        _binding.linkText.setOnClickListener(new ButtonClickListener(6, this));
    }

    /**
     * Puts a digit before the five known courses so that plain string comparison orders them
     * breakfast to dessert: "lunch" becomes "2lunch", which sorts before "4hoofdgerecht". Any
     * other value is returned unchanged and, since digits come before lowercase letters, sorts
     * after the prefixed ones.
     */
    public static String prefixCourseOrder(FavoritesFragment self, String course) {
        if (course.equals("ontbijt")) {
            course = "1" + course;
        } else if (course.equals("lunch")) {
            course = "2" + course;
        } else if (course.equals("voorgerecht")) {
            course = "3" + course;
        } else if (course.equals("hoofdgerecht")) {
            course = "4" + course;
        } else if (course.equals("nagerecht")) {
            course = "5" + course;
        }
        return course;
    }

    // Geef favorieten gesorteerd zoals deze in prefs staat aangegeven (favoritesSorting = 'recent', 'course' of 'alphabetical')
    public final JSONArray getSortedRecipes() {
        JSONArray recipes = AppStorage.getFavorites();
        String sorting = AppStorage.preferences.getString("favoritesSorting", "recent");
        // Favourites are stored in the order they were saved, so walking backwards puts the newest
        // first: stored [A, B, C] is returned as [C, B, A].
        if (sorting.equals("recent")) {

            // Volgorde van opslaan omdraaien
            JSONArray sortedRecipes = new JSONArray();
            for (int i = recipes.length() - 1; i >= 0; i--) {
                try {
                    sortedRecipes.put(recipes.get(i));
                } catch (JSONException e) { }
            }
            return sortedRecipes;

        } else { // Sorteer op 'course' of 'alphabetical'

            // Elements that cannot be read as JSON objects throw and are left out of the sorted
            // result.
            ArrayList<JSONObject> jsonValues = new ArrayList<JSONObject>();
            for (int i = 0; i < recipes.length(); i++) {
                try {
                    jsonValues.add(recipes.getJSONObject(i));
                } catch (JSONException e) { }
            }
            // Any preference value other than "recent" reaches this branch and is passed on to the
            // comparator unchanged.
            Collections.sort(jsonValues, new FavoritesComparator(this, sorting));
            JSONArray sortedJsonArray = new JSONArray();
            for (int i = 0; i < jsonValues.size(); i++) {
                sortedJsonArray.put(jsonValues.get(i));
            }
            return sortedJsonArray;
        }
    }

    /**
     * INVISIBLE keeps the hidden views' layout space, and the link is hidden along with the grid
     * whenever there are no favourites.
     */
    public final void showEmptyState(boolean empty) {
        if (empty) {
            _binding.recyclerView.setVisibility(View.INVISIBLE);
            _binding.linkText.setVisibility(View.INVISIBLE);
            _binding.emptyStateText.setVisibility(View.VISIBLE);
        } else {
            _binding.emptyStateText.setVisibility(View.INVISIBLE);
            _binding.recyclerView.setVisibility(View.VISIBLE);
            _binding.linkText.setVisibility(View.VISIBLE);
        }
    }

    // Interface RecipeActionCallback:
    @Override
    public void onEmptyItemAction(int position) {
    }

    /**
     * The shopping-list tab is selected first, and if another destination is showing, the back
     * stack is popped to the shopping list, keeping it, so the preview sheet opens on top of that
     * screen.
     */
    @Override
    public void onObjectAction(JSONObject recipeJsonObject) {
        // Naar shoppingListFragment met 'show recipe'-sheet open voor dit recept
        ((BottomNavigationView) requireActivity().findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_shopping_list);
        NavController nc = NavigationHelper.findNavController(requireActivity());
        if (nc.getCurrentDestination().getId() != R.id.shoppingListFragment) {
            nc.popBackStack(R.id.shoppingListFragment, false);
        }
        Bundle args = new Bundle();
        // The recipe travels as a JSON string because the bundle carries it as a String argument.
        args.putString("recipeJsonString", recipeJsonObject.toString());
        nc.navigate(R.id.previewRecipeBottomSheetFragment, args, null);
    }
    @Override
    public void onItemSelected(JSONObject recipeJsonObject, int position) {
        // Naar Weergave-van-recept-fragment:
        NavController nc = NavigationHelper.findNavController(requireActivity());
        Bundle args = new Bundle();
        args.putString("recipeJsonString", recipeJsonObject.toString());
        nc.navigate(R.id.showRecipeFragment, args, null);
    }
    @Override
    public void onItemEdit(int position) {
    }
    /**
     * Despite its name, this handler sends the recipe id to the server to add the recipe to the
     * shopping list; a recipe without an integer "id" throws and nothing is sent.
     */
    @Override
    public void onItemDelete(JSONObject recipe) {
        try {
            // The third argument matches the name of addedToShoppingList, which is marked @Keep so
            // code shrinking leaves that method and its name intact.
            ServerRequest request = new ServerRequest(requireActivity(), this, "addedToShoppingList");
            Integer recipeId = new Integer(recipe.getInt("id"));
            HashMap map = new HashMap<>();
            map.put("recipe_id", recipeId);
            request.post(map, "addRecipeToShoppingList", true, true);
        } catch (JSONException err) {
            err.printStackTrace();
        }
    }

    @Keep
    public void addedToShoppingList(Object response) {
        // Replies that are not JSON objects are ignored.
        if (response instanceof JSONObject) {
            try {
                // Storage is updated before the binding check, so the shopping list changes even
                // when no screen is left to confirm on.
                AppStorage.addItems(((JSONObject)response).getJSONArray("shoppinglist_recipes"), "recipes");
                AppStorage.addItems(((JSONObject)response).getJSONArray("shoppinglist_products"), "products");
                // A reply that arrives after the view is gone has no screen to confirm on.
                if (_binding == null) return;
                Snackbar snackbar = Snackbar.make(_binding.root, "Het recept is toegevoegd", Snackbar.LENGTH_SHORT);
                Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
                // The snackbar background is tinted pink and its message, the first child of the
                // layout, is recoloured white using the activity theme.
                snackbarLayout.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.accentPink, requireActivity().getTheme())));
                int color = getResources().getColor(R.color.white, requireActivity().getTheme());
                ((SnackbarContentLayout) snackbarLayout.getChildAt(0)).getMessageView().setTextColor(color);
                snackbar.show();
            } catch (JSONException err) {
               // Fout tijdens inlezen json
            }
        }
    }

    @Override
    public void onItemMove(JSONObject recipe, int position) {

        // Removes the favourite from storage, then re-reads and re-sorts the list so the adapter's
        // data matches the stored order.
        AppStorage.removeFavorite(recipe);

        JSONArray recipes = getSortedRecipes();
        adapter.recipes = recipes;
        // position is the removed item's index in the previous list; the RecyclerView shifts the
        // later items up by one.
        adapter.notifyItemRemoved(position);
        // Gaan we nog passende lege catalogus tonen?
        showEmptyState(recipes.length() == 0);
    }

    // Interface PopupMenu.OnMenuItemClickListener
    @Override
    public boolean onMenuItemClick(@NonNull MenuItem item) {
        // Each sort choice is stored before reloading, so the same order is used again on the next
        // onResume; true tells the popup the item was handled, false leaves other items to other
        // handlers.
        switch (item.getItemId()) {
            case R.id.favorites_sort_az:
                AppStorage.setString("favoritesSorting", "alphabetical");
                adapter.recipes = getSortedRecipes();
                adapter.notifyDataSetChanged();
                return true;
            case R.id.favorites_sort_mealCourse:
                AppStorage.setString("favoritesSorting", "course");
                adapter.recipes = getSortedRecipes();
                adapter.notifyDataSetChanged();
                return true;
            case R.id.favorites_sort_saved:
                AppStorage.setString("favoritesSorting", "recent");
                adapter.recipes = getSortedRecipes();
                adapter.notifyDataSetChanged();
                return true;
            default:
                return false;
        }
    }
}
