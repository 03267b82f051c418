/*
 * Holds the title text of a header row, into which RecipeDetailAdapter puts the recipe
 * description.
 */
package app.shoppinglist;

import android.view.View;
import android.widget.TextView;

import nl.almelin.slimkoken.R;

import androidx.recyclerview.widget.RecyclerView;

public final class SectionHolder extends RecyclerView.ViewHolder {
    public final TextView titleText;

    public SectionHolder(View view) {
        super(view);
        this.titleText = view.findViewById(R.id.titleText);
    }
}
