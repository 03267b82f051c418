/*
 * Plain fields that outlive the view with the ViewModel; all start null, and initialized starts
 * false, until the search screen fills them.
 */
package searchparts;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.lifecycle.ViewModel;

/**
 * Search state that outlives the view: results, the filters they were searched with, and the ids
 * found.
 */
public class SearchViewModel extends ViewModel {
    public JSONArray recipes;
    public JSONObject filters;
    public boolean initialized;
    public JSONArray recipeIds;
    public JSONArray prioritizedIds;
}
