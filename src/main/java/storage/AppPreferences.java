/*
 * Static aliases: prefs holds the instance that AppStorage.init sets, and the two save methods
 * pass on to note storage and list storage.
 */
package storage;

import android.content.SharedPreferences;

import org.json.JSONArray;

public class AppPreferences extends AppStorage {
    public static SharedPreferences prefs;

    public static void saveRecipeNote(int recipeId, String note) {
        setRecipeNote(recipeId, note);
    }

    public static void saveShoppingList(JSONArray groups, String part) {
        save(groups, part);
    }
}
