package app.shoppinglist;

import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import nl.almelin.slimkoken.R;
import nl.almelin.slimkoken.ui.shoppinglist.ShoppingListAddItemFragment;

import recycler.ItemAdapter;
import recycler.ItemHolder;

public final class ShoppingListAddItemAdapter extends ItemAdapter {
    /**
     * Entries must be CharSequence, or bindHolder throws ClassCastException. items must be set
     * before the count is asked.
     */
    public ArrayList items;
    public ShoppingListAddItemFragment fragment;

    @Override
    public final int itemCount() {
        return this.items.size();
    }

    @Override
    public final void bindHolder(ItemHolder holder, int position) {
        CharSequence item = (CharSequence) this.items.get(position);
        AddItemViewHolder addItemViewHolder = (AddItemViewHolder) holder;
        addItemViewHolder.label.setText(item);
    }

    @Override
    public final ItemHolder createHolder(RecyclerView recyclerView, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so layout params apply.
        return new AddItemViewHolder(this, LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.fragment_shoppinglist_additem_line, recyclerView, false));
    }
}
