/*
 * Holds the instruction and step number texts of a step row, which RecipeDetailAdapter fills with
 * a step's text and its number counted from 1.
 */
package app.shoppinglist;

import android.view.View;
import android.widget.TextView;

import nl.almelin.slimkoken.R;

import androidx.recyclerview.widget.RecyclerView;

public final class StepHolder extends RecyclerView.ViewHolder {
    public final TextView instructionText;
    public final TextView stepNumberText;

    public StepHolder(View view) {
        super(view);
        this.instructionText = view.findViewById(R.id.instructionText);
        this.stepNumberText = view.findViewById(R.id.stepNumberText);
    }
}
