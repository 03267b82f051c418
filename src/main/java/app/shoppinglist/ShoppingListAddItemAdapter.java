/*
 * Lists plain text entries, each set as the label of an AddItemViewHolder inflated from the
 * add-item line layout.
 */
package app.shoppinglist;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import nl.almelin.slimkoken.R;
import nl.almelin.slimkoken.ui.shoppinglist.ShoppingListAddItemFragment;

public final class ShoppingListAddItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Entries must be CharSequence, or onBindViewHolder throws ClassCastException. items must be set
     * before the count is asked.
     */
    public ArrayList items;
    public ShoppingListAddItemFragment fragment;

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position indexes items directly, so changes to the list must be followed by the
        // adapter's notify calls to stay in step.
        CharSequence item = (CharSequence) this.items.get(position);
        AddItemViewHolder addItemViewHolder = (AddItemViewHolder) holder;
        addItemViewHolder.label.setText(item);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int viewType) {
        // The holder receives this adapter along with the inflated view.
        return new AddItemViewHolder(this, LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.fragment_shoppinglist_additem_line, recyclerView, false));
    }
}
