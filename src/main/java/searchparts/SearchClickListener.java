/*
 * Two search screen handlers chosen by mode: 0 runs the search as the keyboard's search key does,
 * and any other mode opens the filter screen.
 */
package searchparts;

import android.view.View;

import navigation.NavigationHelper;

import nl.almelin.slimkoken.R;
import nl.almelin.slimkoken.ui.search.SearchFragment;

/**
 * 0: the search button searches; 1: the filter summary opens the filter screen.
 */
public final class SearchClickListener implements View.OnClickListener {
    public final SearchFragment fragment;
    public final int mode;

    public SearchClickListener(SearchFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        if (this.mode == 0) {
            this.fragment.performSearch();
        } else {
            // Navigates by destination id, so the search screen stays on the back stack for
            // navigateUp to return to.
            NavigationHelper.findNavController(this.fragment.requireActivity()).navigate(R.id.searchFilterFragment);
        }
    }
}
