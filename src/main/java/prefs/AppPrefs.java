/*
 * Static aliases: saveRecipe adds a favourite, and saveArray stores one part of the shopping list.
 */
package prefs;

import org.json.JSONArray;
import org.json.JSONObject;

import storage.AppStorage;

public final class AppPrefs extends AppStorage {
    public static void saveRecipe(JSONObject recipe) {
        addRecipe(recipe);
    }

    public static void saveArray(JSONArray groups, String part) {
        save(groups, part);
    }
}
