/*
 * Click listener for the rows of two adapters, chosen by mode. Mode 0 reads the clicked household
 * member and posts a deleteHouseholdPerson request with its guid. Any other mode treats the
 * payload as a shopping-list JSON object and posts a delete for either the item or its recipe.
 * Each request is built with the adapter's fragment and a name string for the update.
 */
package app.shoppinglist;

import android.view.View;

import fragment.BaseFragment;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.recyclerview.widget.RecyclerView;

public final class ClickAction implements View.OnClickListener {
    public final int mode;
    public final RecyclerView.Adapter owner;
    public final Object payload;

    public ClickAction(RecyclerView.Adapter adapter, Object obj, int i) {
        this.mode = i;
        this.owner = adapter;
        this.payload = obj;
    }

    @Override
    public final void onClick(View view) {
        int i = this.mode;
        RecyclerView.Adapter adapter = this.owner;
        Object obj = this.payload;
        switch (i) {
            case 0:
                // The position is read at click time, so moved rows stay correct; an unbound
                // holder gives -1, and getJSONObject then throws a JSONException that is printed.
                int position = ((HouseholdViewHolder) obj).getBindingAdapterPosition();
                HouseholdAdapter householdAdapter = (HouseholdAdapter) adapter;
                try {
                    JSONObject member = householdAdapter.members.getJSONObject(position);
                    BaseFragment fragment = householdAdapter.fragment;
                    int guid = member.getInt("guid");
                    ServerRequest request = new ServerRequest(fragment.requireActivity(), fragment, "householdUpdated");
                    Integer num = new Integer(guid);
                    HashMap hashMap = new HashMap();
                    hashMap.put("guid", num);
                    request.post(hashMap, "deleteHouseholdPerson", true, true);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
            default:
                JSONObject item = (JSONObject) obj;
                BaseFragment shoppingFragment = ((ShoppingListAdapter) adapter).fragment;
                // Without a fragment no request is sent.
                if (shoppingFragment != null) {
                    try {
                        ServerRequest shoppingRequest = new ServerRequest(shoppingFragment.requireActivity(), shoppingFragment, "shoppingListUpdated");
                        int itemGuid = item.getInt("guid");
                        int recipeId = item.getInt("recipe_id");
                        // A nonzero guid deletes one item. A guid of 0, which marks a header row
                        // in ShoppingListAdapter, deletes the recipe only when recipe_id is
                        // positive. Otherwise nothing is sent.
                        if (itemGuid != 0) {
                            Integer num2 = new Integer(itemGuid);
                            HashMap hashMap2 = new HashMap();
                            hashMap2.put("guid", num2);
                            shoppingRequest.post(hashMap2, "deleteItemFromShoppingList", true, true);
                            return;
                        } else if (recipeId <= 0) {
                            return;
                        } else {
                            Integer num3 = new Integer(recipeId);
                            HashMap hashMap3 = new HashMap();
                            hashMap3.put("recipe_id", num3);
                            shoppingRequest.post(hashMap3, "deleteRecipeFromShoppingList", true, true);
                            return;
                        }
                    } catch (JSONException unused) {
                        return;
                    }
                } else {
                    return;
                }
        }
    }
}
