/*
 * Holds the label and the remove button found in the household line layout; the button is a
 * TextView.
 */
package app.shoppinglist;

import android.view.View;
import android.widget.TextView;

import nl.almelin.slimkoken.R;

import androidx.recyclerview.widget.RecyclerView;

public final class HouseholdViewHolder extends RecyclerView.ViewHolder {
    public final TextView nameText;
    public final TextView removeButton;

    public HouseholdViewHolder(View view) {
        super(view);
        this.nameText = (TextView) view.findViewById(R.id.householdLabel);
        this.removeButton = (TextView) view.findViewById(R.id.householdRemoveButton);
    }
}
