/*
 * Holds the favourites screen's views, set once in the constructor: the list, an empty-state text
 * and a link text, which ButtonClickListener mode 6 serves as the sort link.
 */
package favoritesbinding;

import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Views of the favourites screen.
 */
public final class FavoritesBinding {
    public final ConstraintLayout root;
    public final RecyclerView recyclerView;
    public final TextView emptyStateText;
    public final TextView linkText;

    public FavoritesBinding(ConstraintLayout root, RecyclerView recyclerView, TextView emptyStateText, TextView linkText) {
        this.root = root;
        this.recyclerView = recyclerView;
        this.emptyStateText = emptyStateText;
        this.linkText = linkText;
    }
}
