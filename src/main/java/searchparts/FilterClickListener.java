/*
 * Two handlers for the search filter screen, chosen by mode, where any mode other than 0 clears.
 * Clearing changes both storage and every filter list, which are found through the fragment's
 * viewIdsByKey.
 */
package searchparts;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.shoppinglist.FilterOptionAdapter;

import navigation.NavigationHelper;

import nl.almelin.slimkoken.ui.search.SearchFilterFragment;

import org.json.JSONArray;

import storage.AppStorage;

/**
 * 0: the button applies the choices and goes back to the search; 1: the label clears every
 * choice.
 */
public final class FilterClickListener implements View.OnClickListener {
    public final SearchFilterFragment fragment;
    public final int mode;

    public FilterClickListener(SearchFilterFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        if (this.mode == 0) {
            NavigationHelper.findNavController(this.fragment.requireActivity()).navigateUp();
            return;
        }
        // The stored selection becomes an empty object first, so it matches the lists being reset
        // below.
        AppStorage.putString("searchfilters_selected", "{}");
        // Each value is the view id of one filter list, and every such list must carry a
        // FilterOptionAdapter.
        for (Integer listId : this.fragment.viewIdsByKey.values()) {
            RecyclerView list = this.fragment.requireView().findViewById(listId);
            FilterOptionAdapter adapter = (FilterOptionAdapter) list.getAdapter();
            // A fresh empty array drops every choice, and notifyDataSetChanged redraws all rows.
            adapter.selections = new JSONArray();
            adapter.notifyDataSetChanged();
        }
    }
}
