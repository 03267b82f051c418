/*
 * Static helpers over one SharedPreferences instance, which init must set before any other call,
 * or every read and write fails on null. Each read parses the stored text into a new JSON value,
 * falling back to an empty one, so changing a result stores nothing until it is written back. Each
 * write serializes the value and applies it, which updates memory at once and the disk in the
 * background. Favourites, notes and list parts all follow this pattern of read, change, then write
 * back.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's stored state, in one SharedPreferences file. Values the server sent are kept as JSON
 * text: favorites (recipe objects, oldest first), the two shopping list parts
 * (shoppinglist_recipes, shoppinglist_products), weekmenus, recipe_notes (id to note), household,
 * searchfilters and searchfilters_selected. Times are Unix seconds.
 */
public class AppStorage {
    public static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences("slimkoken", Context.MODE_PRIVATE);
        // After this, both static fields point to the same instance.
        AppPreferences.prefs = preferences;
    }

    public static void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static void setString(String key, String value) {
        putString(key, value);
    }

    public static void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public static long nowSeconds() {
        // Integer division drops the milliseconds: 5999 ms gives 5 s.
        return System.currentTimeMillis() / 1000;
    }

    public static JSONArray getArray(String key) {
        try {
            // A missing key reads as "[]" and so yields an empty array; unparsable text also
            // yields an empty array.
            return new JSONArray(preferences.getString(key, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public static JSONObject getObject(String key) {
        try {
            return new JSONObject(preferences.getString(key, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    // Stores one part of the shopping list ("recipes" or "products") as the server sent it.
    public static void save(JSONArray groups, String part) {
        // For example, part "products" is stored under shoppinglist_products.
        putString("shoppinglist_" + part, groups.toString());
    }

    public static JSONArray load(String part) {
        return getArray("shoppinglist_" + part);
    }

    /**
     * Replaces the whole stored part, exactly as save does; nothing is appended.
     */
    public static void addItems(JSONArray groups, String part) {
        save(groups, part);
    }

    public static JSONArray getFavorites() {
        return getArray("favorites");
    }

    public static boolean isFavorite(int recipeId) {
        return indexOfFavorite(recipeId) > -1;
    }

    public static int indexOfFavorite(int recipeId) {
        JSONArray favorites = getFavorites();
        for (int i = 0; i < favorites.length(); i++) {
            JSONObject favorite = favorites.optJSONObject(i);
            // Entries that aren't objects are skipped; an entry without an id reads as -1, so
            // recipeId -1 matches it.
            if (favorite != null && favorite.optInt("id", -1) == recipeId) {
                return i;
            }
        }
        return -1;
    }

    // Saves the recipe as the newest favourite; a recipe id is saved once.
    public static void addRecipe(JSONObject recipe) {
        if (!isFavorite(recipe.optInt("id", -1))) {
            // The favourites are parsed again here, and the recipe goes at the end, which keeps
            // the oldest first.
            putString("favorites", getFavorites().put(recipe).toString());
        }
    }

    public static void removeFavorite(JSONObject recipe) {
        JSONArray favorites = getFavorites();
        // This is a second parse of the same stored text, so the index points at the same entry;
        // only the first match is removed.
        int index = indexOfFavorite(recipe.optInt("id", -1));
        if (index > -1) {
            // JSONArray.remove shifts every later entry down by one.
            favorites.remove(index);
            putString("favorites", favorites.toString());
        }
    }

    // Null when the recipe has no stored note.
    public static String getRecipeNote(int recipeId) {
        JSONObject notes = getObject("recipe_notes");
        // Keys are the id in decimal, so 42 becomes "42"; has tells a missing note apart from a
        // stored one.
        return notes.has("" + recipeId) ? notes.optString("" + recipeId) : null;
    }

    public static void setRecipeNote(int recipeId, String note) {
        try {
            // A null note removes the entry, because org.json's put drops null values; if put
            // throws, nothing is stored.
            putString("recipe_notes", getObject("recipe_notes").put("" + recipeId, note).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static JSONArray getHousehold() {
        return getArray("household");
    }

    public static JSONObject getFilterDefinitions() {
        return getObject("searchfilters");
    }

    public static JSONObject getSelectedFilters() {
        return getObject("searchfilters_selected");
    }

    public static boolean isVegetarian() {
        // A boolean stored under vegetarian, read as false when it was never stored.
        return preferences.getBoolean("vegetarian", false);
    }

    // Searches put vegetarian recipes first for a vegetarian user, also without a search term.
    public static boolean isPrioritized() {
        return isVegetarian();
    }

    public static JSONObject getWeekmenu() {
        return getObject("weekmenus");
    }

    // Placeholder mode: week menus were loaded, but this week has no recipes to show.
    public static boolean isPlaceholder() {
        // {"current":{"recipes":[]}} and {"current":[]} both give true; no stored weekmenus, or a
        // current entry that has recipes, gives false.
        Object current = getWeekmenu().opt("current");
        if (current instanceof JSONObject) {
            current = ((JSONObject) current).opt("recipes");
        }
        return current instanceof JSONArray && ((JSONArray) current).length() == 0;
    }

    public static JSONArray getShoppingList() {
        // Returns only the recipes part; the products part is read through load("products").
        return load("recipes");
    }

    // Forgets what was cached from the server: menus, planning, shopping list and notes.
    public static void clearCache() {
        // One edit and one apply, so all five keys are removed together; favourites, household,
        // filters, vegetarian and weekplanning_lastsync stay.
        preferences.edit().remove("weekmenus").remove("weekplanning").remove("shoppinglist_recipes")
                .remove("shoppinglist_products").remove("recipe_notes").apply();
    }
}
