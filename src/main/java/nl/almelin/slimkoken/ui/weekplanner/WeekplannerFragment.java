/*
 * Reads the planning from storage on every resume, shows it in a grid, then refreshes it from the
 * server when it is stale. weekplanningLoaded is the single receiver of server answers, both from
 * the refresh and from planning a day. It writes storage, the sync time and the adapter together.
 * Taps arrive through RecipeActionCallback: they open a card's recipe, save a moved recipe, or ask
 * the server to plan a day.
 */
package nl.almelin.slimkoken.ui.weekplanner;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.shoppinglist.RecipeActionCallback;
import app.shoppinglist.RecipeListAdapter;

import app.shoppinglist.ServerRequest;

import fragment.BaseFragment;

import java.util.HashMap;

import navigation.NavigationHelper;

import nl.almelin.slimkoken.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prefs.AppPrefs;

/**
 * The user's week planning, one card a day with its date. The stored planning shows at once; it
 * is fetched again when weekplanning_lastsync was reset (the week menus changed) or is a day old.
 * A day's add button, or the button of an empty day, plans another recipe on that day.
 */
public class WeekplannerFragment extends BaseFragment implements RecipeActionCallback {
    /**
     * Rebuilt on every resume; planDay and weekplanningLoaded read it, so onResume must have run
     * first.
     */
    public RecipeListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_weekplanner, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        RecyclerView list = requireView().findViewById(R.id.recyclerView);
        // Four columns where the isTablet resource is true, and two otherwise.
        list.setLayoutManager(new GridLayoutManager(requireContext(), getResources().getBoolean(R.bool.isTablet) ? 4 : 2));
        // The stored planning shows at once; with nothing stored, the list starts empty.
        adapter = new RecipeListAdapter(AppPrefs.getArray("weekplanning"), requireContext());
        adapter.showDisplayDate = true;
        adapter.callback = this;
        list.setAdapter(adapter);

        // A sync time that was never stored reads as 0, so the first resume always fetches; a sync
        // 86400 s old doesn't fetch yet, and one 86401 s old does.
        if (AppPrefs.nowSeconds() - AppPrefs.preferences.getLong("weekplanning_lastsync", 0) > 86400) {
            new ServerRequest(requireActivity(), this, "weekplanningLoaded").post(null, "getWeekplanning", true, false);
        }
    }

    public final void planDay(int position) {
        try {
            HashMap<String, Object> params = new HashMap<>();
            // If the entry at that position isn't an object with a date, JSONException is thrown
            // and caught below, and nothing is sent.
            params.put("date", adapter.recipes.getJSONObject(position).getString("date"));
            // The answer holds the whole planning, so it shares weekplanningLoaded with the
            // refresh.
            new ServerRequest(requireActivity(), this, "weekplanningLoaded").post(params, "updateWeekplanningDay", true, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keep stops code shrinking from removing or renaming this method, since the requests name it
     * only as a string.
     */
    @Keep
    public void weekplanningLoaded(Object response) {
        // A null answer, or any answer that isn't an object, is logged and dropped; storage and
        // the list stay as they were.
        if (!(response instanceof JSONObject)) {
            Log.e("error", "Invalid response in weekplanningLoaded");
            return;
        }
        try {
            JSONArray planning = ((JSONObject) response).getJSONArray("weekplanning");
            // Storage is written first, then the sync time, which restarts the one-day wait in
            // onResume.
            AppPrefs.putString("weekplanning", planning.toString());
            AppPrefs.putLong("weekplanning_lastsync", AppPrefs.nowSeconds());
            // The whole list is replaced, so every card is redrawn.
            adapter.recipes = planning;
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemSelected(JSONObject item, int position) {
        JSONObject recipe = item.optJSONObject("recipe");
        // Cards without a recipe object ignore taps.
        if (recipe == null) return;
        Bundle args = new Bundle();
        args.putString("recipeJsonString", recipe.toString());
        // The recipe is passed as JSON text under recipeJsonString.
        NavigationHelper.findNavController(requireActivity()).navigate(R.id.listByIngredientsFragment, args, null);
    }

    @Override
    public void onItemMove(JSONObject recipe, int position) {
        // Adds the recipe to the stored favourites, once per id, then redraws its card.
        AppPrefs.saveRecipe(recipe);
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onItemEdit(int position) {
        planDay(position);
    }

    @Override
    public void onEmptyItemAction(int position) {
        planDay(position);
    }

    @Override
    public void onItemDelete(JSONObject item) {
    }

    @Override
    public void onObjectAction(JSONObject object) {
    }
}
