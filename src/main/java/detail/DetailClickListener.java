/*
 * Handles every button of the recipe detail screen in one listener, picking the action by the mode
 * fixed at construction. Each action reads the fragment's current recipe JSON. The favourite
 * toggle goes through AppPreferences; the list and print actions go to the server through
 * ServerRequest, with the fragment receiving the reply. Share builds a plain-text chooser intent,
 * and the note action switches tabs and focuses the note field. A JSON error in any case is
 * printed, and the click then has no further effect.
 */
package detail;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.shoppinglist.NoteEditHolder;

import app.shoppinglist.ServerRequest;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import navigation.NavigationHelper;

import nl.almelin.slimkoken.ui.recipedetail.RecipeDetailFragment;
import nl.almelin.slimkoken.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import storage.AppPreferences;

/**
 * Buttons of the recipe detail: 0 favourite, 1 add to the shopping list, 2 print, 3 share,
 * 4 close, 5 go to the note, 6 household setup.
 */
public final class DetailClickListener implements View.OnClickListener {
    public final RecipeDetailFragment fragment;
    public final int mode;

    public DetailClickListener(RecipeDetailFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        RecipeDetailFragment fragment = this.fragment;
        JSONObject recipe = fragment.recipe;
        try {
            // Any mode outside 0–5 falls through to household setup.
            switch (this.mode) {
                case 0: {
                    // A favourite is removed and anything else is added; the colour below reads
                    // the state again afterwards, so it matches what is now stored.
                    if (AppPreferences.isFavorite(recipe.getInt("id"))) {
                        AppPreferences.removeFavorite(recipe);
                    } else {
                        AppPreferences.addRecipe(recipe);
                    }
                    // The same colours as on opening: colorFailure for a favourite, else colorPrimary.
                    fragment.binding.preferencesButton.setTextColor(fragment.getResources().getColor(
                            AppPreferences.isFavorite(recipe.getInt("id")) ? R.color.colorFailure : R.color.colorPrimary, fragment.requireActivity().getTheme()));
                    return;
                }
                case 1:
                    // The server's reply goes to the fragment's addedToShoppingList method.
                    request("addedToShoppingList", "addRecipeToShoppingList");
                    return;
                case 2:
                    // The server's reply goes to the fragment's printRecipeHTML method.
                    request("printRecipeHTML", "getRecipeHTML");
                    return;
                case 3: {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareText(recipe));
                    sendIntent.setType("text/plain");
                    // The chooser's title is in Dutch.
                    fragment.startActivity(Intent.createChooser(sendIntent, "Recept delen via?"));
                    return;
                }
                case 4:
                    // Pops the back stack, returning to the screen before the detail.
                    NavigationHelper.findNavController(fragment.requireActivity()).popBackStack();
                    return;
                case 5: {
                    // The note row follows the steps and the leftover suggestion, on the preparation tab.
                    int position = fragment.stepsAdapter.getItemCount() - 1;
                    // The lookup is posted so it runs after the list has handled the tab change;
                    // if that row has no holder yet, nothing is focused.
                    fragment.binding.tabs.getTabAt(1).select();
                    RecyclerView stepsList = fragment.binding.stepsList;
                    stepsList.post(() -> {
                        RecyclerView.ViewHolder holder = stepsList.findViewHolderForAdapterPosition(position);
                        if (holder instanceof NoteEditHolder) {
                            ((NoteEditHolder) holder).noteEdit.requestFocus();
                        }
                    });
                    return;
                }
                default:
                    fragment.navigateToHouseholdSetup();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends recipe_id with the user and device ids and shows the loading dialog; since the
     * fragment owns the reply, callbackName must name a public method on it.
     */
    public void request(String callbackName, String method) throws JSONException {
        HashMap<String, Object> params = new HashMap<>();
        params.put("recipe_id", this.fragment.recipe.getInt("id"));
        new ServerRequest(this.fragment.requireActivity(), this.fragment, callbackName).post(params, method, true, true);
    }

    // The title, the ingredients as the recipe gives them and the numbered steps.
    public static String shareText(JSONObject recipe) throws JSONException {
        StringBuilder text = new StringBuilder(recipe.getString("title")).append("\n\nIngrediënten:");
        JSONArray ingredients = recipe.getJSONArray("ingredients");
        for (int i = 0; i < ingredients.length(); i++) {
            JSONObject ingredient = ingredients.getJSONObject(i);
            ArrayList<String> parts = new ArrayList<>();
            if (!ingredient.isNull("amount")) {
                // Amounts use Dutch number symbols with up to two decimals and no trailing zeros,
                // e.g. 1.5 gives 1,5 and 2.0 gives 2; a null amount is left out.
                parts.add(new DecimalFormat("0.##", new DecimalFormatSymbols(new Locale("nl"))).format(ingredient.getDouble("amount")));
            }
            // optString yields an empty string for a missing unit or name.
            parts.add(ingredient.optString("unit_name_singular"));
            parts.add(ingredient.optString("name_singular"));
            // Trimming and collapsing spaces removes the gaps that empty parts leave, e.g. ["2",
            // "", "ei"] gives "2 ei".
            text.append("\n- ").append(String.join(" ", parts).trim().replaceAll(" +", " "));
        }
        text.append("\n\nBereiding:");
        JSONArray steps = recipe.getJSONArray("steps");
        for (int i = 0; i < steps.length(); i++) {
            // Steps are numbered from 1, e.g. the first step reads "1. ..." on its own line.
            text.append("\n").append(i + 1).append(". ").append(steps.getJSONObject(i).optString("text"));
        }
        return text.toString();
    }
}
