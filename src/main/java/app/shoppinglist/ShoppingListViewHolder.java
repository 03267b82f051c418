/*
 * Holds the icon, label and amount views of one shopping-list row. A click anywhere on the row
 * asks the adapter's fragment to toggle the picked state of the item at the holder's current
 * position.
 */
package app.shoppinglist;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import nl.almelin.slimkoken.R;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.recyclerview.widget.RecyclerView;

public final class ShoppingListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final ShoppingListAdapter adapter;
    public final ImageView iconView;
    public final TextView nameText;
    public final TextView amountText;

    public ShoppingListViewHolder(ShoppingListAdapter shoppingListAdapter, View view) {
        super(view);
        this.adapter = shoppingListAdapter;
        this.nameText = (TextView) view.findViewById(R.id.shoppingLabel);
        this.iconView = (ImageView) view.findViewById(R.id.shoppingIcon);
        this.amountText = (TextView) view.findViewById(R.id.shoppinglist_amount);
        // The whole row gets this listener, and the adapter sets a separate listener on the label
        // view.
        view.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        ShoppingListAdapter shoppingListAdapter = this.adapter;
        if (shoppingListAdapter.fragment != null) {
            int position = getBindingAdapterPosition();
            // -1 means the holder is not bound to a position, so the click is dropped.
            if (position > -1) {
                try {
                    JSONObject item = shoppingListAdapter.items.getJSONObject(position);
                    int guid = item.getInt("guid");
                    int recipeId = item.getInt("recipe_id");
                    // Headers have guid 0, so they toggle only when recipe_id is positive: guid 0
                    // with recipe_id 7 toggles. Missing keys drop the click.
                    if (guid > 0 || recipeId > 0) {
                        shoppingListAdapter.fragment.toggleItemPicked(item);
                    }
                } catch (JSONException unused) {
                }
            }
        }
    }
}
