/*
 * Shows the shopping list in two tabs, products and recipes, each held as a JSONArray of groups
 * from ShoppingListStorage. onCreateView fetches the view model, checks the required views and
 * sets up the number symbols. Each onResume reloads both arrays, rebuilds both adapters and
 * reselects viewModel.selectedTab. Item changes are posted through ServerRequest, and
 * shoppingListUpdated handles the reply: it saves the returned arrays, reloads them and refreshes
 * the adapters. The menu turns the selected tab's list into plain text for sharing, or into HTML
 * that a WebView loads.
 */
package nl.almelin.slimkoken.ui.shoppinglist;

import androidx.appcompat.app.AlertDialog;

import kotlin.reflect.KClass;
import kotlin.jvm.internal.Reflection;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewbinding.ViewBindings;

import storage.ShoppingListStorage;

import com.google.android.material.tabs.TabLayout;

import fragment.BaseFragment;

import ui.ShoppingListViews;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import app.shoppinglist.ShoppingListAdapter;
import app.shoppinglist.DialogCancelListener;
import app.shoppinglist.ServerRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import web.ShoppingListWebViewClient;

import listener.TabSelectedListener;

import shopping.ShoppingListViewModel;
import shopping.ShoppingListClickListener;
import shopping.ShoppingListOptionsListener;

import nl.almelin.slimkoken.R;

import navigation.NavigationHelper;

/**
 * Fragment met de boodschappenlijst, ingedeeld in producten en recepten.
 */
public class ShoppingListFragment extends BaseFragment implements PopupMenu.OnMenuItemClickListener {

    /**
     * Holds selectedTab and showRecipes, which outlive the view and are copied into new adapters
     * on each resume.
     */
    public ShoppingListViewModel viewModel;
    public ShoppingListViews binding;
    /**
     * Always uses ',' as the decimal separator and '.' for grouping, whatever the locale, so 1.5
     * prints as "1,5".
     */
    public DecimalFormatSymbols decimalFormatSymbols;

    /**
     * Arrays of groups, each group an array of item objects. They are replaced on every resume and
     * every server reply, and updateEmptyState reads products, so it must be loaded first.
     */
    public JSONArray products, recipes;

    @Override
    public final View onCreateView(LayoutInflater inflater,
                                   ViewGroup container, Bundle savedInstanceState) {
        ViewModelProvider provider = new ViewModelProvider(getViewModelStore(), getDefaultViewModelProviderFactory(), getDefaultViewModelCreationExtras());
        KClass modelClass = Reflection.getOrCreateKotlinClass(ShoppingListViewModel.class);
        String modelName = modelClass.getQualifiedName();
        if (modelName == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        viewModel = (ShoppingListViewModel) provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);

        // Layout opbouwen; elke vereiste view moet aanwezig zijn
        View root = inflater.inflate(R.layout.fragment_shoppinglist, container, false);
        // Holds the id being checked, so the exception below names the first view that is missing.
        int missingId = R.id.shoppinglist_menu_button;
        TextView menuButton = (TextView) ViewBindings.findChildViewById(root, missingId);
        if (menuButton != null) {
            missingId = R.id.divider;
            if (ViewBindings.findChildViewById(root, missingId) != null) {
                missingId = R.id.shoppinglist_edit_button;
                TextView editButton = (TextView) ViewBindings.findChildViewById(root, missingId);
                if (editButton != null) {
                    missingId = R.id.shoppinglist_add_button;
                    TextView addButton = (TextView) ViewBindings.findChildViewById(root, missingId);
                    if (addButton != null) {
                        missingId = R.id.headerText;
                        if ((TextView) ViewBindings.findChildViewById(root, missingId) != null) {
                            missingId = R.id.shoppinglist_products_list;
                            RecyclerView productList = (RecyclerView) ViewBindings.findChildViewById(root, missingId);
                            if (productList != null) {
                                missingId = R.id.shoppinglist_recipes_list;
                                RecyclerView recipeList = (RecyclerView) ViewBindings.findChildViewById(root, missingId);
                                if (recipeList != null) {
                                    missingId = R.id.tabLayout;
                                    TabLayout tabLayout = (TabLayout) ViewBindings.findChildViewById(root, missingId);
                                    if (tabLayout != null) {
                                        ConstraintLayout layout = (ConstraintLayout) root;
                                        ShoppingListViews views = new ShoppingListViews();
                                        views.menuButton = menuButton;
                                        views.editButton = editButton;
                                        views.addButton = addButton;
                                        views.productList = productList;
                                        views.recipeList = recipeList;
                                        views.tabLayout = tabLayout;
                                        binding = views;

                                        // Setup number formatter
                                        Locale currentLocale = Locale.getDefault();
                                        // Starts from the default locale's symbols, then overrides
                                        // both separators so amounts are formatted the same on
                                        // every device.
                                        decimalFormatSymbols = new DecimalFormatSymbols(currentLocale);
                                        decimalFormatSymbols.setDecimalSeparator(',');
                                        decimalFormatSymbols.setGroupingSeparator('.');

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
        throw new NullPointerException("Missing required view with ID: "
                .concat(root.getResources().getResourceName(missingId)));
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Releases the destroyed views; shoppingListUpdated checks for this null before
        // refreshing.
        binding = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        Log.i("info", "onResume() called...");
        // Eventlisteners binden
        ((TabLayout) binding.tabLayout).clearOnTabSelectedListeners();
        ((TabLayout) binding.tabLayout).addOnTabSelectedListener(new TabSelectedListener(2, this));
        ((TextView) binding.editButton).setOnClickListener(new ShoppingListClickListener(this, 0));
        ((TextView) binding.menuButton).setOnClickListener(new ShoppingListClickListener(this, 1));
        ((TextView) binding.addButton).setOnClickListener(new ShoppingListClickListener(this, 2));

        // Haal items op
        recipes = ShoppingListStorage.load("recipes");
        products = ShoppingListStorage.load("products");

        updateEmptyState();

        // Fill list
        RecyclerView list = (RecyclerView) binding.recipeList;
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        // Each adapter is built from the freshly loaded array and takes showRecipes from the view
        // model, so edit mode survives recreation.
        ShoppingListAdapter adapter = new ShoppingListAdapter(recipes, requireContext());
        adapter.fragment = this;
        adapter.showRecipes = viewModel.showRecipes;
        list.setAdapter(adapter);

        // Fill shopping list
        RecyclerView shoppingList = (RecyclerView) binding.productList;
        shoppingList.setLayoutManager(new LinearLayoutManager(requireContext()));
        ShoppingListAdapter productAdapter = new ShoppingListAdapter(products, requireContext());
        productAdapter.fragment = this;
        productAdapter.showRecipes = viewModel.showRecipes;
        shoppingList.setAdapter(productAdapter);

        // Open tab
        ((TabLayout) binding.tabLayout).getTabAt(viewModel.selectedTab).select();
    }

    /**
     * Builds one line per entry from the selected tab (0 gives products, any other value gives
     * recipes), as HTML fragments when formatted is true and as plain lines otherwise.
     */
    public final ArrayList<String> searchIngredients(boolean formatted) {
        ArrayList<String> list = new ArrayList<>();
        // Keeps the first header from closing a list that was never opened.
        boolean firstHeader = true;
        JSONArray result = viewModel.selectedTab == 0 ? products : recipes;

        // Convert group arrays into one list
        JSONArray items = new JSONArray();
        // Flattens the groups into one array; a group that cannot be read as an array is skipped
        // whole.
        for (int i = 0; i < result.length(); i++) {
            try {
                JSONArray group = result.getJSONArray(i);
                for (int j = 0; j < group.length(); j++) {
                    items.put(group.getJSONObject(j));
                }
            } catch (JSONException ignored) { }
        }

        for (int i = 0; i < items.length(); i++) {
            try {
                JSONObject item = items.getJSONObject(i);
                // A guid of 0 marks a header row. Formatted output gives "<h2>Zuivel</h2><ul>" for
                // the first header and "</ul><h2>…</h2><ul>" for later ones; plain output gives "-
                // Zuivel".
                if (item.getInt("guid") == 0) {
                    if (formatted) {
                        list.add((firstHeader ? "" : "</ul>") + "<h2>" + TextUtils.htmlEncode(item.getString("name")) + "</h2><ul>");
                    }
                    else {
                        list.add("- " + item.getString("name"));
                    }
                    firstHeader = false;
                    continue;
                }

                ArrayList<String> elements = new ArrayList<>();
                // A missing or unreadable amount stays 0, and only positive amounts are printed.
                double amount = 0;
                if (!item.isNull("amount")) try {
                    amount = item.getDouble("amount");
                } catch (JSONException ignored) { }

                if (amount > 0) {
                    // The pattern "0.#" keeps at most one decimal, so 2.0 prints "2" and 1.5
                    // prints "1,5".
                    DecimalFormat formatter = new DecimalFormat("0.#", decimalFormatSymbols);
                    elements.add(formatted ? formatter.format(amount) : formatter.format(amount));
                }

                // A null or absent unit is left out, so the parts join as "1,5 l melk" or just
                // "melk".
                String unit = item.isNull("unit") ? "" : item.getString("unit");
                if (!unit.equals("")) {
                    elements.add(unit);
                }

                elements.add(item.getString("name"));

                // In formatted mode the joined text is HTML-escaped, so names containing < or &
                // cannot break the markup.
                list.add(formatted ? "<li>" + TextUtils.htmlEncode(TextUtils.join(" ", elements)) + "</li>" :
                        TextUtils.join(" ", elements));
            } catch (JSONException ignored) { }
        }

        // Closes the last list; it is added only when there was at least one item.
        if (items.length() > 0 && formatted) {
            list.add("</ul>");
        }

        return list;
    }
    /**
     * Confirmation dialog whose positive button hands off to ShoppingListOptionsListener, while
     * the negative button only closes the dialog.
     */
    public final void showOptionsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

        builder.setTitle(getString(R.string.shoppinglist_options_title));
        builder.setMessage(getString(R.string.shoppinglist_options_message));

        builder.setPositiveButton(getString(R.string.shoppinglist_options_clear), new ShoppingListOptionsListener(this, this, 0));
        builder.setNegativeButton(getString(R.string.shoppinglist_options_cancel), new DialogCancelListener(1));

        builder.create().show();
    }

    /**
     * Sends the inverted picked flag, as the string "true" or "false", for a single item; the
     * reply is handled in shoppingListUpdated.
     */
    public final void toggleItemPicked(JSONObject item) {
        try {
            ServerRequest networktask = new ServerRequest(requireActivity(), this, "shoppingListUpdated");
            Integer guid = item.getInt("guid");
            // Header rows (guid 0) have no picked state and are never sent.
            if (guid == 0) return;

            boolean picked = !item.getBoolean("picked");
            HashMap<String, Object> map = new HashMap<>();
            map.put("guid", guid);
            map.put("picked", picked ? "true" : "false");

            // A JSONException, such as a missing picked field, cancels the update without any
            // notice.
            networktask.post(map, "updateShoppingListItemStatus", true, false);
        } catch (JSONException ignored) { }
    }

    /**
     * The edit button is hidden but keeps its space when there are no products, and it shows the
     * done label while showRecipes is on. It needs binding and products to be set.
     */
    public final void updateEmptyState() {
        ((TextView) binding.editButton).setVisibility(this.products.length() > 0 ? View.VISIBLE : View.INVISIBLE);
        ((TextView) binding.editButton).setText(
                getString(this.viewModel.showRecipes ? R.string.shoppinglist_edit_done : R.string.shoppinglist_edit)
        );
    }
    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.shoppinglist_menu_add:
                NavigationHelper.findNavController(requireActivity()).navigate(R.id.action_shoppingListFragment_to_shoppingListAddItemFragment, null, null);
                return true;
            case R.id.shoppinglist_menu_options:
                showOptionsDialog();
                return true;
            case R.id.shoppinglist_menu_share:
                // Share uses the plain lines, joined by newlines, under a title line.
                String names = TextUtils.join("\n", searchIngredients(false));
                String text = "Boodschappenlijst\n\n" + names;
                Intent sendIntent = new Intent();

                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, "Lijst delen via?"));
                return true;
            case R.id.shoppinglist_menu_print:
                // Print joins the HTML fragments with no separator because they carry their own
                // tags. The WebView is never added to the layout; ShoppingListWebViewClient
                // receives the loaded page.
                String htmlnames = TextUtils.join("", searchIngredients(true));
                String title = "<h1>Boodschappenlijst</h1>";
                String htmlprefix = "<html><body>";
                String htmlpostfix = "</body></html>";

                String html = htmlprefix + title + htmlnames + htmlpostfix;

                WebView view = new WebView(requireActivity());
                view.setWebViewClient(new ShoppingListWebViewClient(2, this));
                view.loadDataWithBaseURL(null, html, "text/HTML", "UTF-8", null);

                return true;
        }

        return false;
    }

    @Keep
    public void shoppingListUpdated(Object response) {
        // Any reply that is not a JSON object is ignored, and the lists stay as they were.
        if (!(response instanceof JSONObject)) {
            return;
        }

        try {
            // Store locally
            if (!((JSONObject) response).isNull("shoppinglist_recipes")) {
                ShoppingListStorage.save(((JSONObject) response).getJSONArray("shoppinglist_recipes"), "recipes");
            }
            if (!((JSONObject) response).isNull("shoppinglist_products")) {
                ShoppingListStorage.save(((JSONObject) response).getJSONArray("shoppinglist_products"), "products");
            }

            // Fill list
            recipes = ShoppingListStorage.load("recipes");
            products = ShoppingListStorage.load("products");
            // After the view is gone the lists are only stored; onResume fills them again.
            if (binding == null) return;
            ShoppingListAdapter adapter = (ShoppingListAdapter) ((RecyclerView) binding.recipeList).getAdapter();
            adapter.items = ShoppingListAdapter.flattenArrays(recipes);
            // If edit mode is on but the recipes are now empty, edit mode is switched off in the
            // view model and the adapter, and the edit button is updated.
            if (this.viewModel.showRecipes && recipes.length() == 0) {
                this.viewModel.showRecipes = false;
                adapter.showRecipes = false;
                updateEmptyState();
            }
            adapter.notifyDataSetChanged();

            // Fill shopping list
            ShoppingListAdapter productAdapter = (ShoppingListAdapter) ((RecyclerView) binding.productList).getAdapter();
            productAdapter.items = ShoppingListAdapter.flattenArrays(products);
            // Copied after the recipe check, so both adapters agree on edit mode.
            productAdapter.showRecipes = this.viewModel.showRecipes;
            // If the products become empty, edit mode ends as well, and the recipe adapter is told
            // again because its flag changed after it was already notified.
            if (this.viewModel.showRecipes && products.length() == 0) {
                this.viewModel.showRecipes = false;
                productAdapter.showRecipes = false;
                adapter.showRecipes = false;
                adapter.notifyDataSetChanged();
                updateEmptyState();
            }
            // If a JSONException stops this method after the saves, storage is updated but the
            // lists on screen stay stale until the next resume.
            productAdapter.notifyDataSetChanged();
        } catch (JSONException ignored) {

        }
    }
}
