/*
 * Forwards a click on a recipe card button to the adapter's callback. The holder's binding
 * position is read at click time, so it follows the row if items moved after binding. Action 1
 * calls onEmptyItemAction, and action 0 or any other value calls onItemEdit.
 */
package app.shoppinglist;

import android.view.View;

import org.json.JSONObject;

public final class RecipeActionListener implements View.OnClickListener {
    public final RecipeListAdapter adapter;
    public final RecipeHolder holder;
    public final int action;

    public RecipeActionListener(RecipeListAdapter recipeListAdapter, JSONObject recipe, RecipeHolder recipeHolder, int i) {
        this.action = i;

        this.adapter = recipeListAdapter;

        this.holder = recipeHolder;
    }

    @Override
    public void onClick(View view) {
        int position;

        switch (this.action) {
            case 0: {
                position = this.holder.getBindingAdapterPosition();

                // The callback is called without a null check, so it must be set whenever this
                // button can be tapped.
                this.adapter.callback.onItemEdit(position);
                break;
            }
            case 1: {
                position = this.holder.getBindingAdapterPosition();

                this.adapter.callback.onEmptyItemAction(position);
                break;
            }
            default: {
                position = this.holder.getBindingAdapterPosition();

                this.adapter.callback.onItemEdit(position);
                break;
            }
        }
    }
}
