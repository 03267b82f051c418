/*
 * Holds the note edit field of the last row in the recipe detail list, for RecipeDetailAdapter to
 * bind.
 */
package app.shoppinglist;

import android.view.View;
import android.widget.EditText;

import nl.almelin.slimkoken.R;

import androidx.recyclerview.widget.RecyclerView;

public final class NoteEditHolder extends RecyclerView.ViewHolder {
    public final EditText noteEdit;

    public NoteEditHolder(View view) {
        super(view);
        this.noteEdit = view.findViewById(R.id.noteEdit);
    }
}
