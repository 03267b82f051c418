/*
 * Receives user actions from the recipe list: delete, select, move, edit, object action and taps
 * on empty slots.
 */
package app.shoppinglist;

import org.json.JSONObject;

public interface RecipeActionCallback {
    void onItemDelete(JSONObject item);

    void onItemSelected(JSONObject item, int position);

    void onObjectAction(JSONObject object);

    void onEmptyItemAction(int position);

    void onItemEdit(int position);

    void onItemMove(JSONObject item, int position);
}
