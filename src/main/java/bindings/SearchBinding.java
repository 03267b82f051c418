/*
 * Holds the search screen's root layout and five views, all passed to the constructor and kept in
 * final fields; it has no logic.
 */
package bindings;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Views of the search screen.
 */
public final class SearchBinding {
    public final ConstraintLayout root;
    /**
     * Only root is typed as ConstraintLayout; the other views are plain View, so callers cast them
     * to use specific methods.
     */
    public final View filterSummary;
    public final View emptyView;
    public final View actionButton;
    public final View resultList;
    public final View searchInput;

    public SearchBinding(ConstraintLayout root, View filterSummary, View emptyView, View actionButton, View resultList, View searchInput) {
        this.root = root;
        this.filterSummary = filterSummary;
        this.emptyView = emptyView;
        this.actionButton = actionButton;
        this.resultList = resultList;
        this.searchInput = searchInput;
    }
}
