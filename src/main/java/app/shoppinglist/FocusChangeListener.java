/*
 * Handles focus changes for one of two text fields, chosen by kind: the recipe note field or the
 * home screen's new-item field. For the note field, the first focus gain is recorded in the
 * fragment's view model. A later focus loss hides the keyboard, stores the note locally if it
 * changed, and posts it to the server. For the new-item field, a focus loss only hides the
 * keyboard.
 */
package app.shoppinglist;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.HashMap;

import nl.almelin.slimkoken.R;
import nl.almelin.slimkoken.ui.home.HomeFragment;
import nl.almelin.slimkoken.ui.recipedetail.RecipeDetailFragment;

import org.json.JSONException;

import storage.UserStorage;

import detail.RecipeDetailViewModel;

public final class FocusChangeListener implements View.OnFocusChangeListener {
    // 0: note field of the recipe detail list, otherwise: new item field of the home screen
    public final int kind;

    /**
     * For kind 0 this must be a RecipeDetailAdapter, and otherwise a HomeFragment; the casts in
     * onFocusChange throw ClassCastException for any other object.
     */
    public final Object target;

    public FocusChangeListener(int kind, Object target) {
        this.kind = kind;

        this.target = target;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (this.kind) {
            case 0: {
                if (view.getId() == R.id.noteEdit) {
                    RecipeDetailFragment fragment = ((RecipeDetailAdapter) this.target).fragment;

                    EditText edit = (EditText) view;
                    RecipeDetailViewModel viewModel = fragment.viewModel;

                    // A focus gain while noteFocused is false only sets the flag, and saving
                    // happens on a later loss once the flag is true, so a loss before any gain
                    // does nothing.
                    if (!viewModel.noteFocused) {
                        if (hasFocus) {
                            viewModel.noteFocused = true;
                        }
                    } else if (!hasFocus) {
                        InputMethodManager manager = (InputMethodManager) fragment
                                .requireActivity()
                                .getSystemService("input_method");

                        // The keyboard is hidden before saving, so it goes away even when the note
                        // is unchanged or the recipe has no id.
                        manager.hideSoftInputFromWindow(edit.getWindowToken(), 0);

                        String noteString = edit.getText().toString();

                        try {
                            Integer recipeKey = new Integer(fragment.recipe.getInt("id"));

                            String prevNote = UserStorage.getRecipeNote(recipeKey);

                            // A missing stored note counts as changed, even when the field is
                            // empty; an equal note causes neither a local write nor a server
                            // request.
                            if (prevNote == null || !prevNote.equals(noteString)) {
                                UserStorage.setRecipeNote(recipeKey, noteString);

                                ServerRequest helper = new ServerRequest(
                                        fragment.requireActivity(),
                                        fragment,
                                        "userRecipeNoteUpdated");

                                Integer recipeId = new Integer(fragment.recipe.getInt("id"));

                                HashMap params = new HashMap();
                                params.put("recipe_id", recipeId);
                                params.put("note", noteString);

                                // Sends recipe_id and note to setUserRecipeNote; the local note
                                // has already been written before this request goes out.
                                helper.post(params, "setUserRecipeNote", true, false);
                            }
                        } catch (JSONException e) {
                            // A recipe without an id keeps its note unsaved
                        }
                    }
                }
                return;
            }
            // Any kind other than 0 ends up here, and any other view id is ignored.
            default: {
                if (view.getId() == R.id.newItemText) {
                    if (!hasFocus) {
                        InputMethodManager manager = (InputMethodManager) ((HomeFragment) this.target).requireActivity().getSystemService("input_method");

                        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
                return;
            }
        }
    }
}
