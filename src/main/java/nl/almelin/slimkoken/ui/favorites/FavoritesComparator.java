/*
 * Sort order for favourites: the value "course" compares courseKey strings, and any other sorting
 * value compares titles. The fragment supplies the course ranking through prefixCourseOrder.
 */
package nl.almelin.slimkoken.ui.favorites;

import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Orders favourites by the meal order of their first course ("course"), or by title.
 */
public final class FavoritesComparator implements Comparator<JSONObject> {
    public final FavoritesFragment fragment;
    public final String sorting;

    public FavoritesComparator(FavoritesFragment fragment, String sorting) {
        this.fragment = fragment;
        this.sorting = sorting;
    }

    @Override
    public int compare(JSONObject first, JSONObject second) {
        if (this.sorting.equals("course")) {
            return courseKey(first).compareTo(courseKey(second));
        }
        // Case is ignored, and a missing title counts as an empty string, so it sorts first.
        return first.optString("title").compareToIgnoreCase(second.optString("title"));
    }

    public String courseKey(JSONObject recipe) {
        JSONArray courses = recipe.optJSONArray("courses");
        // A missing courses array, or a first entry that isn't an object, gives the empty name.
        JSONObject course = courses == null ? null : courses.optJSONObject(0);
        // The name is lower-cased before the fragment turns it into a sortable key.
        String name = course == null ? "" : course.optString("name").toLowerCase();
        return FavoritesFragment.prefixCourseOrder(this.fragment, name);
    }
}
