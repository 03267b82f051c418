/*
 * Forwards a click on a recipe card button to the adapter's callback, using the recipe captured
 * when the listener was made. Action 0 calls onItemMove with that recipe and the holder's position
 * read at click time. Action 1 calls onItemDelete, and any other value calls onObjectAction.
 */
package app.shoppinglist;

import android.view.View;

import org.json.JSONObject;

public final class RecipeButtonListener implements View.OnClickListener {
    public final RecipeListAdapter adapter;
    public final JSONObject recipe;
    public final RecipeHolder holder;
    /**
     * RecipeListAdapter passes 0 for the details button, 1 for the action button and 2 for the
     * delete button.
     */
    public final int action;

    public RecipeButtonListener(RecipeListAdapter recipeListAdapter, JSONObject recipe, RecipeHolder recipeHolder, int i) {
        this.action = i;

        this.adapter = recipeListAdapter;

        this.recipe = recipe;

        this.holder = recipeHolder;
    }

    @Override
    public void onClick(View view) {
        int position;

        switch (this.action) {
            case 0: {
                position = this.holder.getBindingAdapterPosition();

                this.adapter.callback.onItemMove(this.recipe, position);
                break;
            }
            case 1: {
                position = this.holder.getBindingAdapterPosition();

                this.adapter.callback.onItemDelete(this.recipe);
                break;
            }
            default: {
                position = this.holder.getBindingAdapterPosition();

                this.adapter.callback.onObjectAction(this.recipe);
                break;
            }
        }
    }
}
