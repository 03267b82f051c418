/*
 * Lets the user search for ingredients and add one to the shopping list. onCreateView fetches the
 * view model and checks the layout, and onResume attaches a fresh adapter to viewModel.items and
 * binds the input listeners. searchIngredients posts the typed query, and the reply lands in
 * itemsSearched, which refills the list. addItem posts the chosen name, and itemAdded stores the
 * returned recipes and products through ShoppingListStorage and then pops the back stack. The
 * string passed to ServerRequest matches the method meant to receive the reply, which is why both
 * reply methods carry @Keep.
 */
package nl.almelin.slimkoken.ui.shoppinglist;

import dialog.IngredientDialog;

import kotlin.reflect.KClass;
import kotlin.jvm.internal.Reflection;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewbinding.ViewBindings;

import storage.ShoppingListStorage;

import app.shoppinglist.ServerRequest;
import listener.ButtonClickListener;

import fragment.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;

import app.shoppinglist.ShoppingListAddItemAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import listener.SearchEditorActionListener;

import shopping.ShoppingListAddItemViewModel;
import shopping.SearchTextWatcher;

import nl.almelin.slimkoken.R;

import navigation.NavigationHelper;

import ui.ShoppingListAddItemViews;

/**
 * Fragment om ingrediënten te zoeken voor de boodschappenlijst.
 */
public class ShoppingListAddItemFragment extends BaseFragment {

    /**
     * Outlives view recreation, so the suggestion list in items survives when the view is rebuilt.
     */
    public ShoppingListAddItemViewModel viewModel;
    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null whenever no view exists.
     */
    public ShoppingListAddItemViews binding;
    public IngredientDialog ingredientDialog;
    public final Handler handler = new Handler();

    @Override
    public final View onCreateView(LayoutInflater inflater,
                                   ViewGroup container, Bundle savedInstanceState) {

        // Looks the view model up under the same default key that ViewModelProvider builds for a
        // class, so every call within this fragment's store returns the same instance.
        ViewModelProvider provider = new ViewModelProvider(getViewModelStore(), getDefaultViewModelProviderFactory(), getDefaultViewModelCreationExtras());
        KClass modelClass = Reflection.getOrCreateKotlinClass(ShoppingListAddItemViewModel.class);
        String modelName = modelClass.getQualifiedName();
        if (modelName == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        viewModel = (ShoppingListAddItemViewModel) provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);

        // Layout opbouwen; elke vereiste view moet aanwezig zijn
        View root = inflater.inflate(R.layout.fragment_shoppinglist_additem, container, false);
        // Holds the id being checked, so if a lookup fails the exception names exactly the first
        // absent view.
        int missingId = R.id.additem_list;
        RecyclerView list = (RecyclerView) ViewBindings.findChildViewById(root, missingId);
        if (list != null) {
            missingId = R.id.button;
            Button addButton = (Button) ViewBindings.findChildViewById(root, missingId);
            if (addButton != null) {
                missingId = R.id.divider;
                // The divider, header and search container are only checked for presence; they are
                // not kept in the binding.
                if (ViewBindings.findChildViewById(root, missingId) != null) {
                    missingId = R.id.headerText;
                    if ((TextView) ViewBindings.findChildViewById(root, missingId) != null) {
                        missingId = R.id.searchContainer;
                        if ((ConstraintLayout) ViewBindings.findChildViewById(root, missingId) != null) {
                            missingId = R.id.searchText;
                            EditText searchField = (EditText) ViewBindings.findChildViewById(root, missingId);
                            if (searchField != null) {
                                ConstraintLayout layout = (ConstraintLayout) root;
                                binding = new ShoppingListAddItemViews(layout, list, addButton, searchField);

                                // Created only once, so suggestions from an earlier visit are
                                // shown again after the view is rebuilt.
                                if (viewModel.items == null) {
                                    viewModel.items = new ArrayList<String>();
                                }

                                Log.i("info", "onCreateView done");
                                return layout;
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the lookups above returned null.
        throw new NullPointerException("Missing required view with ID: "
                .concat(root.getResources().getResourceName(missingId)));
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Releases the destroyed views; the reply handler checks for this null before touching
        // them.
        binding = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        Log.i("info", "onResume() called...");

        // The adapter is rebuilt on each resume and shares the same list object as
        // viewModel.items.
        RecyclerView list = (RecyclerView) binding.list;
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        ShoppingListAddItemAdapter adapter = new ShoppingListAddItemAdapter();
        adapter.items = viewModel.items;
        adapter.fragment = this;
        list.setAdapter(adapter);

        // Eventlisteners binden
        ((Button) binding.addButton).setOnClickListener(new ButtonClickListener(9, this));
        ((EditText) binding.searchField).setOnEditorActionListener(new SearchEditorActionListener(2, this));
        ((EditText) binding.searchField).addTextChangedListener(new SearchTextWatcher(this));
        ((EditText) binding.searchField).requestFocus();
        ((InputMethodManager)requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput((EditText) binding.searchField, InputMethodManager.SHOW_IMPLICIT);
    }

    public final void searchIngredients() {
        String query = ((EditText) binding.searchField).getText().toString();

        // An empty query clears the list locally without asking the server; a fresh list goes to
        // both the view model and the adapter.
        if (query.equals("")) {
            viewModel.items = new ArrayList<>();
            ShoppingListAddItemAdapter adapter = (ShoppingListAddItemAdapter) ((RecyclerView) binding.list).getAdapter();
            adapter.items = viewModel.items;
            adapter.notifyDataSetChanged();
            return;
        }

        ServerRequest networktask = new ServerRequest(requireActivity(), this, "itemsSearched");
        HashMap<String, Object> urlParameters = new HashMap<>();
        urlParameters.put("q", query);

        networktask.post(urlParameters,"ingredientAutocomplete", true, false);
    }

    // Adds a typed or suggested product to the shopping list; the answer arrives in itemAdded.
    public final void addItem(String name) {
        // An empty name is dropped here, so nothing is posted.
        if (name.equals("")) {
            return;
        }
        ServerRequest networktask = new ServerRequest(requireActivity(), this, "itemAdded");
        HashMap<String, Object> urlParameters = new HashMap<>();
        urlParameters.put("name", name);
        networktask.post(urlParameters, "addItemToShoppingList", true, true);
    }

    @Keep
    public void itemAdded(Object response) {
        // Any reply that is not a JSON object is ignored, and the screen stays open.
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

            // Reached only if both saves succeed; a JSONException leaves the user on this screen.
            NavigationHelper.findNavController(requireActivity()).popBackStack();
        } catch (JSONException e) {

        }
    }

    @Keep
    public void itemsSearched(Object response) {
        // Entries without a readable name are skipped one by one, so [{"name":"ui"},{"id":3}]
        // gives ["ui"]. A reply that is not an array leaves the list empty.
        ArrayList<String> items = new ArrayList<>();

        if (response instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray)response).length(); i++) {
                try {
                    items.add(((JSONArray) response).getJSONObject(i).getString("name"));
                } catch (JSONException ignored) {
                }
            }
        }

        // Results that arrive after the view is gone have nothing to fill.
        if (binding == null) return;
        String typedText = ((EditText) binding.searchField).getText().toString();
        // The typed text is put first unless an exact, case-sensitive match is already present, so
        // the user can always add what they typed. Typing "melk" with results ["melkpoeder"] gives
        // ["melk","melkpoeder"].
        if (!items.contains(typedText))
            items.add(0, typedText);

        // The new list replaces the one in the view model and the adapter, so both keep pointing
        // at the same object.
        viewModel.items = items;
        ShoppingListAddItemAdapter adapter = (ShoppingListAddItemAdapter) ((RecyclerView) binding.list).getAdapter();
        adapter.items = viewModel.items;
        adapter.notifyDataSetChanged();
    }
}
