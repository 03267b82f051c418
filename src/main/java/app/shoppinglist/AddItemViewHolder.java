/*
 * Row holder that registers itself as its view's click listener and hands the tapped item's string
 * to the adapter's fragment.
 */
package app.shoppinglist;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One suggestion row of the add-item screen; tapping it adds that product to the list.
 */
public final class AddItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final ShoppingListAddItemAdapter adapter;
    public final TextView label;

    public AddItemViewHolder(ShoppingListAddItemAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        // The row view must itself be a TextView, or this cast throws.
        this.label = (TextView) view;
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The position is -1 (NO_POSITION) while the row is unbound or being removed, so such taps
        // are ignored.
        int position = getBindingAdapterPosition();
        if (position > -1) {
            this.adapter.fragment.addItem(this.adapter.items.get(position).toString());
        }
    }
}
