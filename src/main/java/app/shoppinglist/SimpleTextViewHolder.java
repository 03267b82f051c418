/*
 * Holds a single label found by the householdLabel id, the same id that HouseholdViewHolder uses.
 */
package app.shoppinglist;

import android.view.View;
import android.widget.TextView;

import nl.almelin.slimkoken.R;

import androidx.recyclerview.widget.RecyclerView;

public final class SimpleTextViewHolder extends RecyclerView.ViewHolder {
    public final TextView nameText;

    public SimpleTextViewHolder(View view) {
        super(view);
        this.nameText = (TextView) view.findViewById(R.id.householdLabel);
    }
}
